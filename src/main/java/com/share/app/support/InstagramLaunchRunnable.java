/*
 * Builds a send intent for the Instagram app, keeps it in the activity's shareIntent, puts the
 * joined caption on the clipboard and then runs the activity's result handler. isVideo chooses
 * both the MIME type and which static temp file is streamed, so it has to match the file the
 * download wrote.
 */
package com.share.app.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvatix.pingrann4.activity.ShareActivity;

// Hands the downloaded media to Instagram, with the whole caption on the clipboard for pasting.
public class InstagramLaunchRunnable implements Runnable {

    public ShareActivity activity;

    public InstagramLaunchRunnable(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.instagram.android");
        intent.setType(activity.isVideo ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(activity.isVideo ? ShareActivity.tempVideoFile : ShareActivity.tempImageFile));
        activity.shareIntent = intent;

        // The parts are joined with no separator, so any line breaks must already be inside them;
        // the share tests expect CRLF between lines.
        String caption = activity.captionPrefix + activity.captionBody + activity.captionSuffix
                + activity.captionLine + activity.descriptionLine + activity.footerLine;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("caption", caption));

        // Request 55's ending starts shareIntent, logs the share and finishes.
        activity.onActivityResult(55, Activity.RESULT_OK, null);
    }
}
