// Stand-in for Google Play services' Status (com.google.android.gms.common.api.Status): not served
// on Maven Central, and Play services is a program on the device these machines lack. Only the
// members the program calls.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
