package com.valtazo.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's settings. getCurrentWiser() is the id of the wiser currently selected; nothing in
 * the tree stores one yet, so it reads null until something writes "current_wiser".
 */
public class Preferences {

    private SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Preferences from(Context context) {
        return new Preferences(context);
    }

    public String getCurrentWiser() {
        return prefs.getString("current_wiser", null);
    }
}
