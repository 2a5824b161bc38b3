package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.home.utilities.YesNoDialog;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsActivityTest {

    private String[] ids;

    @Before
    public void addContact() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Contact contact = new Contact();
        contact.setDisplayName("Ada Lovelace");
        contact.setMobileNumber("0501234567");
        ids = AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
    }

    private Contact onDevice() {
        return ContactUtils.buildContactFromDb(ids[0], ids[1], RuntimeEnvironment.getApplication());
    }

    /** The editor as a row of the contact's overview opens it, for the contact the card loaded. */
    private ContactDetailsActivity editor(int detailState, String typed) {
        CurrentContact.getInstance().setContact(onDevice());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("new_contact", false).putExtra("detail_state", detailState);
        ContactDetailsActivity activity = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.contact_detail_edittext1)).setText(typed);
        activity.findViewById(R.id.header_btn_right).performClick();
        return activity;
    }

    @Test
    public void anEmailEndingConIsOfferedAsComAndSavedSo() throws Exception {
        ContactDetailsActivity activity = editor(ContactDetailsActivity.MODE_EMAIL, "ada@example.con");

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer instanceof YesNoDialog);
        assertTrue(offer.isShowing());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SingleContactActivityTest.waitUntilFinishing(activity);

        assertEquals("ada@example.com", onDevice().getEmail());
    }

    @Test
    public void anEmptyFirstNameIsNamedInADialogAndNothingIsSaved() {
        ContactDetailsActivity activity = editor(ContactDetailsActivity.MODE_NAME, "");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.first_name),
                ((TextView) dialog.findViewById(R.id.dialog_invitation_actions_button_resend)).getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals("Ada Lovelace", onDevice().getDisplayName());
        // the "Saving..." spinner no longer covers the screen
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void signedInAMobileChangedFromATilesCardAlsoReachesTheServerContact() throws Exception {
        List<ParseUser> user = new ArrayList<>();
        String email = "contacts" + System.nanoTime() + "@example.com";
        ParseApi.loginWithEmail(email, user::add, Robolectric.buildActivity(android.app.Activity.class).setup().get());
        idleUntil(() -> !user.isEmpty());
        ParseContact server = new ParseContact();
        server.setWiserId(ParseUser.getCurrentUser().getObjectId());
        server.setName("Ada Lovelace");
        server.setLookUpId(ids[1]);
        ParseApi.setPhoneNumbers(server, "0501234567", "");
        server.save();

        // the card as an online people tile opens it, then edit, the mobile row, a new number
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), SingleContactActivity.class)
                .putExtra("android_id", ids[0]).putExtra("lookup_key", ids[1]).putExtra("parseId", server.getObjectId());
        SingleContactActivity card = Robolectric.buildActivity(SingleContactActivity.class, tile).setup().get();
        card.findViewById(R.id.header_btn_right).performClick();
        ContactDetailsListActivity overview = Robolectric.buildActivity(ContactDetailsListActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();
        overview.findViewById(R.id.contact_mobile_detail).performClick();
        ContactDetailsActivity activity = Robolectric.buildActivity(ContactDetailsActivity.class,
                shadowOf(overview).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.contact_detail_edittext1)).setText("+972529999999");
        activity.findViewById(R.id.header_btn_right).performClick();
        SingleContactActivityTest.waitUntilFinishing(activity);

        assertEquals("+972529999999", onDevice().getMobileNumber());
        idleUntil(() -> ParseQuery.getQuery(ParseContact.class).get(server.getObjectId()).getPhoneNumbers().contains("+972529999999"));
        // read back as the program reads a server contact: the new number is the mobile one, the home one stays empty
        Contact stored = ParseContact.getContactFromParseContact(ParseQuery.getQuery(ParseContact.class).get(server.getObjectId()));
        assertEquals("+972529999999", stored.getMobileNumber());
        assertEquals("", stored.getHomeNumber());
    }

    interface Check {
        boolean done() throws Exception;
    }

    /** Idles the main looper, where Parse answers, until the check holds (at most 30 s). */
    static void idleUntil(Check check) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!check.done()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
