/*
 * Runnable carrying one snapshot of a download's counts, total and length, which it turns into a
 * progress bar setting when run.
 */
package com.share.app.support;

import com.evvatix.pingrann4.activity.ShareActivity;

// Moves the progress bar on the UI thread while the media downloads.
public class DownloadProgressRunnable implements Runnable {

    public ShareActivity.MediaDownloadTask task;
    public long total;
    public int length;

    public DownloadProgressRunnable(ShareActivity.MediaDownloadTask task, long total, int length) {
        this.task = task;
        this.total = total;
        this.length = length;
    }

    @Override
    public void run() {
        // with no length from the server there is no percentage to show, so the bar turns indeterminate
        if (length > 0) {
            // total * 100 is worked in long, so it cannot overflow int before the division: 512 of
            // 2048 gives 51200 / 2048 = 25, and total equal to length gives 100.
            task.activity.progressBar.setProgress((int) (total * 100 / length));
        } else {
            task.activity.progressBar.setIndeterminate(true);
        }
    }
}
