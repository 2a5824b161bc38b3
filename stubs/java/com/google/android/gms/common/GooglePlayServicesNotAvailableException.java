// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: not served on Maven
// Central, and Play services is a program on the device these machines lack. The program only
// catches it (PlacePicker.IntentBuilder.build declares it).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
