package com.valtazo.home.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Signed-in state for the companion jobs: users logged in through ParseApi as the program does,
 * a companion's own phone (an installation of its user, so the server records pushes to it), the
 * pushes the server recorded, and the launcher started online.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static String newEmail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    /** Logs in (signing up the first time) the user with this e-mail, as NewHomeActivity.firstSignIn does. */
    public static ParseUser logIn(String email) {
        ParseUser.logOut();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ParseUser> users = new ArrayList<>();
        ParseApi.loginWithEmail(email, users::add, activity);
        idleUntil(() -> !users.isEmpty());
        return users.get(0);
    }

    /** A user of the server with its own phone (an installation of its own), on which pushes to it are recorded. */
    public static String userWithPhone(String email) throws Exception {
        String id = logIn(email).getObjectId();
        post("installations", null, new JSONObject().put("deviceType", "android")
                .put("installationId", UUID.randomUUID().toString())
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id)));
        return id;
    }

    /** Ends the current user's session on the server (as a sign-out elsewhere does); the app still holds it. */
    public static void endSession() throws Exception {
        post("logout", ParseUser.getCurrentUser().getSessionToken(), new JSONObject());
    }

    /** Signs in the wiser with the base slides and starts the launcher, which goes online. */
    public static NewHomeActivity launch(String email) throws Exception {
        logIn(email);
        final List<String> done = new ArrayList<>();
        ParseApi.addBaseSlides(RuntimeEnvironment.getApplication(), done::add);
        idleUntil(() -> !done.isEmpty());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstEverLogin", false).commit();
        NewHomeActivity activity = HomeScreen.launch();
        idleUntil(() -> !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isFirstRun", true));
        HomeScreen.settle();
        return activity;
    }

    /** The launcher's page of this class (the first), shown and with its view. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(NewHomeActivity activity, Class<T> type) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (type.isInstance(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i))) {
                pager.setCurrentItem(i);
                HomeScreen.settle();
                // the pager may have been rebuilt meanwhile
                Fragment shown = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
                return type.isInstance(shown) ? (T) shown : page(activity, type);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Idles the main looper (where Parse answers) until the condition holds, at most 20 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The data of the pushes the server recorded for user toId with key = value, oldest first. */
    public static List<JSONObject> pushes(String toId, String key, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        try (InputStream in = new URL("http://127.0.0.1:1337/test/pushes").openStream()) {
            JSONArray pushes = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
            for (int i = 0; i < pushes.length(); i++) {
                JSONObject body = pushes.getJSONObject(i).getJSONObject("body");
                JSONObject data = body.getJSONObject("data");
                if (toId.equals(body.getJSONObject("where").getJSONObject("user").getString("objectId"))
                        && value.equals(data.optString(key))) {
                    found.add(data);
                }
            }
        }
        return found;
    }

    /** The last push recorded for user toId with key = value, waiting for it up to 10 s. */
    public static JSONObject push(String toId, String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> found = pushes(toId, key, value);
            if (!found.isEmpty()) {
                return found.get(found.size() - 1);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no push to " + toId + " with " + key + " = " + value);
    }

    /** Hands the push's data to the app as Android delivers a Parse push. */
    public static void deliver(JSONObject data) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.parse.push.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject post(String path, String session, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Parse-Application-Id", "testAppId");
        c.setRequestProperty("X-Parse-Client-Key", "testClientKey");
        c.setRequestProperty("Content-Type", "application/json");
        if (session != null) {
            c.setRequestProperty("X-Parse-Session-Token", session);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in).useDelimiter("\\A").next());
        }
    }
}
