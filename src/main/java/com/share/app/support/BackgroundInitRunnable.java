/*
 * Runnable asking the share activity to delete old files in pingrann_tmp; the start-up test
 * expects a two-hour-old file gone and a half-hour-old one kept.
 */
package com.share.app.support;

import com.evvatix.pingrann4.activity.ShareActivity;

// Start-up work off the UI thread: removes the temp files left by earlier shares.
public class BackgroundInitRunnable implements Runnable {

    public ShareActivity activity;

    public BackgroundInitRunnable(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.deleteOldFiles("pingrann_tmp");
    }
}
