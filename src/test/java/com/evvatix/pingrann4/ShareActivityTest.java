/*
 * Robolectric tests that drive the share screen end to end against a local PinServer. Share or
 * Save is clicked, the caption notice answered, and the looper pumped until the activity finishes
 * or a new message shows. They check the intent started for Instagram and its streamed file, the
 * clipboard caption, analytics events, the media store insert and the failure messages. Instagram
 * only counts as installed after ShareHost.installInstagram.
 */
package com.evvatix.pingrann4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;

import com.evvatix.pingrann4.activity.ShareActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * A new server for each test, on a fresh port, so variants put in one test never reach
     * another.
     */
    private PinServer server;

    @Before
    public void startServer() throws Exception {
        server = new PinServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Clicks Share, OK on the notice when it shows, and runs until the activity ends or a message shows. */
    private ShareActivity share(String link, boolean dontShowAgain) throws Exception {
        // The message count is taken first, so only a message from this share ends the wait.
        int shown = ShareHost.messages().size();
        ShareActivity activity = ShareHost.share(link);
        activity.shareButton.performClick();
        // The notice only shows while the don't-show flag is unset; then the buttons must be
        // hidden and the notice visible, and dontShowAgain is set on the checkbox before OK.
        if (activity.okButton.getVisibility() == View.VISIBLE) {
            assertEquals(View.GONE, activity.buttonContainer.getVisibility());
            assertEquals(View.VISIBLE, activity.dialogText.getVisibility());
            activity.dontShowCheckBox.setChecked(dontShowAgain);
            activity.okButton.performClick();
        }
        ShareHost.runUntil(() -> activity.isFinishing() || ShareHost.messages().size() > shown);
        return activity;
    }

    /** The intent started for Instagram, whose stream must hold the served media. */
    private Intent instagramIntent(ShareActivity activity, String type, String media) throws Exception {
        // Takes the next started intent and checks that it is a send to the Instagram package with
        // the given type and a stream holding the served bytes. It then checks that nothing else
        // started, which shows shareIntent was started once, and that the activity is finishing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals(type, intent.getType());
        Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(server.file(media), Files.readAllBytes(new File(stream.getPath()).toPath()));
        assertNull("shareIntent starts once", shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        return intent;
    }

    private static String clipboard(ShareActivity activity) {
        // Reads the text of the first item of the primary clip, where the launch step put the
        // caption.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void sharesAnImagePinToInstagramWithItsCaption() throws Exception {
        // Without this the share ends in a message instead, as failuresEndInTheirMessages shows.
        ShareHost.installInstagram();
        ShareActivity activity = share(server.base + "/pin/1001/", false);

        instagramIntent(activity, "image/*", "/media/1001.jpg");
        assertEquals("Pin by Ada Baker on Pinterest\r\nLemon tart\r\nA sharp lemon tart on a crisp butter crust. #baking #lemon\r\n\r\n#pinterest #repost",
                clipboard(activity));
        // The progress bar ends at 100, and the analytics log must hold both the from-Pinterest
        // and the to-Instagram image events.
        assertEquals(100, activity.progressBar.getProgress());
        String events = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(events, events.contains("share_image_from_pinterest") && events.contains("share_image_to_instagram"));
    }

    @Test
    public void sharesAVideoPinAndTheNoticeStopsAfterDontShowAgain() throws Exception {
        ShareHost.installInstagram();
        // true ticks don't-show, so the later share in this test skips the notice.
        ShareActivity video = share(server.base + "/pin/2002/", true);
        instagramIntent(video, "video/*", "/media/2002.mp4");
        assertEquals("Pin by Cole Ng on Pinterest\r\nFolding dumplings\r\nPleat, pinch, steam. #dumplings\r\n\r\n#pinterest #repost", clipboard(video));

        // og:url may end at the pin id, with no slash after it
        String noSlash = server.variant("noslash", "/pin/1001/", page -> page.replace("/noslash/pin/1001/\"", "/noslash/pin/1001\""));
        // Prefs carry over from the first share, so Share goes straight to the download and
        // dialogText stays hidden.
        ShareActivity next = ShareHost.share(noSlash);
        next.shareButton.performClick();
        assertEquals(View.GONE, next.dialogText.getVisibility());
        ShareHost.runUntil(() -> next.isFinishing() || !ShareHost.messages().isEmpty());
        instagramIntent(next, "image/*", "/media/1001.jpg");
        assertTrue(clipboard(next).startsWith("Pin by Ada Baker on Pinterest\r\nLemon tart\r\n"));
    }

    @Test
    public void fallsBackToOgImageTwitterTitleAndDescriptionAndTheFirstPin() throws Exception {
        ShareHost.installInstagram();
        // Unlike the task test, og:url is removed too, so the share must still find the pin; the
        // caption comes from the fallback title and description.
        String bare = server.variant("bare", "/pin/1001/", page -> PinServer.without(page,
                "twitter:image:src", "og:title", "og:description", "og:url", "grid_title", "closeup_description"));
        ShareActivity activity = share(bare, false);

        instagramIntent(activity, "image/*", "/media/1001.jpg");
        assertEquals("Pin by Ada Baker on Pinterest\r\nLemon tart, sharp and sweet\r\nLemon tart on a butter crust.\r\n\r\n#pinterest #repost",
                clipboard(activity));
    }

    @Test
    public void failuresEndInTheirMessages() throws Exception {
        // No Instagram is installed yet, so the share ends in a message ending with #3 - and the
        // activity stays open.
        ShareActivity noInstagram = share(server.base + "/pin/1001/", false);
        assertTrue(ShareHost.messages().toString(), ShareHost.messages().get(0).endsWith("#3 - "));
        assertFalse(noInstagram.isFinishing());

        ShareHost.installInstagram();
        // Renaming the media to a file with no stub makes its download answer 404.
        String broken = server.variant("broken", "/pin/1001/", page -> page.replace("1001.jpg", "missing.jpg"));
        // A null link and the broken page each end in a #5 - message that starts with the
        // porblemfindingphoto string; nothing starts and the activity stays open. The messages
        // list grows, so the last entry is the one checked.
        for (String link : new String[]{null, broken}) {
            ShareActivity activity = share(link, false);
            List<String> messages = ShareHost.messages();
            assertTrue(messages.toString(), messages.get(messages.size() - 1).contains("#5 - "));
            assertTrue(messages.get(messages.size() - 1).startsWith(activity.getString(R.string.porblemfindingphoto)));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void savesAPinToTheMediaStoreAndFinishesAfterADelay() throws Exception {
        ShareHost.installInstagram();
        ShareActivity activity = ShareHost.share(server.base + "/pin/1001/");
        // Uptime is taken before the click, so the delayed finish can be checked to come at least
        // a second later.
        long start = SystemClock.uptimeMillis();
        activity.saveButton.performClick();
        ShareHost.runUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
        // Saving keeps the media in the static temp image file and records it with one insert. The
        // insert's title is the file's name, its description the title line and its _data the
        // absolute path. Nothing is started for Instagram.
        assertArrayEquals(server.file("/media/1001.jpg"), Files.readAllBytes(ShareActivity.tempImageFile.toPath()));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(ShareActivity.tempImageFile.getName(), values.getAsString(MediaStore.Images.Media.TITLE));
        assertEquals("Pin by Ada Baker on Pinterest", values.getAsString(MediaStore.Images.Media.DESCRIPTION));
        assertEquals(ShareActivity.tempImageFile.getAbsolutePath(), values.getAsString("_data"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
