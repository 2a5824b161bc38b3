package com.valtazo.home.testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Signs the program in as a user would, against the Parse server at 127.0.0.1:1337, for online jobs. */
public final class Online {

    private Online() {
    }

    /** A new e-mail for each call: other helpers use the same server. */
    public static String newEmail() {
        return newEmail("user");
    }

    public static String newEmail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    /** Idles the main looper (where Parse answers) until done holds, at most 30 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        untilEquals(true, done::getAsBoolean);
    }

    /** Idles the main looper until value gives expected, at most 30 s. */
    public static <T> void untilEquals(T expected, Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!expected.equals(value.get()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(expected, value.get());
    }

    /** The pager's page at index, as the adapter makes it. */
    public static Fragment page(Activity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Lets the server's answers still under way reach the program, then signs out, so that the
     * next test starts as a fresh install with no Parse user.
     */
    public static void signOut() throws InterruptedException {
        HomeScreen.settle();
        HomeScreen.settle();
        ParseUser.logOut();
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
        ShadowActivity.IntentForResult chooser = startedForResult(activity, "android.accounts.ChooseTypeAndAccountActivity");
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

    /** Pages to index and answers the fragment shown there. */
    public static Fragment showPage(Activity activity, int index) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        pager.setCurrentItem(index);
        HomeScreen.settle();
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static final int[] TILES = {R.id.home_item_0, R.id.home_item_1, R.id.home_item_2, R.id.home_item_3,
            R.id.home_item_4, R.id.home_item_5, R.id.sos_item_0, R.id.sos_item_1, R.id.sos_item_2, R.id.sos_item_3};

    /** The labels of the slide's visible tiles, in order; the last is "Add" while there is room. */
    public static List<String> shown(Fragment slide) {
        List<String> labels = new ArrayList<>();
        for (int id : TILES) {
            View tile = slide.getView().findViewById(id);
            if (tile != null && tile.isShown()) {
                labels.add(((TextView) tile.findViewById(R.id.mc_nativeAd_mainTV)).getText().toString());
            }
        }
        return labels;
    }

    /** The slide's tile labelled label. */
    public static View tile(Fragment slide, String label) {
        for (int id : TILES) {
            View tile = slide.getView().findViewById(id);
            if (tile != null && tile.isShown()
                    && label.equals(((TextView) tile.findViewById(R.id.mc_nativeAd_mainTV)).getText().toString())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + label + " in " + shown(slide));
    }

    /** The next activity the program started for a result with this class name or action (earlier ones are dropped). */
    public static ShadowActivity.IntentForResult startedForResult(Activity activity, String classNameOrAction) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && !classNameOrAction.equals(started.intent.getAction())
                && (started.intent.getComponent() == null || !started.intent.getComponent().getClassName().equals(classNameOrAction)));
        return started;
    }

    /** A phone-book contact with a mobile number; answers {android id, lookup key}. */
    public static String[] phoneBookContact(String name, String mobile) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        contact.setMobileNumber(mobile);
        return AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
    }

    /** Taps the slide's "Add" and answers the contact picker (class picker) with ids, as the picker does. */
    public static void pick(Activity home, Fragment slide, Class<?> picker, String[] ids) {
        tile(slide, "Add").performClick();
        ShadowActivity.IntentForResult pick = startedForResult(home, picker.getName());
        Intent picked = new Intent().putExtra("lookup", ids[1]).putExtra("android_id", ids[0])
                .putExtra("local_id", pick.intent.getStringExtra("local_id"))
                .putExtra("slide_type", pick.intent.getStringExtra("slide_type"))
                .putExtra("slide_name", pick.intent.getStringExtra("slide_name"));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, picked);
    }

    /** The message of the alert shown last (Utils.showAlert), or null. */
    public static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_invitation_actions_button_resend);
        return message == null ? null : message.getText().toString();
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

    /** A REST call to the Parse server with the master key (tests only); the answer's JSON. */
    public static String rest(String method, String path, String body) throws Exception {
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:1337" + path).openConnection();
        call.setRequestMethod(method);
        call.setRequestProperty("X-Parse-Application-Id", "testAppId");
        call.setRequestProperty("X-Parse-Master-Key", "testMasterKey");
        if (body != null) {
            call.setDoOutput(true);
            call.setRequestProperty("Content-Type", "application/json");
            call.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = call.getInputStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** How many objects the query finds on the server. */
    public static int count(ParseQuery<?> query) {
        try {
            return query.count();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /** A companion connected to the signed-in user (invitation status 0); see companion. */
    public static String connectedCompanion() throws Exception {
        return companion(0);
    }

    /**
     * A second user with a device of its own, the signed-in user's companion by an invitation
     * with this status; answers that device's installation id.
     */
    public static String companion(int status) throws Exception {
        String email = newEmail();
        String companionId = new JSONObject(rest("POST", "/parse/users",
                new JSONObject().put("username", email).put("password", email).put("email", email).toString())).getString("objectId");
        String installationId = UUID.randomUUID().toString();
        rest("POST", "/parse/installations", new JSONObject().put("deviceType", "android").put("installationId", installationId)
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", companionId)).toString());
        ParseUser me = ParseUser.getCurrentUser();
        rest("POST", "/parse/classes/invitation", new JSONObject().put("wiser_id", me.getObjectId()).put("wiser_name", me.getUsername())
                .put("companion_id", companionId).put("companion_name", email).put("status", status).toString());
        return installationId;
    }

    /** The data of the pushes the server recorded (GET /test/pushes) for this device. */
    public static List<JSONObject> pushesTo(String installationId) {
        List<JSONObject> data = new ArrayList<>();
        try {
            JSONArray pushes = new JSONArray(rest("GET", "/test/pushes", null));
            for (int i = 0; i < pushes.length(); i++) {
                JSONArray devices = pushes.getJSONObject(i).getJSONArray("installations");
                for (int j = 0; j < devices.length(); j++) {
                    if (installationId.equals(devices.getJSONObject(j).getString("installationId"))) {
                        data.add(pushes.getJSONObject(i).getJSONObject("body").getJSONObject("data"));
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return data;
    }

    /** Waits until the device got a push of updateRequestType type about objectId. */
    public static void untilPushed(String installationId, int type, String objectId) throws InterruptedException {
        until(() -> {
            for (JSONObject push : pushesTo(installationId)) {
                if (push.optInt("updateRequestType") == type && objectId.equals(push.optString("objectId"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Logs in (signing up the first time) the user with this e-mail, as NewHomeActivity.firstSignIn does. */
    public static ParseUser logIn(String email) throws InterruptedException {
        ParseUser.logOut();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<ParseUser> users = new ArrayList<>();
        ParseApi.loginWithEmail(email, users::add, activity);
        until(() -> !users.isEmpty());
        return users.get(0);
    }

    /** A user of the server with its own phone (an installation of its own), on which pushes to it are recorded. */
    public static String userWithPhone(String email) throws Exception {
        String id = logIn(email).getObjectId();
        rest("POST", "/parse/installations", new JSONObject().put("deviceType", "android").put("installationId", UUID.randomUUID().toString())
                .put("user", new JSONObject().put("__type", "Pointer").put("className", "_User").put("objectId", id)).toString());
        return id;
    }

    /** Ends the current user's session on the server (as a sign-out elsewhere does); the app still holds it. */
    public static void endSession() throws Exception {
        String where = new JSONObject().put("sessionToken", ParseUser.getCurrentUser().getSessionToken()).toString();
        JSONObject session = new JSONObject(rest("GET", "/parse/sessions?where=" + URLEncoder.encode(where, "UTF-8"), null))
                .getJSONArray("results").getJSONObject(0);
        rest("DELETE", "/parse/sessions/" + session.getString("objectId"), null);
    }

    /** Signs in the wiser with the base slides and starts the launcher, which goes online. */
    public static NewHomeActivity launch(String email) throws Exception {
        logIn(email);
        final List<String> done = new ArrayList<>();
        ParseApi.addBaseSlides(RuntimeEnvironment.getApplication(), done::add);
        until(() -> !done.isEmpty());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstEverLogin", false).commit();
        NewHomeActivity activity = HomeScreen.launch();
        until(() -> !PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isFirstRun", true));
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

    /** The data of the pushes the server recorded for user toId with key = value, oldest first. */
    public static List<JSONObject> pushes(String toId, String key, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray pushes = new JSONArray(rest("GET", "/test/pushes", null));
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject body = pushes.getJSONObject(i).getJSONObject("body");
            JSONObject data = body.getJSONObject("data");
            if (body.getJSONObject("where").has("user")
                    && toId.equals(body.getJSONObject("where").getJSONObject("user").getString("objectId"))
                    && value.equals(data.optString(key))) {
                found.add(data);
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
}
