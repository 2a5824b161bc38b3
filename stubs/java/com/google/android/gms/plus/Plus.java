// Stand-in for Google+ from Google Play services (com.google.android.gms.plus): Google+ was withdrawn,
// it is not served on Maven Central, and Play services is a program on the device these machines
// lack. Only the members the program calls. The stand-in sign-in keeps no default account, so
// clearing it does nothing; revoking access disconnects the client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {

    public static final Api<PlusOptions> API = new Api<>();

    public static final Account AccountApi = new Account();

    // The real type is the interface com.google.android.gms.plus.Account.
    public static final class Account {

        private Account() {
        }

        public void clearDefaultAccount(GoogleApiClient client) {
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
        }
    }

    public static final class PlusOptions {

        private PlusOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {

            private Builder() {
            }

            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }
}
