/*
 * Runnable that finishes the activity held by a download task; the save test expects at least a
 * second of uptime between the Save click and the finish.
 */
package com.share.app.support;

import com.evvatix.pingrann4.activity.ShareActivity;

// Closes the share screen once a saved file is recorded.
public class DelayedFinishRunnable implements Runnable {

    public ShareActivity.MediaDownloadTask task;

    public DelayedFinishRunnable(ShareActivity.MediaDownloadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.finish();
    }
}
