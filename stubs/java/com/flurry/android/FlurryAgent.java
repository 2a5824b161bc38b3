// Stand-in for the Flurry analytics agent: the versions served lack the init(Context, String)
// the program calls. Only the members the program calls; it records nothing and sends nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
