/*
 * Runs the share flow once by hand and prints, rather than checks, what it caused. It installs
 * Instagram, shares pin.url, clicks the button named by the button property and confirms any
 * notice. It then waits until the activity finishes or a dialog appears, and reports messages,
 * started intents, clipboard, temp files, media-store inserts and progress. It asserts nothing, so
 * it passes whatever the outcome.
 */
package com.evvatix.pingrann4;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evvatix.pingrann4.activity.ShareActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The start (see README): shares -Dpin.url=LINK to the app as Android's share sheet does, with
 * Instagram installed, clicks -Dbutton=share or save, and prints what came back. The test command
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLauncher {

    @Test
    public void share() throws Exception {
        ShareHost.installInstagram();
        // An unset pin.url gives null, so the share then carries no text at all.
        ShareActivity activity = ShareHost.share(System.getProperty("pin.url"));
        ("save".equals(System.getProperty("button", "share")) ? activity.saveButton : activity.shareButton).performClick();
        // A visible OK button means the activity is showing its own notice; it is printed and
        // confirmed before waiting.
        if (activity.okButton.getVisibility() == View.VISIBLE) {
            System.out.println("notice: " + activity.dialogText.getText() + " [OK]");
            activity.okButton.performClick();
        }
        ShareHost.runUntil(() -> activity.isFinishing() || !ShareHost.messages().isEmpty());

        for (String message : ShareHost.messages()) {
            // Blank-line paragraph breaks become " | " so each message prints on one line.
            System.out.println("message: " + message.replace("\n\n", " | "));
        }
        // getNextStartedActivity removes each intent it returns, so this loop drains every started
        // activity in order and prints each once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + " stream=" + started.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            // Only the first clip item is printed, with CRLF breaks shown as " / ".
            System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace("\r\n", " / "));
        }
        for (File file : new File[]{ShareActivity.tempImageFile, ShareActivity.tempVideoFile}) {
            if (file.exists()) {
                System.out.println("file: " + file + " (" + file.length() + " bytes)");
            }
        }
        // Robolectric's content resolver only records inserts, so this lists what the activity
        // asked to save.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(activity.getContentResolver()).getInsertStatements()) {
            System.out.println("media store: " + insert.getUri() + " " + insert.getContentValues());
        }
        System.out.println("progress: " + activity.progressBar.getProgress() + "%, finished: " + activity.isFinishing());
    }
}
