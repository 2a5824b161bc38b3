/*
 * Base for the home fragments: creates a TinyDB store in onCreate and fetches the app's analytics
 * Tracker in onStart. Its helpers send event and screen hits through that tracker.
 */
package com.valtazo.home.home.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valtazo.home.WiserApp;
import com.valtazo.home.util.TinyDB;

public class BaseFragment extends Fragment {

    protected Tracker mTracker;
    protected TinyDB tinyDB;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ziv", "onCreate ApplicationsSlideFragment");
        // Built before super.onCreate, so subclasses can read it in their own onCreate; this needs
        // an attached activity.
        tinyDB = new TinyDB(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        WiserApp application = (WiserApp) getActivity().getApplicationContext();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Both send helpers do nothing until onStart has set the tracker.
     */
    protected void sendEventAnalytics(String eventAction) {
        if (mTracker != null)
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("event "+eventAction)
                    .build());
    }

    protected void sendScreenAnalytics(String screen) {
        if (mTracker != null) {
            mTracker.setScreenName(screen);
            mTracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        }
    }

}
