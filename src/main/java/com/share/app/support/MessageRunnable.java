/*
 * Runnable that builds and shows an AlertDialog in the AlertDialogCustom style on the activity, so
 * whoever posts it must use the UI thread.
 */
package com.share.app.support;

import androidx.appcompat.app.AlertDialog;

import com.evvatix.pingrann4.R;
import com.evvatix.pingrann4.activity.ShareActivity;

// Shows a message, with its technical code beneath it, in a dialog on the UI thread.
public class MessageRunnable implements Runnable {

    public ShareActivity activity;
    public String message;
    public String techMessage;

    public MessageRunnable(ShareActivity activity, String message, String techMessage) {
        this.activity = activity;
        this.message = message;
        this.techMessage = techMessage;
    }

    @Override
    public void run() {
        // The technical text follows a blank line, so it always ends the shown text; OK has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                .setMessage(message + "\n\n" + techMessage)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
