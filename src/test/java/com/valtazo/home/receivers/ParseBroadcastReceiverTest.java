package com.valtazo.home.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.Setting;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.home.fragments.CompanionSlideFragment;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Online;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The next tests start signed out, without the app this test put on the local applications slide. */
    @After
    public void signOut() {
        ApplicationSlideManager.deleteItem("com.example.notes", app, "0");
    }

    /** The companion, signed in, with a photo. */
    private static String companionWithPhoto(String email) throws Exception {
        String id = Online.userWithPhone(email);
        ParseFile photo = new ParseFile("image.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        photo.save();
        ParseUser.getCurrentUser().put("image", photo);
        ParseUser.getCurrentUser().save();
        return id;
    }

    /** The signed-in user pushes to userId the update the program builds; the server records it. */
    private static void push(String userId, String objectId, int type, String screenName, String message) throws InterruptedException {
        List<String> sent = new ArrayList<>();
        ParseApi.push(userId, null, ParseApi.createUpdateRequestObject(objectId, type, screenName, message, true), sent::add);
        Online.until(() -> !sent.isEmpty());
        assertEquals("success", sent.get(0));
    }

    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String slideId(String wiserId, String type) throws Exception {
        return ParseQuery.getQuery(Slide.class).whereEqualTo("wiser_id", wiserId).whereEqualTo("slide_type", type).getFirst().getObjectId();
    }

    @Test
    public void aCompanionsItemSlideAndReplyUpdatesReachTheOpenLauncher() throws Exception {
        String wiserEmail = Online.newEmail("wiser");
        String wiserId = Online.userWithPhone(wiserEmail);
        String companionEmail = Online.newEmail("companion");
        companionWithPhoto(companionEmail);
        Online.logIn(wiserEmail);
        List<String> sent = new ArrayList<>();
        ParseApi.sendNewInvitation(companionEmail, sent::add);
        Online.until(() -> !sent.isEmpty());
        NewHomeActivity home = Online.launch(wiserEmail);
        ViewPager pager = home.findViewById(R.id.home_pager);
        int pages = pager.getAdapter().getCount();

        // the companion puts an app on the wiser's applications slide, adds a slide, accepts the invitation
        String appsSlide = slideId(wiserId, "2");
        Online.logIn(companionEmail);
        App notes = new App();
        notes.setPackageName("com.example.notes");
        notes.setLabel("Notes");
        List<String> done = new ArrayList<>();
        ParseApi.addAppToSlide(home, notes, appsSlide, done::add);
        Online.until(() -> !done.isEmpty());
        push(wiserId, appsSlide, 1, "", "added an application");
        Slide added = new Slide();
        added.setType("2");
        added.setName("Apps");
        added.setserial(2);
        added.setWiserId(wiserId);
        List<Slide> slides = new ArrayList<>();
        ParseApi.addNewSlide(added, slides::add);
        Online.until(() -> !slides.isEmpty());
        push(wiserId, added.getObjectId(), 2, "Application", "added a slide");
        Invitation invitation = ParseQuery.getQuery(Invitation.class).whereEqualTo("wiser_id", wiserId).getFirst();
        invitation.setStatus(0);
        invitation.save();
        push(wiserId, null, 4, "", "accepted");
        Online.logIn(wiserEmail);
        // the next invite notification takes the id two above the update counter
        ParseBroadcastReceiver.INVITE_NOTIFICATION = ParseBroadcastReceiver.UPDATE_NOTIFICATION + 1;

        // 1: the slide's apps come into the local table, a notification tells of it
        Online.deliver(Online.push(wiserId, "objectId", appsSlide));
        assertTrue(broadcasts().contains("com.valtazo.home.ITEM_UPDATED"));
        Online.until(() -> {
            Cursor apps = ApplicationSlideManager.getCursorforAppsInSlide(home, "0");
            boolean found = false;
            while (apps.moveToNext()) {
                found |= "com.example.notes".equals(apps.getString(apps.getColumnIndex("package_name")));
            }
            apps.close();
            return found;
        });
        Online.until(() -> notifications().size() == 1);
        assertEquals(home.getString(R.string.wiser_updated), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notifications().get(0).extras.getString(Notification.EXTRA_TEXT).startsWith(companionEmail));

        // 2: the pager is rebuilt from the server and moves to the new slide
        Online.deliver(Online.push(wiserId, "objectId", added.getObjectId()));
        assertTrue(broadcasts().contains("com.valtazo.home.SLIDE_UPDATED"));
        Online.until(() -> pager.getAdapter().getCount() == pages + 1);
        Online.until(() -> added.getObjectId().equals(((FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getArguments().getString("parseSlideId")));
        Online.until(() -> notifications().size() == 2);

        // 4: the reply rebuilds the pager: the companion page shows the companion
        Online.deliver(Online.push(wiserId, "alert_message", "accepted"));
        assertTrue(broadcasts().contains("com.valtazo.home.WISER_REPLY"));
        View companion = Online.page(home, CompanionSlideFragment.class).getView();
        Online.until(() -> ((TextView) companion.findViewById(R.id.companion_slide_text)).getText().toString()
                .equals(companionEmail + " " + home.getString(R.string.is_your_companion)));
        Online.until(() -> notifications().size() == 3);
    }

    private static Setting settingOf(String userId) throws Exception {
        return ParseQuery.getQuery(Setting.class).whereEqualTo("wiser_id", userId).getFirst();
    }

    @Test
    public void aCompanionGetsTheDeviceSettingsAndSetsThem() throws Exception {
        String wiserEmail = Online.newEmail("wiser");
        String wiserId = Online.userWithPhone(wiserEmail);
        String companionEmail = Online.newEmail("companion");
        String companionId = companionWithPhoto(companionEmail);
        NewHomeActivity home = Online.launch(wiserEmail);
        AudioManager audio = (AudioManager) home.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);

        // 0: the launcher uploads the device's settings and answers the companion
        Online.logIn(companionEmail);
        push(wiserId, null, 0, "", "");
        Online.logIn(wiserEmail);
        Online.deliver(Online.push(wiserId, "sentBy", companionId));
        assertTrue(broadcasts().contains("com.valtazo.home.UPDATE_SETTING"));
        Online.until(() -> {
            try {
                return settingOf(wiserId).getVolume() == 6;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(0, Online.push(companionId, "updateRequestType", "0").getInt("updateRequestType"));
        assertTrue(notifications().isEmpty());

        // 7: the companion sets the volume; the launcher applies the server's settings
        Online.logIn(companionEmail);
        Setting setting = settingOf(wiserId);
        setting.setVolume(2);
        setting.save();
        push(wiserId, null, 7, "", "changed your settings");
        Online.logIn(wiserEmail);
        JSONObject getSetting = Online.push(wiserId, "updateRequestType", "7");
        // without access to the notification policy, Android's settings screen for it opens first
        Online.deliver(getSetting);
        assertTrue(broadcasts().contains("com.valtazo.home.GET_SETTING"));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        HomeScreen.settle();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));

        shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        Online.deliver(getSetting);
        Online.until(() -> audio.getStreamVolume(AudioManager.STREAM_RING) == 2);
        Online.until(() -> !notifications().isEmpty());
        assertEquals(home.getString(R.string.wiser_updated), notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void anInstallRequestForAnAppNotOnThePhoneIsNotified() throws Exception {
        String wiserEmail = Online.newEmail("wiser");
        String wiserId = Online.userWithPhone(wiserEmail);
        App game = new App();
        game.setPackageName("com.example.game");
        game.setLabel("Game");
        game.setWiserId(wiserId);
        game.save();
        Online.userWithPhone(Online.newEmail("companion"));
        push(wiserId, null, 6, "com.example.game-application", "please install");
        Online.logIn(wiserEmail);

        Online.deliver(Online.push(wiserId, "screenName", "com.example.game-application"));
        Online.until(() -> !notifications().isEmpty());
        assertEquals(app.getString(R.string.companion_app_request),
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void anInstallRequestOpensTheStoreAndOwnOrSignedOutPushesAreIgnored() throws Exception {
        String wiserEmail = Online.newEmail("wiser");
        String wiserId = Online.userWithPhone(wiserEmail);
        push(wiserId, "mine", 1, "", "my own change");
        String companionEmail = Online.newEmail("companion");
        Online.userWithPhone(companionEmail);
        JSONObject install = ParseApi.createUpdateRequestObject(null, 6, "com.example.game-application", "please install", true);
        install.put("clicked", "com.example.game");
        List<String> sent = new ArrayList<>();
        ParseApi.push(wiserId, null, install, sent::add);
        Online.until(() -> !sent.isEmpty());
        Online.logIn(wiserEmail);

        // 6: the install guide pop-up, then the store's page of the package
        Online.deliver(Online.push(wiserId, "clicked", "com.example.game"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_install_pop_up_yes) != null);
        assertEquals("market://details?id=com.example.game", shadowOf(app).getNextStartedActivity().getDataString());

        // the user's own push, and any push while nobody is signed in, change nothing
        Online.deliver(Online.push(wiserId, "objectId", "mine"));
        ParseUser.logOut();
        Online.deliver(Online.push(wiserId, "clicked", "com.example.game"));
        HomeScreen.settle();
        assertFalse(broadcasts().contains("com.valtazo.home.ITEM_UPDATED"));
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
