// Stand-in for the Maps LatLng from Google Play services (play-services-maps): not served on Maven
// Central, and Play services is a program on the device these machines lack. Only what the program
// uses: the two coordinates of a Place.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
