package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;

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
    public void theKeypadDialsTheNumberTyped() {
        DialerActivity activity = Robolectric.buildActivity(DialerActivity.class).setup().get();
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
