// Stand-in for the Play services LocationResult: not served on Maven Central, and Play services is a
// program on the device these machines lack. Only the member the program calls; it carries one fix
// from Android's LocationManager.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {

    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
