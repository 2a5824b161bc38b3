// Stand-in for the Places PlacePicker from Google Play services: Places in Play services was
// withdrawn, it is not served on Maven Central, and Play services is a program on the device these
// machines lack. Only the members the program calls. The picker intent has the action ACTION_PICK_PLACE
// (nothing here answers it); getPlace returns the place that the result intent carries in the
// extras EXTRA_NAME, EXTRA_ADDRESS (strings), EXTRA_LATITUDE and EXTRA_LONGITUDE (doubles).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_ADDRESS = "place_address";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";

    public static Place getPlace(Intent data, Context context) {
        final String name = data.getStringExtra(EXTRA_NAME);
        final String address = data.getStringExtra(EXTRA_ADDRESS);
        final LatLng latLng = new LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0),
                data.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public CharSequence getAddress() {
                return address;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public String toString() {
                return "Place{" + name + ", " + address + ", " + latLng.latitude + "," + latLng.longitude + "}";
            }
        };
    }

    public static class IntentBuilder {

        // Declares the exceptions of the real one: the program catches them.
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
