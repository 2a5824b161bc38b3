// Stand-in for Google Play services' Google Sign-In API (Auth.GoogleSignInApi): not served on Maven
// Central, and Play services is a program on the device these machines lack. Only the members the
// program calls. Sign-in hands on an account of the device: the sign-in intent is Android's own
// account chooser for "com.google" accounts (AccountManager), and the result is built from the
// account the chooser hands back (AccountManager.KEY_ACCOUNT_NAME in the result intent).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    // Status codes of the real API: CommonStatusCodes.SUCCESS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED.
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                null, null, null, null);
    }

    // No account chosen (chooser cancelled, no result intent): a failed result.
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(new GoogleSignInAccount(email), new Status(SUCCESS));
    }
}
