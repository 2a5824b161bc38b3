package com.valtazo.home.people.utilities;

import android.content.Context;
import android.provider.ContactsContract;

import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.testutil.FakeContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AndroidContactsConnectorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    private String[] addAnn(String homeNumber) {
        Contact contact = new Contact();
        contact.setFirstName("Ann");
        contact.setFamilyName("Lee");
        contact.setDisplayName("Ann Lee");
        contact.setMobileNumber("0521234567");
        contact.setHomeNubmer(homeNumber);
        contact.setEmail("ann@example.org");
        return AndroidContactsConnector.addAndroidContact(context, contact);
    }

    @Test
    public void addedContactReadsBackThenMobileChangesThenItIsGone() {
        String[] ids = addAnn("031234567");
        Contact read = ContactUtils.buildContactFromDb(ids[0], ids[1], context);
        assertEquals("Ann Lee", read.getDisplayName());
        assertEquals("Ann", read.getFirstName());
        assertEquals("0521234567", read.getMobileNumber());
        assertEquals("031234567", read.getHomeNumber());
        assertEquals("ann@example.org", read.getEmail());

        read.setMobileNumber("0529999999");
        AndroidContactsConnector.updateContactMobile(context, read);
        Contact updated = ContactUtils.buildContactFromDb(ids[0], ids[1], context);
        assertEquals("0529999999", updated.getMobileNumber());
        assertEquals("031234567", updated.getHomeNumber());

        AndroidContactsConnector.deleteAndroidContact(context, updated);
        assertNull(ContactUtils.buildContactFromDb(ids[0], ids[1], context).getDisplayName());
    }

    @Test
    public void aNumberTheContactLacksIsAdded() {
        String[] ids = addAnn(null);
        Contact contact = ContactUtils.buildContactFromDb(ids[0], ids[1], context);
        assertNull(contact.getHomeNumber());

        contact.setHomeNubmer("031112222");
        AndroidContactsConnector.updateContactHome(context, contact);

        Contact read = ContactUtils.buildContactFromDb(ids[0], ids[1], context);
        assertEquals("031112222", read.getHomeNumber());
        assertEquals("0521234567", read.getMobileNumber());
    }
}
