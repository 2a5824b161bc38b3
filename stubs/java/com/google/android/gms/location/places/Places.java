// Stand-in for the Places API entry point from Google Play services: Places in Play services was
// withdrawn, it is not served on Maven Central, and Play services is a program on the device these
// machines lack. Only the members the program calls: the APIs it adds to its GoogleApiClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {

    public static final Api<Void> GEO_DATA_API = new Api<>();

    public static final Api<Void> PLACE_DETECTION_API = new Api<>();
}
