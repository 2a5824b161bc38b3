// Stand-in for Google Analytics from Google Play services (com.google.android.gms.analytics):
// not served on Maven Central, and Play services is a program on the device these machines lack.
// Only what the application needs to make its Tracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
