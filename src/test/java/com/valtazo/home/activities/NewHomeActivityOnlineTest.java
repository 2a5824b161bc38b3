package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.R;
import com.valtazo.home.home.fragments.HomeMenuFragment;
import com.valtazo.home.home.fragments.SlideChooserFragment;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Online;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityOnlineTest {

    @After
    public void signOut() throws InterruptedException {
        Online.signOut();
    }

    private static List<String> pages(Activity activity) {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < Online.pageCount(activity); i++) {
            Fragment page = Online.page(activity, i);
            String no = page.getArguments() == null ? null : page.getArguments().getString("slide_no");
            pages.add(page.getClass().getSimpleName() + (no == null ? "" : " " + no));
        }
        return pages;
    }

    private static List<String> slideIds(Activity activity) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < Online.pageCount(activity); i++) {
            ids.add(Online.page(activity, i).getArguments() == null ? null : Online.page(activity, i).getArguments().getString("parseSlideId"));
        }
        return ids;
    }

    private static boolean isFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirstRun", true);
    }

    @Test
    public void signInGoesOnlineWithTheServersSlides() throws Exception {
        String email = Online.newEmail();
        NewHomeActivity activity = Online.signIn(email);
        assertFalse(isFirstRun(activity));
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        assertEquals(List.of("ClockDateFragment", "MainWisersListFragment", "NotificationSlideFragment", "HomeSlideFragmentNew",
                "FavoritePeopleSlideFragment ( 1 of 1 )", "ApplicationsSlideFragment ( 1 of 1 )", "SettingsOnSlideFragment ( 1 of 1 )",
                "DirectionsSlideFragment ( 1 of 1 )", "SOSSlideFragment ( 1 of 1 )", "ReminderSlideFragment ( 1 of 1 )"), pages(activity));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.home_pager)).getCurrentItem());
        // push subscribed, installed apps uploaded
        assertEquals(ParseUser.getCurrentUser().getObjectId(), ParseInstallation.getCurrentInstallation().getParseUser("user").getObjectId());
        ParseQuery<App> apps = ParseQuery.getQuery(App.class).whereEqualTo("wiser_id", ParseUser.getCurrentUser().getObjectId());
        Online.until(() -> Online.count(apps) > 0);
    }

    @Test
    public void refusedSignInsLeaveTheProgramLocal() throws Exception {
        NewHomeActivity activity = Online.launchSignedOut();
        Online.answerSignIn(activity, Activity.RESULT_CANCELED, null);
        HomeScreen.settle();
        assertNull(ParseUser.getCurrentUser());
        assertTrue(isFirstRun(activity));
        assertFalse(Online.isOnline(activity));

        // the switch button goes online with the e-mail the user picks; no pick is a failure
        activity.findViewById(R.id.switch_button).performClick();
        HomeScreen.settle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        HomeScreen.settle();
        assertEquals("no e-mail chosen", Online.alertText());
        assertTrue(isFirstRun(activity));
        assertFalse(Online.isOnline(activity));
    }

    @Test
    public void withoutNetworkTheSignInSaysSo() throws Exception {
        NewHomeActivity activity = Online.launchSignedOut();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        Online.page(activity, 1).getView().findViewById(R.id.login_with_google_btn).performClick();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(NewHomeActivity.RC_SIGN_IN, started.requestCode);
        }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.no_internet_connection_button_cancel));
        assertTrue(isFirstRun(activity));
    }

    @Test
    public void switchButtonTogglesModesAndANetworkChangeReloads() throws Exception {
        NewHomeActivity activity = Online.signIn(Online.newEmail());
        activity.findViewById(R.id.switch_button).performClick();
        HomeScreen.settle();
        assertTrue(isFirstRun(activity));
        assertFalse(Online.isOnline(activity));
        activity.findViewById(R.id.switch_button).performClick();
        Online.until(() -> Online.isOnline(activity));
        assertFalse(isFirstRun(activity));

        // another device adds a slide; the network comes back
        Slide slide = new Slide();
        slide.setType("2");
        slide.setName("Applications");
        slide.setserial(2);
        slide.setWiserId(ParseUser.getCurrentUser().getObjectId());
        slide.save();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Online.until(() -> pages(activity).contains("ApplicationsSlideFragment ( 2 of 2 )"));
    }

    @Test
    public void aSecondStartWhoseSessionEndedLogsTheSameUserInAgain() throws Exception {
        NewHomeActivity first = Online.signIn(Online.newEmail());
        String userId = ParseUser.getCurrentUser().getObjectId();
        String session = ParseUser.getCurrentUser().getSessionToken();
        List<String> slides = slideIds(first);
        // the server ends the session, as when it expires
        HttpURLConnection logout = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/logout").openConnection();
        logout.setRequestMethod("POST");
        logout.setRequestProperty("X-Parse-Application-Id", "testAppId");
        logout.setRequestProperty("X-Parse-Client-Key", "testClientKey");
        logout.setRequestProperty("X-Parse-Session-Token", session);
        assertEquals(200, logout.getResponseCode());

        NewHomeActivity second = HomeScreen.launch();
        Online.until(() -> Online.isOnline(second) && ParseUser.getCurrentUser() != null && !session.equals(ParseUser.getCurrentUser().getSessionToken()));
        assertEquals(userId, ParseUser.getCurrentUser().getObjectId());
        assertEquals(slides, slideIds(second));
    }

    private static void openHomeMenuEntry(NewHomeActivity activity, int entry) throws Exception {
        activity.findViewById(R.id.home_press_btn).performClick();
        HomeScreen.settle();
        HomeMenuFragment.homeMenuFragment.getView().findViewById(entry).performClick();
        HomeScreen.settle();
    }

    /** Picks the remover's row named name with subtitle slideNo, and confirms. */
    private static void remove(NewHomeActivity activity, String name, String slideNo) throws Exception {
        openHomeMenuEntry(activity, R.id.home_menu_remove_slide);
        RecyclerView rows = activity.getSupportFragmentManager().findFragmentById(R.id.wiser_mirror_activity_container).getView().findViewById(R.id.recycleView);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            String text = ((TextView) row.findViewById(R.id.slide_chooser_fav_btn)).getText() + " " + ((TextView) row.findViewById(R.id.slide_sub_title)).getText();
            listed.add(text);
            if (text.equals(name + " " + slideNo)) {
                row.performClick();
                NewHomeActivity.dialog.findViewById(R.id.button_yes).performClick();
                return;
            }
        }
        throw new AssertionError(listed.toString());
    }

    private static void add(NewHomeActivity activity, int choice) throws Exception {
        openHomeMenuEntry(activity, R.id.home_menu_add_slide);
        ((SlideChooserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.wiser_mirror_activity_container))
                .getView().findViewById(choice).performClick();
    }

    @Test
    public void slidesAddedUpToThreeOfATypeAndRemovedDownToOne() throws Exception {
        NewHomeActivity activity = Online.signIn(Online.newEmail());
        String companion = Online.connectedCompanion();
        add(activity, R.id.slide_chooser_fav_btn);
        Online.until(() -> pages(activity).contains("FavoritePeopleSlideFragment ( 2 of 2 )"));
        Online.untilPushed(companion, 2, Online.page(activity, 5).getArguments().getString("parseSlideId"));
        add(activity, R.id.slide_chooser_fav_btn);
        Online.until(() -> pages(activity).contains("FavoritePeopleSlideFragment ( 3 of 3 )"));
        assertEquals(List.of("FavoritePeopleSlideFragment ( 1 of 3 )", "FavoritePeopleSlideFragment ( 2 of 3 )", "FavoritePeopleSlideFragment ( 3 of 3 )",
                "ApplicationsSlideFragment ( 1 of 1 )"), pages(activity).subList(4, 8));
        add(activity, R.id.slide_chooser_fav_btn);
        Online.until(() -> "You cannot have more than 3 People slides.".equals(Online.alertText()));
        add(activity, R.id.slide_chooser_reminder_btn);
        Online.until(() -> pages(activity).contains("ReminderSlideFragment ( 2 of 2 )"));

        // the base slide goes; so does one of two reminder slides, but not the last one
        remove(activity, "People", "( 1 of 3 )");
        Online.until(() -> pages(activity).contains("FavoritePeopleSlideFragment ( 2 of 2 )"));
        assertEquals(2, ParseQuery.getQuery(Slide.class).whereEqualTo("wiser_id", ParseUser.getCurrentUser().getObjectId()).whereEqualTo("slide_type", "1").count());
        remove(activity, "Reminder", "( 2 of 2 )");
        Online.until(() -> pages(activity).contains("ReminderSlideFragment ( 1 of 1 )"));
        remove(activity, "Reminder", "( 1 of 1 )");
        HomeScreen.settle();
        assertEquals(activity.getString(R.string.one_slide_of_each_type), Online.alertText());
        assertTrue(pages(activity).contains("ReminderSlideFragment ( 1 of 1 )"));
    }

    @Test
    public void aSlideDeletedOnTheServerLosesItsPageWhenItReloads() throws Exception {
        NewHomeActivity activity = Online.signIn(Online.newEmail());
        String slideId = Online.page(activity, 4).getArguments().getString("parseSlideId");
        Online.rest("DELETE", "/parse/classes/slide/" + slideId, null);
        activity.sendBroadcast(new Intent("com.valtazo.home.ITEM_UPDATED").putExtra("objectId", slideId));
        Online.until(() -> !slideIds(activity).contains(slideId));
        assertEquals("ApplicationsSlideFragment ( 1 of 1 )", pages(activity).get(4));
    }
}
