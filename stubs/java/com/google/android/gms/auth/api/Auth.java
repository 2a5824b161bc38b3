// Stand-in for Google Sign-In's entry point in Google Play services (com.google.android.gms.auth.api.Auth):
// not served on Maven Central, and Play services is a program on the device these machines lack.
// Only the members the program calls; sign-in hands on an account of the device (see GoogleSignInApi).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>();

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
