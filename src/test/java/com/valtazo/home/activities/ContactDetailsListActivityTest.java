package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsListActivityTest {

    private String[] ids;

    @Before
    public void addContact() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        Contact contact = new Contact();
        contact.setDisplayName("Ada Lovelace");
        contact.setMobileNumber("0501234567");
        ids = AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
    }

    private String nameOnDevice() {
        return ContactUtils.buildContactFromDb(ids[0], ids[1], RuntimeEnvironment.getApplication()).getDisplayName();
    }

    private static AlertDialog askToDelete(ContactDetailsListActivity overview) {
        overview.findViewById(R.id.delete_button).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        return question;
    }

    @Test
    public void deleteAsksThenRemovesTheContactFromTheDeviceAndTheCardCloses() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SingleContactActivity.class)
                .putExtra("android_id", ids[0]).putExtra("lookup_key", ids[1]);
        SingleContactActivity card = Robolectric.buildActivity(SingleContactActivity.class, open).setup().get();
        card.findViewById(R.id.header_btn_right).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(card).getNextStartedActivityForResult();
        ContactDetailsListActivity overview = Robolectric.buildActivity(ContactDetailsListActivity.class, edit.intent).setup().get();

        askToDelete(overview).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("Ada Lovelace", nameOnDevice());
        assertFalse(overview.isFinishing());

        askToDelete(overview).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(nameOnDevice());
        assertTrue(overview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(overview).getResultCode());
        shadowOf(card).receiveResult(edit.intent, shadowOf(overview).getResultCode(), null);
        assertTrue(card.isFinishing());
    }

    @Test
    public void signedInDeleteAlsoRemovesTheServerContact() throws Exception {
        List<ParseUser> user = new ArrayList<>();
        ParseApi.loginWithEmail("contacts" + System.nanoTime() + "@example.com", user::add,
                Robolectric.buildActivity(Activity.class).setup().get());
        ContactDetailsActivityTest.idleUntil(() -> !user.isEmpty());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirstRun", false).commit();
        ParseContact server = new ParseContact();
        server.setWiserId(ParseUser.getCurrentUser().getObjectId());
        server.setName("Ada Lovelace");
        server.setLookUpId(ids[1]);
        server.save();
        SingleContactActivity card = Robolectric.buildActivity(SingleContactActivity.class,
                new Intent().putExtra("android_id", ids[0]).putExtra("lookup_key", ids[1])).setup().get();
        card.findViewById(R.id.header_btn_right).performClick();
        ContactDetailsListActivity overview = Robolectric.buildActivity(ContactDetailsListActivity.class,
                shadowOf(card).getNextStartedActivity()).setup().get();

        askToDelete(overview).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertNull(nameOnDevice());
        ContactDetailsActivityTest.idleUntil(() -> ParseQuery.getQuery(ParseContact.class)
                .whereEqualTo("objectId", server.getObjectId()).count() == 0);
    }
}
