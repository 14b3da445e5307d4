/*
 * Dialog listener that turns the rate prompt off and then opens the app's store page through a
 * market URI built from its package name.
 */
package com.share.app.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.evvatix.pingrann4.activity.ShareActivity;

// "OK Now" on the rate prompt: opens the app's store page, and the prompt never shows again.
public class RateNowListener implements DialogInterface.OnClickListener {

    public ShareActivity activity;

    public RateNowListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Storing -1 first keeps the prompt off even if the store page cannot be opened.
        new DontAskListener(activity).onClick(dialog, which);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
