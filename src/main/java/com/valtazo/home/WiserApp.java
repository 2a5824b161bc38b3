package com.valtazo.home;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseObject;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.ParseTools.ParseObjects.Setting;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.ParseObjects.UserSetting;

/**
 * The application: sets up Parse (server, app id and client key from the manifest meta-data
 * com.parse.SERVER_URL / com.parse.APPLICATION_ID / com.parse.CLIENT_KEY), Fresco and analytics.
 * mContext is set to the home activity by NewHomeActivity.onCreate.
 */
public class WiserApp extends Application {

    // The tree names no tracking id; the analytics stand-in only logs under it.
    private static final String TRACKING_ID = "wiser";

    public static Context mContext;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ParseObject.registerSubclass(App.class);
        ParseObject.registerSubclass(Direction.class);
        ParseObject.registerSubclass(Invitation.class);
        ParseObject.registerSubclass(ParseContact.class);
        ParseObject.registerSubclass(Reminder.class);
        ParseObject.registerSubclass(Setting.class);
        ParseObject.registerSubclass(Slide.class);
        ParseObject.registerSubclass(UserSetting.class);
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .server(metaData.getString("com.parse.SERVER_URL"))
                    .applicationId(metaData.getString("com.parse.APPLICATION_ID"))
                    .clientKey(metaData.getString("com.parse.CLIENT_KEY"))
                    .build());
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
        Fresco.initialize(this);
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
