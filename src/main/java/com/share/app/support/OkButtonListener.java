/*
 * Click listener for the caption notice's OK button, which ShareButtonListener shows while the
 * don't-show flag is unset.
 */
package com.share.app.support;

import android.content.Intent;
import android.view.View;

import com.evvatix.pingrann4.activity.ShareActivity;

// OK on the caption notice: keeps the "don't show again" choice and goes on with the share.
public class OkButtonListener implements View.OnClickListener {

    public static final String DONT_SHOW_NOTICE = "dontShowCaptionNotice";

    public ShareActivity activity;
    public Intent intent;

    public OkButtonListener(ShareActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        // The checkbox state is saved whether ticked or not; once true, ShareButtonListener skips
        // the notice on later shares.
        activity.prefs.edit().putBoolean(DONT_SHOW_NOTICE, activity.dontShowCheckBox.isChecked()).apply();
        // buttonContainer, hidden when the notice appeared, stays hidden while the download runs.
        activity.dialogText.setVisibility(View.GONE);
        activity.dontShowCheckBox.setVisibility(View.GONE);
        activity.okButton.setVisibility(View.GONE);
        ShareButtonListener.startShare(activity, intent);
    }
}
