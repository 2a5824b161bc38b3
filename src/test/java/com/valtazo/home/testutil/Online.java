package com.valtazo.home.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.parse.ParseUser;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Signs the program in as a user would, against the Parse server at 127.0.0.1:1337, for online jobs. */
public final class Online {

    private Online() {
    }

    /** A new e-mail for each call: other helpers use the same server. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /** Idles the main looper (where Parse answers) until done holds, at most 30 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The pager's page at index, as the adapter makes it. */
    public static Fragment page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** A fresh install with no Parse user, as HomeScreen.launch starts it. */
    public static NewHomeActivity launchSignedOut() throws Exception {
        ParseUser.logOut();
        // Android keeps the last network broadcast and hands it to each receiver registering for it
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return HomeScreen.launch();
    }

    /**
     * Taps the sign-in slide's button; Android's account chooser covers the activity, then hands
     * back resultCode and data and the activity resumes.
     */
    public static void answerSignIn(NewHomeActivity activity, int resultCode, Intent data) {
        page(activity, 1).getView().findViewById(R.id.login_with_google_btn).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        while (chooser.requestCode != NewHomeActivity.RC_SIGN_IN) {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        shadowOf(activity).receiveResult(chooser.intent, resultCode, data);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    /** A fresh install signs in with email and goes online with the server's slides. */
    public static NewHomeActivity signIn(String email) throws Exception {
        NewHomeActivity activity = launchSignedOut();
        answerSignIn(activity, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        until(() -> isOnline(activity) && page(activity, pageCount(activity) - 1).isResumed());
        HomeScreen.settle();
        return activity;
    }

    /** The pager shows the server's slides. */
    public static boolean isOnline(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        return pager.getAdapter() != null && pager.getAdapter().getClass().getSimpleName().equals("OnlineAdapter");
    }

    public static int pageCount(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }
}
