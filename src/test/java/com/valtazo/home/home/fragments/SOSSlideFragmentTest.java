package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.vending.billing.InAppBilling;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.activities.SOSListActivity;
import com.valtazo.home.activities.SingleContactActivity;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.database.SOSSlidesDataBase;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeCallLogProvider;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SOSSlideFragmentTest {

    private static final int[] TILES = {R.id.sos_item_0, R.id.sos_item_1, R.id.sos_item_2, R.id.sos_item_3};

    private final Context context = RuntimeEnvironment.getApplication();
    private NewHomeActivity home;
    private View slide;

    @Before
    public void phone() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(FakeCallLogProvider.class, CallLog.AUTHORITY);
        // the pulsator's animation runs on the test's clock, as on a phone, instead of moving it on
        ShadowChoreographer.setPaused(true);
        // Android's SmsManager is one for the JVM: forget what an earlier test sent
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // Robolectric's SmsManager records what is sent but splits the text through the phone's SMS
        // service, which it lacks: a service answering with subscription 1 and no IMS
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ISms.class}, (proxy, method, args) -> {
                    if (method.getName().equals("asBinder")) {
                        Binder binder = new Binder();
                        binder.attachInterface((IInterface) proxy, ISms.class.getName());
                        return binder;
                    }
                    return method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null;
                }));
    }

    @After
    public void unpaid() {
        InAppBilling.setPaidForTest(false);
    }

    /** A phone-book contact; a null number leaves it without one. */
    private String[] contact(String name, String mobile) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        contact.setMobileNumber(mobile);
        return AndroidContactsConnector.addAndroidContact(context, contact);
    }

    private void onSlide(String[] ids) {
        SOSSlidesDataBase.insertItem(ContactUtils.buildContactFromDb(ids[0], ids[1], context), context);
    }

    private void lastFixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private void openSlide() throws Exception {
        home = HomeScreen.launch();
        ViewPager pager = home.findViewById(R.id.home_pager);
        pager.setCurrentItem(8);
        HomeScreen.settle();
        shadowOf(home).clearNextStartedActivities();
        slide = ((SOSSlideFragment) pager.getAdapter().instantiateItem(pager, 8)).getView();
    }

    private List<String> shownTiles() {
        List<String> shown = new ArrayList<>();
        for (int tile : TILES) {
            if (slide.findViewById(tile).getVisibility() == View.VISIBLE) {
                shown.add(((TextView) slide.findViewById(tile).findViewById(R.id.mc_nativeAd_mainTV)).getText().toString());
            }
        }
        return shown;
    }

    /** Starts the picker the "+" tile asked for, as Android would, with its rows laid out. */
    private RecyclerView picker(ShadowActivity.IntentForResult pick) throws Exception {
        SOSListActivity picker = Robolectric.buildActivity(SOSListActivity.class, pick.intent).setup().get();
        HomeScreen.settle();
        RecyclerView list = picker.findViewById(R.id.contact_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private PulsatorLayout pulsator() {
        return slide.findViewById(R.id.pulsator);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action) {
        long now = SystemClock.uptimeMillis();
        slide.findViewById(R.id.btnSOSCall).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    private ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** The number of the next call the program placed, null when none. */
    private String nextCall() {
        Intent intent = shadowOf(home).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getData().getSchemeSpecificPart();
    }

    /** The phone as Android has it: the call goes off hook, ends and is logged as outgoing. */
    private void callEnds(String number, int seconds) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
        call.put(CallLog.Calls.DURATION, seconds);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void plusPicksAnSosContactWhoseTileOpensTheContactCard() throws Exception {
        String[] ann = contact("Ann Lee", "0521234567");
        openSlide();
        assertEquals(View.VISIBLE, slide.findViewById(R.id.tip_text1).getVisibility());
        assertEquals(View.GONE, slide.findViewById(R.id.pulsator).getVisibility());
        assertEquals(Arrays.asList("Add"), shownTiles());

        slide.findViewById(R.id.sos_item_0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        RecyclerView list = picker(pick);
        list.getChildAt(1).findViewById(R.id.rlContactRow).performClick();
        Activity picker = (Activity) list.getContext();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        HomeScreen.settle();

        assertEquals(Arrays.asList("Ann", "Add"), shownTiles());
        assertEquals(View.VISIBLE, slide.findViewById(R.id.pulsator).getVisibility());
        assertEquals(View.GONE, slide.findViewById(R.id.tip_text1).getVisibility());
        slide.findViewById(R.id.sos_item_0).performClick();
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleContactActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(ann[1], card.getStringExtra("lookup_key"));
    }

    @Test
    public void thePickerOffersOnlyContactsWithANumberNotYetOnTheSlide() throws Exception {
        InAppBilling.setPaidForTest(true);
        onSlide(contact("Ann Lee", "0521234567"));
        contact("Bob Cohen", "0527654321");
        contact("Carl Levi", null);
        openSlide();

        slide.findViewById(R.id.sos_item_1).performClick();
        RecyclerView list = picker(shadowOf(home).getNextStartedActivityForResult());

        List<String> offered = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.contact_row_name);
            if (name != null) {
                offered.add(((TextView) name).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Bob Cohen"), offered);
    }

    @Test
    public void twoSosContactsAreListedAndEditModeRemovesTheTappedOne() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        onSlide(contact("Bob Cohen", "0527654321"));
        openSlide();
        assertEquals(Arrays.asList("Ann", "Bob", "Add"), shownTiles());

        slide.findViewById(R.id.edit_button).performClick();
        slide.findViewById(R.id.sos_item_0).performClick();
        HomeScreen.settle();

        assertEquals(Arrays.asList("Bob"), shownTiles());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void holdingSosThreeSecondsTextsTheMapLinkThenCallsOnTheSpeaker() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        lastFixAt(32.1, 34.8);
        openSlide();

        touch(MotionEvent.ACTION_DOWN);
        idle(2900);
        assertTrue(pulsator().isStarted());
        assertNull(lastSms());
        idle(100);

        assertEquals("0521234567", lastSms().getDestinationAddress());
        assertEquals(context.getString(R.string.alert_message) + " http://maps.google.com/?q=32.1,34.8",
                String.join("", lastSms().getParts()));
        idle(1500);
        assertEquals("0521234567", nextCall());
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
    }

    @Test
    public void releasingBeforeThreeSecondsSendsNothing() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        lastFixAt(32.1, 34.8);
        openSlide();

        touch(MotionEvent.ACTION_DOWN);
        idle(2900);
        touch(MotionEvent.ACTION_UP);
        idle(5000);

        assertFalse(pulsator().isStarted());
        assertNull(lastSms());
        assertNull(nextCall());
    }

    @Test
    public void withNoLocationYetNoTextGoesButTheContactIsCalled() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        openSlide();

        touch(MotionEvent.ACTION_DOWN);
        idle(4500);

        assertNull(lastSms());
        assertEquals("0521234567", nextCall());
    }

    @Test
    public void anUnansweredCallMovesOnToTheSecondContact() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        onSlide(contact("Bob Cohen", "0527654321"));
        lastFixAt(32.1, 34.8);
        openSlide();

        touch(MotionEvent.ACTION_DOWN);
        idle(4500);
        assertEquals("0527654321", lastSms().getDestinationAddress());
        assertEquals("0521234567", nextCall());
        callEnds("0521234567", 0);
        idle(1500);

        assertEquals("0527654321", nextCall());
        idle(25000);
        assertNull(nextCall());
    }

    @Test
    public void anAnsweredCallEndsTheRound() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        onSlide(contact("Bob Cohen", "0527654321"));
        lastFixAt(32.1, 34.8);
        openSlide();

        touch(MotionEvent.ACTION_DOWN);
        idle(4500);
        assertEquals("0521234567", nextCall());
        callEnds("0521234567", 42);
        idle(25000);

        assertNull(nextCall());
    }
}
