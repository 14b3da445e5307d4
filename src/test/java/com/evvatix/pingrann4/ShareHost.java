/*
 * Plays Android's side of sharing a link to the app inside Robolectric. share starts ShareActivity
 * from a send intent, installInstagram registers a launchable Instagram activity, runUntil moves
 * the main looper's clock, and messages reads back the dialogs shown. No state of their own is
 * kept: all of it lives in Robolectric's application, package manager, looper and dialog record.
 */
package com.evvatix.pingrann4;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.evvatix.pingrann4.activity.ShareActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Does the host's part: what Android does when a link is shared to the app. */
public class ShareHost {

    /** Starts ShareActivity as the share sheet does: SEND, text/plain, the link as EXTRA_TEXT. */
    public static ShareActivity share(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // With no link, no EXTRA_TEXT is added at all, so the activity finds the extra missing
        // rather than empty.
        if (link != null) {
            intent.putExtra(Intent.EXTRA_TEXT, link);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    public static void installInstagram() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName("com.instagram.android", "com.instagram.android.MainActivity");
        // The MAIN/LAUNCHER filter added below lets this component match queries for a launchable
        // activity of the package.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
    }

    /** Runs the main looper, its clock moving, until done or 30 seconds have passed. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // The 30 s limit is wall-clock time. Each pass moves the looper's clock 100 ms and runs
        // what came due, and the 10 ms sleep gives real background threads time to post results. A
        // timeout returns silently, so callers should check their condition again.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The messages of the dialogs shown so far. */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs that are not AlertDialogs, or that have no message, are skipped; the rest
            // keep the order they were shown in.
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getMessage() != null) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }
}
