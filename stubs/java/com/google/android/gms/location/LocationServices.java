// Stand-in for the Play services location entry point (com.google.android.gms.location): not served
// on Maven Central, and Play services is a program on the device these machines lack. Only the
// member the program calls; the client hands on to Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
