/*
 * Dialog listener that pushes the next rate prompt further on by countToRate runs.
 */
package com.share.app.support;

import android.content.DialogInterface;

import com.evvatix.pingrann4.activity.ShareActivity;

// "Later" on the rate prompt: asks again after as many runs again.
public class RateLaterListener implements DialogInterface.OnClickListener {

    public ShareActivity activity;

    public RateLaterListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the prompt shows on run 4 with countToRate 4, this stores 8, the run on which the
        // start test expects it again.
        activity.prefs.edit().putInt("countToRate", activity.countOfRuns + activity.countToRate).apply();
    }
}
