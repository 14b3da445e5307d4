/*
 * Robolectric tests of what happens as the share screen starts: the rate prompt on the 4th run and
 * the three answers to it, the toolbar's help item, and the start-up removal of old temp files.
 */
package com.evvatix.pingrann4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.Toolbar;

import com.evvatix.pingrann4.activity.ShareActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityStartTest {

    /** Starts the app once; gives the dialog that this run showed, or null. */
    private static AlertDialog run() {
        // The shown-dialog list keeps growing across runs, so only a dialog added during this run
        // counts.
        int shown = ShadowDialog.getShownDialogs().size();
        ShareHost.share(null);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return dialogs.size() > shown ? (AlertDialog) dialogs.get(dialogs.size() - 1) : null;
    }

    /** The prompt shows on the 4th run only; the button is clicked there; gives whether the 8th run asks again. */
    private static boolean promptThenEighthRun(int button, String startedUrl) {
        // Runs 1 to 3 show nothing and run 4 shows the prompt. Later brings it back on run 8,
        // while OK Now and Don't Ask store -1 and keep it away. The counts rely on each test
        // starting with fresh prefs.
        for (int runs = 1; runs <= 3; runs++) {
            assertNull(run());
        }
        AlertDialog prompt = run();
        assertEquals("Rate Pingrann", shadowOf(prompt).getTitle().toString());
        prompt.getButton(button).performClick();
        // Dialog button clicks reach their listener through the main looper, so it is idled before
        // checking what started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // When no activity was started this is null, which the Later and Don't Ask cases expect.
        assertEquals(startedUrl, started == null ? null : started.getDataString());
        for (int runs = 5; runs <= 7; runs++) {
            assertNull(run());
        }
        return run() != null;
    }

    @Test
    public void rateLaterAsksAgainFourRunsOn() {
        assertTrue(promptThenEighthRun(DialogInterface.BUTTON_NEUTRAL, null));
    }

    @Test
    public void rateNowOpensTheStorePageAndNeverAsksAgain() {
        assertFalse(promptThenEighthRun(DialogInterface.BUTTON_POSITIVE, "market://details?id=com.evvatix.pingrann4"));
    }

    @Test
    public void dontAskNeverAsksAgain() {
        assertFalse(promptThenEighthRun(DialogInterface.BUTTON_NEGATIVE, null));
    }

    @Test
    public void helpMenuOpensTheHelpPage() {
        ShareActivity activity = ShareHost.share(null);
        // Idling runs the posted start-up work before the toolbar menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_help, 0));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.helpURL), intent.getDataString());
    }

    @Test
    public void startUpRemovesTempFilesOverAnHourOld() throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pingrann_tmp");
        folder.mkdirs();
        File old = new File(folder, "pingrann_1.mp4");
        File fresh = new File(folder, "pingrann_2.mp4");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // The old file is two hours old and the fresh one 1800000 ms, half an hour, so the cut-off
        // lies between them.
        old.setLastModified(System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS);
        fresh.setLastModified(System.currentTimeMillis() - 1800000);

        ShareHost.share(null);
        // The removal runs off the UI thread, so the test waits until the old file is gone.
        ShareHost.runUntil(() -> !old.exists());
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }
}
