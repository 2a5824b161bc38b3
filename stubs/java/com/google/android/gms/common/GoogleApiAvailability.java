// Stand-in for Google Play services' GoogleApiAvailability: not served on Maven Central, and Play
// services is a program on the device these machines lack. Only the members the program calls.
// The stand-ins in stubs/ serve what the program uses of Play services, so it answers SUCCESS,
// and no error is one the user can resolve here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    // Like the real one for an error with no resolution: no dialog.
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
