// Stand-in for the Places Place from Google Play services: Places in Play services was withdrawn,
// it is not served on Maven Central, and Play services is a program on the device these machines
// lack. Only the members the program calls; PlacePicker.getPlace makes one.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
