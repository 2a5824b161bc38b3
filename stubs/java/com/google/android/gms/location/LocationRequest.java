// Stand-in for the Play services LocationRequest: not served on Maven Central, and Play services is
// a program on the device these machines lack. Only the members the program calls. Android's
// LocationManager takes one interval, and the stand-in client asks every enabled provider (GPS
// among them, which serves high accuracy), so the fastest interval and priority are not kept.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
