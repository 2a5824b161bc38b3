package com.valtazo.home.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialerActivityTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theDialerTileOpensAKeypadThatDialsTheNumberTyped() throws Exception {
        NewHomeActivity home = HomeScreen.launch();
        ViewPager pager = home.findViewById(R.id.home_pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.home_item_1).performClick();
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.numpad1).performClick();
        activity.findViewById(R.id.numpad2).performClick();
        activity.findViewById(R.id.numpad3).performClick();
        activity.findViewById(R.id.dialer_delete_btn).performClick();
        assertEquals("12", ((TextView) activity.findViewById(R.id.dialer_phone_number)).getText().toString());

        activity.findViewById(R.id.dialer_call_btn).performClick();

        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:12", call.getDataString());
    }

    @Test
    public void anEmptyNumberPlacesNoCall() {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
        activity.findViewById(R.id.dialer_call_btn).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void incomingOutgoingAndMissedCallsEachShowTheirDirection() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Contact contact = new Contact();
        contact.setDisplayName("Ada Lovelace");
        contact.setMobileNumber("0501234567");
        AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
        RoboCursor log = new RoboCursor();
        log.setColumnNames(Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE));
        log.setResults(new Object[][]{
                {"0501234567", CallLog.Calls.INCOMING_TYPE, 3000L},
                {"0529876543", CallLog.Calls.OUTGOING_TYPE, 2000L},
                {"0531111111", CallLog.Calls.MISSED_TYPE, 1000L}});
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class);
        shadowOf(dialer.get().getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, log);
        DialerActivity activity = dialer.setup().get();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.dialer_call_history).getView();

        // the call log asked newest first
        assertEquals(CallLog.Calls.DATE + " DESC", log.sortOrder);
        String[][] shown = new String[3][];
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView number = row.findViewById(R.id.call_row_phone_number);
            shown[i] = new String[]{text(row, R.id.call_row_display_name), number.getVisibility() == View.VISIBLE ? number.getText().toString() : "",
                    text(row, R.id.call_row_direction), text(row, R.id.call_row_time),
                    activity.getResources().getResourceEntryName(shadowOf(((ImageView) row.findViewById(R.id.call_row_type_icon)).getDrawable()).getCreatedFromResId())};
        }
        assertArrayEquals(new String[]{"Ada Lovelace", "0501234567", "Incoming call", time(activity, 3000L), "incoming_call_icon"}, shown[0]);
        assertArrayEquals(new String[]{"0529876543", "", "Outgoing call", time(activity, 2000L), "ougoing_call_icon"}, shown[1]);
        assertArrayEquals(new String[]{"0531111111", "", "Missed call", time(activity, 1000L), "missed_call_icon"}, shown[2]);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String time(DialerActivity activity, long when) {
        return DateUtils.formatDateTime(activity, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    @Test
    public void aCallLogRowCallsANumberOrOpensTheKnownContact() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Contact contact = new Contact();
        contact.setDisplayName("Ada Lovelace");
        contact.setMobileNumber("0501234567");
        String[] ids = AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
        RoboCursor log = new RoboCursor();
        log.setColumnNames(Arrays.asList(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE));
        log.setResults(new Object[][]{
                {"0501234567", CallLog.Calls.INCOMING_TYPE, 2000L},
                {"0529876543", CallLog.Calls.OUTGOING_TYPE, 1000L}});
        ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class);
        shadowOf(dialer.get().getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, log);
        DialerActivity activity = dialer.setup().get();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.dialer_call_history).getView();

        list.performItemClick(null, 1, 1);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0529876543", call.getDataString());

        list.performItemClick(null, 0, 0);
        Intent card = nextStarted();
        assertEquals(SingleContactActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(ids[0], card.getStringExtra("android_id"));
        assertEquals(ids[1], card.getStringExtra("lookup_key"));
    }
}
