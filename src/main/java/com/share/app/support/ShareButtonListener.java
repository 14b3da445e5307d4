/*
 * Share click listener: when the don't-show flag is set in prefs it starts the download at once.
 * Otherwise it swaps the buttons for the caption notice and leaves the download to
 * OkButtonListener, which calls startShare after OK.
 */
package com.share.app.support;

import android.content.Intent;
import android.view.View;

import com.evvatix.pingrann4.activity.ShareActivity;

// Share: shows the caption notice first, unless the user asked not to see it again.
public class ShareButtonListener implements View.OnClickListener {

    public ShareActivity activity;
    /**
     * The intent whose EXTRA_TEXT holds the link to download.
     */
    public Intent intent;

    public ShareButtonListener(ShareActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        // The flag defaults to false, so the notice shows until a user ticks the box and presses
        // OK.
        if (activity.prefs.getBoolean(OkButtonListener.DONT_SHOW_NOTICE, false)) {
            startShare(activity, intent);
        } else {
            activity.buttonContainer.setVisibility(View.GONE);
            activity.dialogText.setVisibility(View.VISIBLE);
            activity.dontShowCheckBox.setVisibility(View.VISIBLE);
            activity.okButton.setVisibility(View.VISIBLE);
        }
    }

    // Downloads the link's media, then launches Instagram with it.
    public static void startShare(ShareActivity activity, Intent intent) {
        // doInBackground casts its params to String[].
        new ShareActivity.MediaDownloadTask(activity, false).execute(new String[]{intent.getStringExtra(Intent.EXTRA_TEXT)});
    }
}
