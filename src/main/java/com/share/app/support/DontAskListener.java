/*
 * Dialog listener that stores -1 as countToRate in the activity's prefs through apply(), which
 * writes in the background; RateNowListener calls it too, so both buttons turn the prompt off.
 */
package com.share.app.support;

import android.content.DialogInterface;

import com.evvatix.pingrann4.activity.ShareActivity;

// "Don't Ask" on the rate prompt: the prompt never shows again.
public class DontAskListener implements DialogInterface.OnClickListener {

    public ShareActivity activity;

    public DontAskListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The run count is never negative, so it never equals this again.
        activity.prefs.edit().putInt("countToRate", -1).apply();
    }
}
