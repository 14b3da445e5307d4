/*
 * Activity base that fetches the FirebaseAnalytics instance in onCreate, so a subclass sees
 * analytics as null until its call to super.onCreate returns.
 */
package com.share.app.support;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

// The base of the app's activities: it holds the analytics that they log to.
public class BaseActivity extends Activity {

    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
