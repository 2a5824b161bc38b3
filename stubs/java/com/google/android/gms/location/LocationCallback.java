// Stand-in for the Play services LocationCallback: not served on Maven Central, and Play services is
// a program on the device these machines lack. Only the member the program overrides.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
