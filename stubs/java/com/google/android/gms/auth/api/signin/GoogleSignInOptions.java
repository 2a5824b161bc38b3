// Stand-in for Google Play services' GoogleSignInOptions: not served on Maven Central, and Play
// services is a program on the device these machines lack. Only the members the program calls;
// the stand-in sign-in always hands on the account's e-mail, so the options hold nothing.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
