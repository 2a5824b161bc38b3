package com.valtazo.home.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.os.Looper;
import android.provider.ContactsContract;

import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * The launcher keeps the phone's contacts on the server: NewHomeActivity's
 * ContactChangeObserver, ContactChangeSynchronizer and UpdateContactsInServer against the Parse
 * server. The 15 s rule reads System.currentTimeMillis: with this package instrumented it reads
 * Robolectric's clock, which the tests move on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.valtazo.home.receivers")
public class UpdateContactsInServerTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        // the synchronizer is one per process: its last run (in an earlier test) is more than 15 s ago
        ShadowSystemClock.advanceBy(Duration.ofMillis(ContactChangeObserver.getInstance().lastTimeofUpdate + 15001));
    }

    /** Logs in through ParseApi as the program's sign-in does. */
    private static String logIn() {
        List<ParseUser> users = new ArrayList<>();
        ParseApi.loginWithEmail("contacts" + System.nanoTime() + "@example.com", users::add,
                Robolectric.buildActivity(Activity.class).setup().get());
        idleUntil(() -> !users.isEmpty());
        return users.get(0).getObjectId();
    }

    /** Idles the main looper (where Parse answers) without moving the clock, at most 30 s. */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The user's contacts on the server by name. */
    private static Map<String, ParseContact> server(String userId) {
        List<List<ParseContact>> answers = new ArrayList<>();
        ParseApi.getAllWiserContacts(userId, answers::add);
        idleUntil(() -> !answers.isEmpty());
        Map<String, ParseContact> byName = new TreeMap<>();
        for (ParseContact contact : answers.get(0)) {
            byName.put(contact.getName(), contact);
        }
        return byName;
    }

    private String[] addToPhone(String name, String mobile, String home, String email) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        contact.setMobileNumber(mobile);
        contact.setHomeNubmer(home);
        contact.setEmail(email);
        return AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
    }

    /** The contacts provider tells its observers of every change. */
    private void contactsChanged() {
        resolver.notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    private static int runsStarted() {
        int runs = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("contactChangeTest")) {
            runs += item.msg.equals("UpdateContactsInServer") ? 1 : 0;
        }
        return runs;
    }

    @Test
    public void signedInAChangeOfThePhonesContactsPutsThoseWithANumberOnTheServer() throws Exception {
        String userId = logIn();
        String[] ann = addToPhone("Ann Lee", "0521234567", "031234567", "ann@example.org");
        addToPhone("Bob Ray", "0547654321", null, null);
        addToPhone("Cy Noe", null, null, "cy@example.org");
        HomeScreen.launch();

        contactsChanged();
        idleUntil(() -> server(userId).size() == 2);

        assertEquals(Set.of("Ann Lee", "Bob Ray"), server(userId).keySet());
        ParseContact first = server(userId).get("Ann Lee");
        assertEquals(ann[1], first.getLookUpId());
        assertEquals(ann[0], first.getmAndroidId());
        assertEquals(List.of("031234567", "0521234567"), first.getPhoneNumbers());
        assertEquals("ann@example.org", first.getEmail());
    }

    @Test
    public void aSecondChangeWithin15sStartsNoRunAndTheNextRunUpdatesTheChangedAndRemovesTheDeleted() throws Exception {
        String userId = logIn();
        String[] ann = addToPhone("Ann Lee", "0521234567", null, null);
        String[] bob = addToPhone("Bob Ray", "0547654321", null, null);
        HomeScreen.launch();
        contactsChanged();
        idleUntil(() -> server(userId).size() == 2);

        // on the phone: Ann has a new mobile number, Bob is deleted
        ContentValues mobile = new ContentValues();
        mobile.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "0529999999");
        resolver.update(ContactsContract.Data.CONTENT_URI, mobile, ContactsContract.Data.CONTACT_ID + " = ? AND "
                + ContactsContract.Data.MIMETYPE + " = ?", new String[]{ann[0], ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE});
        resolver.delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.parseLong(bob[0])), null, null);
        contactsChanged();
        assertEquals(1, runsStarted());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        contactsChanged();
        assertEquals(2, runsStarted());
        idleUntil(() -> server(userId).keySet().equals(Set.of("Ann Lee"))
                && server(userId).get("Ann Lee").getPhoneNumbers().get(1).equals("0529999999"));
    }

    @Test
    public void nobodySignedInNothingIsSent() throws Exception {
        addToPhone("Ann Lee", "0521234567", null, null);
        HomeScreen.launch();

        contactsChanged();

        // past the 15 s check, stopped for want of a user
        assertTrue(ShadowLog.getLogsForTag("contactChangeTest").stream().anyMatch(item -> item.msg.startsWith("difference")));
        assertEquals(0, runsStarted());
    }
}
