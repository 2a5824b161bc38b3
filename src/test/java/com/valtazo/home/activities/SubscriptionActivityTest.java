package com.valtazo.home.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.ParseTools.ParseObjects.UserSetting;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.home.database.DBHelper;
import com.valtazo.home.home.database.DirectionSlideDataBase;
import com.valtazo.home.home.database.PeopleSlidesDataBase;
import com.valtazo.home.home.database.ReminderSildesDataBase;
import com.valtazo.home.home.database.SOSSlidesDataBase;
import com.valtazo.home.home.database.SettingsOnSlidesDataBase;
import com.valtazo.home.home.fragments.ApplicationsSlideFragment;
import com.valtazo.home.home.fragments.DirectionsSlideFragment;
import com.valtazo.home.home.fragments.FavoritePeopleSlideFragment;
import com.valtazo.home.home.fragments.ReminderSlideFragment;
import com.valtazo.home.home.fragments.SOSSlideFragment;
import com.valtazo.home.home.fragments.SettingsOnSlideFragment;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.util.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private static final int[] TILES = {R.id.home_item_0, R.id.home_item_1, R.id.home_item_2,
            R.id.home_item_3, R.id.home_item_4, R.id.home_item_5,
            R.id.sos_item_0, R.id.sos_item_1, R.id.sos_item_2, R.id.sos_item_3};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void emptySlides() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        DBHelper.createDirectionTable(app);
        DBHelper.createSettingsTable(app);
    }

    @After
    public void unpaid() {
        InAppBilling.setPaidForTest(false);
    }

    private Contact person(String name) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        contact.setMobileNumber("050" + Math.abs(name.hashCode()));
        String[] ids = AndroidContactsConnector.addAndroidContact(app, contact);
        contact.setAndroidID(ids[0]);
        contact.setLookupKey(ids[1]);
        return contact;
    }

    /** The slides as an earlier session left them: people, apps and settings hold a number, the rest one each. */
    private void stored(int people, int appsAndSettings, boolean onePerOneItemSlide) {
        for (int i = 0; i < people; i++) {
            PeopleSlidesDataBase.insertItem(person("Person " + i), app);
        }
        String[] types = {"Wifi", "Bluetooth", "Location", "Sounds", "Date & Time"};
        for (int i = 0; i < appsAndSettings; i++) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = "com.example.app" + i;
            shadowOf(app.getPackageManager()).installPackage(installed);
            App stored = new App();
            stored.setPackageName(installed.packageName);
            stored.setLabel("App " + i);
            stored.setClassName(installed.packageName + ".Main");
            ApplicationSlideManager.insertItem(stored, "0", app);
            UserSetting setting = new UserSetting();
            setting.setType(types[i]);
            SettingsOnSlidesDataBase.insertItem(setting, "0", app);
        }
        if (onePerOneItemSlide) {
            Direction direction = new Direction();
            direction.setName("Home");
            direction.setAddress("1 Main Street");
            direction.setLat(32.08);
            direction.setLon(34.78);
            DirectionSlideDataBase.insertItem(direction, "0", app);
            SOSSlidesDataBase.insertItem(person("Doctor"), app);
            Reminder reminder = new Reminder();
            reminder.setReminderTitle("Pills");
            reminder.setDate("01/01/2030");
            reminder.setNote("");
            reminder.setTime("09:00 AM");
            reminder.setRepeat(0);
            ReminderSildesDataBase.insertItem(reminder, "0", app);
        }
    }

    private static View slide(NewHomeActivity home, Class<? extends Fragment> type) {
        ViewPager pager = home.findViewById(R.id.home_pager);
        for (int i = 0; ; i++) {
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
    }

    /** Taps the slide's "+" tile. */
    private void add(NewHomeActivity home, Class<? extends Fragment> type) throws Exception {
        View slide = slide(home, type);
        for (int tile : TILES) {
            View view = slide.findViewById(tile);
            if (view.isShown() && view.getTag() == null) {
                view.performClick();
                HomeScreen.settle();
                return;
            }
        }
        throw new AssertionError("no + tile on " + type.getSimpleName());
    }

    /** The subscription offer on screen, if any. */
    private static Dialog upsell() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnSubscribe) != null ? dialog : null;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvReminderTitle)).getText().toString();
    }

    private static String sosTip(NewHomeActivity home) {
        return ((TextView) slide(home, SOSSlideFragment.class).findViewById(R.id.tip_text1)).getText().toString();
    }

    @Test
    public void aFullPeopleSlideOffersTheSubscriptionWhosePurchaseLeavesTheAppUnsubscribed() throws Exception {
        stored(5, 0, false);
        NewHomeActivity home = HomeScreen.launch();

        add(home, FavoritePeopleSlideFragment.class);
        Dialog offer = upsell();
        assertEquals(app.getString(R.string.sorry_people_slide), title(offer));
        shadowOf(home).clearNextStartedActivities();
        offer.findViewById(R.id.btnSubscribe).performClick();

        assertFalse(offer.isShowing());
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());
        SubscriptionActivity subscription = Robolectric.buildActivity(SubscriptionActivity.class, started).setup().get();
        subscription.findViewById(R.id.btnSubscribe).performClick();
        assertFalse(new TinyDB(app).getBoolean("is_subscribed"));
        assertFalse(subscription.isFinishing());
    }

    @Test
    public void directionsSosAndRemindersOfferTheSubscriptionAtOneItemAndCancelClosesTheOffer() throws Exception {
        stored(0, 0, true);
        NewHomeActivity home = HomeScreen.launch();

        add(home, DirectionsSlideFragment.class);
        Dialog offer = upsell();
        assertEquals(app.getString(R.string.direction_add_wiser_plus_desc), title(offer));
        offer.findViewById(R.id.btnCancel).performClick();
        assertFalse(offer.isShowing());

        add(home, SOSSlideFragment.class);
        assertEquals(app.getString(R.string.sos_wiser_plus_desc), title(upsell()));
        upsell().findViewById(R.id.btnCancel).performClick();

        add(home, ReminderSlideFragment.class);
        assertEquals(app.getString(R.string.reminder_wiser_plus_desc), title(upsell()));
        upsell().findViewById(R.id.btnCancel).performClick();
        assertNull(upsell());
    }

    @Test
    public void belowTheLimitsPlusOpensTheChoosersAndTheSosTipIsTheFreeOne() throws Exception {
        stored(4, 0, false);
        NewHomeActivity home = HomeScreen.launch();
        assertEquals(app.getString(R.string.sos_text_1), sosTip(home));

        shadowOf(home).clearNextStartedActivities();
        add(home, FavoritePeopleSlideFragment.class);
        assertNull(upsell());
        assertEquals(ContactListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        add(home, DirectionsSlideFragment.class);
        assertNull(upsell());
        add(home, SOSSlideFragment.class);
        assertNull(upsell());
        add(home, ReminderSlideFragment.class);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.etTitle));
    }

    @Test
    public void aPaidAnswerLiftsEveryLimitAndShowsTheSubscribedSosTip() throws Exception {
        InAppBilling.setPaidForTest(true);
        stored(5, 5, true);
        // NewHomeActivity.onResume asks billing (initInApp)
        NewHomeActivity home = HomeScreen.launch();
        assertTrue(new TinyDB(app).getBoolean("is_subscribed"));
        assertEquals(app.getString(R.string.sos_text_1_1), sosTip(home));

        for (Class<? extends Fragment> type : Arrays.asList(FavoritePeopleSlideFragment.class,
                ApplicationsSlideFragment.class, SettingsOnSlideFragment.class, DirectionsSlideFragment.class,
                SOSSlideFragment.class, ReminderSlideFragment.class)) {
            add(home, type);
            assertNull(type.getSimpleName(), upsell());
        }
    }

    @Test
    public void subscribeGoesThroughBillingWhichLeavesTheAppUnsubscribed() {
        new TinyDB(app).putBoolean("is_subscribed", true);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals(app.getString(R.string.subscription_title), ((TextView) activity.findViewById(R.id.subscription_title)).getText().toString());

        activity.findViewById(R.id.btnSubscribe).performClick();

        assertFalse(new TinyDB(app).getBoolean("is_subscribed"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidAnswerSubscribesAndCloses() {
        InAppBilling.setPaidForTest(true);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();

        activity.findViewById(R.id.btnSubscribe).performClick();

        assertTrue(new TinyDB(app).getBoolean("is_subscribed"));
        assertTrue(activity.isFinishing());
    }
}
