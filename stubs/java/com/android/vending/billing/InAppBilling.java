// Stand-in for the Play Store's in-app billing service, which these machines lack (and Google's
// billing library is not on Maven Central). There is no store here: it answers "not subscribed"
// unless a test's own call to setPaidForTest set it paid; nothing in the program calls that.
// Answers come at once, through the listener, on the caller's thread.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public class InAppBilling {

    public interface Listener {
        void onResult(boolean subscribed);
    }

    private static volatile boolean paid = false;

    public static void querySubscription(Context context, Listener listener) {
        listener.onResult(paid);
    }

    // No store to buy from: the paid state stays as it is.
    public static void purchase(Activity activity, String sku, Listener listener) {
        listener.onResult(paid);
    }

    // Only for a test's own call.
    public static void setPaidForTest(boolean paid) {
        InAppBilling.paid = paid;
    }
}
