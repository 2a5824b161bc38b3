// Stand-in for Google Play services' GoogleApiClient: not served on Maven Central, and Play services
// is a program on the device these machines lack. Only the members the program calls. The client
// only keeps its connection state: connect() succeeds at once (the stand-ins need no service).
// As with the real client, ConnectionCallbacks are called only when registered, and the program
// registers none (it builds the client with Builder(Context)).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private boolean connected;

    private GoogleApiClient() {
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    // connect() completes at once, so the client is never caught connecting.
    public boolean isConnecting() {
        return false;
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        // The real one takes a support FragmentActivity (an Activity). connect() never fails here,
        // so the listener is not kept; the program connects the client itself in onStart.
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
