// Stand-in for the Google Analytics Tracker from Google Play services: not served on Maven Central,
// and Play services is a program on the device these machines lack. Only the members the program
// calls; hits are written to android.util.Log, nothing is recorded or sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, trackingId + " screen " + screenName + ": " + params);
    }
}
