package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.services.WISERNotifications;
import com.valtazo.home.managers.NotificationManger;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.InstalledApps;
import com.valtazo.home.util.TinyDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class NotificationSlideFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noAccessNorStoredNotifications() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
    }

    /** The user gives the app notification access in Android's settings. */
    private void grantAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, WISERNotifications.class).flattenToString());
    }

    private static View slide(NewHomeActivity activity) {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            if (page instanceof NotificationSlideFragment) return page.getView();
        }
        throw new AssertionError("no notifications slide");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static SimpleDraweeView icon(View row) {
        return row.findViewById(R.id.notification_item_icon);
    }

    /** The address the row's icon loads (a drawable resource is res:/id); null when a drawable was set as it is. */
    private static String iconUri(View row) {
        if (icon(row).getController() == null) return null;
        Matcher uri = Pattern.compile("uri=([^,]*),").matcher(icon(row).getController().toString());
        return uri.find() ? uri.group(1) : null;
    }

    private static StatusBarNotification notification(String pkg, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "default")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 7, null, 0, 0, 0, n, Process.myUserHandle(), System.currentTimeMillis());
    }

    /** Android hands the listener a posted notification, or tells it one was removed. */
    private static void listener(boolean posted, StatusBarNotification sbn) throws Exception {
        WISERNotifications listener = Robolectric.buildService(WISERNotifications.class).create().get();
        if (posted) {
            listener.onNotificationPosted(sbn);
        } else {
            listener.onNotificationRemoved(sbn);
        }
        HomeScreen.settle();
    }

    private void phoneState(String state, String number) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /**
     * With access: Ann (a contact) called and hung up unanswered, the SMS app and a chat app (twice)
     * posted, and the voicemail app (TinyDB voice_package) has a voicemail.
     */
    private NewHomeActivity fourKindsWaiting() throws Exception {
        grantAccess();
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Contact ann = new Contact();
        ann.setDisplayName("Ann");
        ann.setMobileNumber("0521234567");
        AndroidContactsConnector.addAndroidContact(app, ann);
        InstalledApps.install("com.example.chat", "Chat");
        InstalledApps.install("com.example.sms", "Messages");
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("voice_package", "com.example.voicemail")
                .putString("voice_number", "0509999999").commit();
        NewHomeActivity activity = HomeScreen.launch();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "0521234567");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        listener(true, notification("com.example.sms", "Bob", "Hi"));
        listener(true, notification("com.example.chat", "Cid", "Lunch?"));
        listener(true, notification("com.example.chat", "Cid", "Lunch at one?"));
        listener(true, notification("com.example.voicemail", "Dora", "New voicemail"));
        return activity;
    }

    @Test
    public void withoutAccessTheSlideOpensTheListenerSettings() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        View slide = slide(activity);
        assertEquals(activity.getString(R.string.no_notification_permission), text(slide, R.id.notice_board_message));

        slide.findViewById(R.id.notice_board_permission_btn).performClick();

        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPostedNotificationShowsWithTheRecommendButtonUntilItIsRemoved() throws Exception {
        grantAccess();
        InstalledApps.install("com.example.chat", "Chat");
        NewHomeActivity activity = HomeScreen.launch();
        View slide = slide(activity);
        assertEquals(activity.getString(R.string.no_notification), text(slide, R.id.notice_board_message));
        StatusBarNotification chat = notification("com.example.chat", "Cid", "Lunch?");

        listener(true, chat);

        RecyclerView list = slide.findViewById(R.id.notice_board_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("1 new message", text(list.getChildAt(0), R.id.notification_item_text));
        slide.findViewById(R.id.notice_board_recommend_btn).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("https://play.google.com/store/apps/details?id=com.valtazo.home"));

        listener(false, chat);

        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, slide.findViewById(R.id.notice_board_empty_case_container).getVisibility());
        assertEquals(activity.getString(R.string.no_notification), text(slide, R.id.notice_board_message));
    }

    @Test
    public void rowsOfEachKindShowTheirTextAndIcon() throws Exception {
        NewHomeActivity activity = fourKindsWaiting();
        RecyclerView list = slide(activity).findViewById(R.id.notice_board_list);

        // newest first: voicemail, chat, SMS, missed call
        assertEquals(Arrays.asList("1 new message", "2 new messages", "1 new message", "Missed call: Ann"), Arrays.asList(
                text(list.getChildAt(0), R.id.notification_item_text), text(list.getChildAt(1), R.id.notification_item_text),
                text(list.getChildAt(2), R.id.notification_item_text), text(list.getChildAt(3), R.id.notification_item_text)));
        assertEquals("res:/" + R.drawable.ic_voicemail, iconUri(list.getChildAt(0)));
        assertNull(iconUri(list.getChildAt(1)));
        assertSame(app.getPackageManager().getApplicationIcon("com.example.chat"), icon(list.getChildAt(1)).getDrawable());
        assertEquals("res:/" + R.drawable.home_slide_messaging_icon, iconUri(list.getChildAt(2)));
        // the caller's photo, round on its placeholder (Ann has none)
        assertEquals("", iconUri(list.getChildAt(3)));
    }

    @Test
    public void aRowOpensWhatItStandsForAndIsCleared() throws Exception {
        NewHomeActivity activity = fourKindsWaiting();
        RecyclerView list = slide(activity).findViewById(R.id.notice_board_list);

        list.getChildAt(3).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.would_you_like_to_call, "Ann"), text(ask.getWindow().getDecorView(), R.id.tvTitle));
        ask.findViewById(R.id.btnSave).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0521234567", call.getDataString());

        list.getChildAt(0).performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.would_you_like_to_voicemail, "Dora"), text(ask.getWindow().getDecorView(), R.id.tvTitle));
        ask.findViewById(R.id.btnSave).performClick();
        assertEquals("tel:0509999999", shadowOf(activity).getNextStartedActivity().getDataString());

        list.getChildAt(1).performClick();
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        list.getChildAt(2).performClick();
        assertEquals("com.example.sms", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // the tapped rows are gone; the SMS row stays until the SMS app removes its notification
        assertEquals(1, NotificationManger.getInstance(app).getNotifications().size());
        assertEquals("com.example.sms", NotificationManger.getInstance(app).getNotifications().get(0).getPackageName());
    }

    /** The user swipes the pager to the page on the left. */
    private static void swipeToTheLeftPage(View pager) throws Exception {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        float w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, w * (0.1f + 0.08f * i), y, 0));
        }
        // the glow timer (a thread of its own) sees the cleared flag from now on; what it posted
        // before runs while the finger is still down
        shadowOf(Looper.getMainLooper()).idle();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
        HomeScreen.settle();
    }

    @Test
    public void theLeftArrowGlowsWhileNotificationsWaitUntilTheSlideIsShown() throws Exception {
        grantAccess();
        NewHomeActivity activity = HomeScreen.launch();
        View glow = activity.findViewById(R.id.home_left_btn_glow);
        ViewPager pager = activity.findViewById(R.id.home_pager);

        listener(true, notification("com.example.chat", "Cid", "Lunch?"));
        Thread.sleep(1100);
        HomeScreen.settle();
        assertTrue(new TinyDB(app).getBoolean("glowFlag"));
        assertEquals(View.VISIBLE, glow.getVisibility());

        swipeToTheLeftPage(pager);
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()) instanceof NotificationSlideFragment);
        assertFalse(new TinyDB(app).getBoolean("glowFlag"));
        Thread.sleep(1100);
        HomeScreen.settle();
        assertEquals(View.GONE, glow.getVisibility());
    }

    /** Idles the main looper, where Parse answers, until done holds (at most 30 s). */
    private static void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs in (signing up the first time) as the program does. */
    private static String logIn(String email) throws Exception {
        ParseUser.logOut();
        List<ParseUser> user = new ArrayList<>();
        ParseApi.loginWithEmail(email, user::add, Robolectric.buildActivity(Activity.class).setup().get());
        until(() -> !user.isEmpty());
        return user.get(0).getObjectId();
    }

    /** The data of the push the server recorded that this sender sent. */
    private static JSONObject recordedPush(String sentBy) throws Exception {
        for (int tries = 0; tries < 100; tries++) {
            try (InputStream in = new URL("http://127.0.0.1:1337/test/pushes").openStream()) {
                JSONArray pushes = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
                for (int i = 0; i < pushes.length(); i++) {
                    JSONObject data = pushes.getJSONObject(i).getJSONObject("body").getJSONObject("data");
                    if (sentBy.equals(data.optString("sentBy"))) return data;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no push from " + sentBy);
    }

    @Test
    public void aCompanionInvitationShowsItsSenderAndOpensTheInvitation() throws Exception {
        String me = "wiser" + System.nanoTime() + "@example.com";
        String companion = "companion" + System.nanoTime() + "@example.com";
        // this phone signed in and took pushes for its user, as sign-in does
        logIn(me);
        ParseApi.subscribeToPush("");
        ParseInstallation.getCurrentInstallation().save();
        // the companion invites me from the companion's phone
        String companionId = logIn(companion);
        List<String> sent = new ArrayList<>();
        ParseApi.sendNewInvitation(me, sent::add);
        until(() -> sent.size() == 1);
        ParseApi.sendInvitationPush(app.getString(R.string.you_have_a_wiser_request), app.getString(R.string.wiser_invite_invite), me, sent::add);
        until(() -> sent.size() == 2);
        assertEquals(Arrays.asList("success", "success"), sent);
        JSONObject push = recordedPush(companionId);
        logIn(me);
        grantAccess();
        NewHomeActivity activity = HomeScreen.launch();

        // Android delivers the push; the app posts its notification, which Android hands the listener
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", push.toString()));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        until(() -> notifications.getActiveNotifications().length == 1);
        listener(true, notifications.getActiveNotifications()[0]);

        View row = ((RecyclerView) slide(activity).findViewById(R.id.notice_board_list)).getChildAt(0);
        assertEquals(companion + " " + app.getString(R.string.wiser_invite_invite), text(row, R.id.notification_item_text));
        assertEquals("res:/" + R.drawable.wiser_icon_small, iconUri(row));
        row.performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag("HelperFragment") != null);
        assertTrue(NotificationManger.getInstance(app).getNotifications().isEmpty());
    }
}
