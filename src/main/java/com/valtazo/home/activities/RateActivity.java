/*
 * Shows a rate prompt. Cancel just finishes. Rate stores a counter and a timestamp in the "wiser"
 * preferences, opens the store listing and finishes. Each step sends a "rate_us" analytics event
 * through sendAnalytics.
 */
package com.valtazo.home.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valtazo.home.R;
import com.valtazo.home.WiserApp;

public class RateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rate_us_layout);
        sendScreenAnalytics(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on each resume, so coming back to the prompt logs another "dialog shown" event.
        sendAnalytics("RateActivity - dialog shown");
    }

    public void onCancel(View view) {
        sendAnalytics("RateActivity - cancel clicked");
        finish();
    }

    public void onRateUs(View view) {
        // Rate pushed

        // Make sure rate me counter is set to 3
        SharedPreferences preferences = getSharedPreferences("wiser", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // apply writes asynchronously, so the values are in memory at once even before they reach
        // disk.
        editor.putInt("rate_us_counter", 3);
        editor.putLong("launcher_since", System.currentTimeMillis());
        editor.apply();

        sendAnalytics("RateActivity - rate us clicked");

        // User clicked Rate us button
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The market scheme needs an installed store app; without one, nothing opens.
        intent.setData(Uri.parse("market://details?id=com.valtazo.home.home"));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app is installed to open the link.
        }
        // Reached whether or not a store app opened, since the exception is swallowed.
        finish();
    }

    /**
     * Uses the action string as both action and label. It relies on the application object being a
     * WiserApp.
     */
    private void sendAnalytics(String action) {
        Tracker tracker = ((WiserApp) getApplicationContext()).getDefaultTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory("rate_us").setAction(action).setLabel(action);
        tracker.send(builder.build());
    }
}
