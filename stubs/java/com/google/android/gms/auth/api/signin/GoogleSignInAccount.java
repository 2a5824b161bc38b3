// Stand-in for Google Play services' GoogleSignInAccount: not served on Maven Central, and Play
// services is a program on the device these machines lack. Only the members the program calls.
// A device account has only its name (the e-mail address): it serves as e-mail, display name and
// id; there is no photo.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return email;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
