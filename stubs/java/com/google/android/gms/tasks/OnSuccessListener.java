// Stand-in for the Play services Tasks OnSuccessListener: not served on Maven Central, and Play
// services is a program on the device these machines lack.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
