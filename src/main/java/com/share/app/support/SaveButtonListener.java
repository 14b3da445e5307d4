/*
 * Click listener that starts the activity's download task for the link in the launching intent's
 * EXTRA_TEXT.
 */
package com.share.app.support;

import android.content.Intent;
import android.view.View;

import com.evvatix.pingrann4.activity.ShareActivity;

// Save: downloads the shared link's media, records it in the media store and closes the screen.
public class SaveButtonListener implements View.OnClickListener {

    public ShareActivity activity;

    public SaveButtonListener(ShareActivity activity) {
        this.activity = activity;
    }

    /**
     * The second argument is true here and false in ShareButtonListener.startShare, the only
     * difference between the save and share paths shown.
     */
    @Override
    public void onClick(View view) {
        // doInBackground casts its params to String[].
        new ShareActivity.MediaDownloadTask(activity, true).execute(new String[]{activity.getIntent().getStringExtra(Intent.EXTRA_TEXT)});
    }
}
