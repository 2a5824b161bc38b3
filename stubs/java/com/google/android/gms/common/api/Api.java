// Stand-in for Google Play services' Api token (com.google.android.gms.common.api.Api): not served
// on Maven Central, and Play services is a program on the device these machines lack. It only names
// an API handed to GoogleApiClient.Builder.addApi; O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
