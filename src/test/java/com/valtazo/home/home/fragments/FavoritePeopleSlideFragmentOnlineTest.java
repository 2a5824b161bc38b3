package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.R;
import com.valtazo.home.activities.ContactListActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.Online;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritePeopleSlideFragmentOnlineTest {

    @After
    public void signOut() throws InterruptedException {
        Online.signOut();
    }

    @Before
    public void phoneBook() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void aPickedContactIsKeptOnTheServerOnceAndCompanionsHearOfEachChange() throws Exception {
        NewHomeActivity home = Online.signIn(Online.newEmail());
        String companion = Online.connectedCompanion();
        String[] ann = Online.phoneBookContact("Ann Lee", "0521234567");
        FavoritePeopleSlideFragment slide = (FavoritePeopleSlideFragment) Online.showPage(home, 4);
        String slideId = slide.getArguments().getString("parseSlideId");

        Online.pick(home, slide, ContactListActivity.class, ann);
        Online.untilEquals(List.of("Ann Lee", "Add"), () -> Online.shown(slide));
        Online.untilPushed(companion, 1, slideId);

        Online.pick(home, slide, ContactListActivity.class, ann);
        Online.until(() -> home.getString(R.string.this_contact_already_exists_in_this_slide).equals(Online.alertText()));

        slide.getView().findViewById(R.id.edit_button).performClick();
        Online.tile(slide, "Ann Lee").performClick();
        Online.untilEquals(List.of("Add"), () -> Online.shown(slide));
        assertEquals(2, Online.pushesTo(companion).size());
    }

    @Test
    public void aContactAnotherDevicePutsOnTheSlideShowsAfterItemUpdatedAndJoinsThePhoneBook() throws Exception {
        NewHomeActivity home = Online.signIn(Online.newEmail());
        FavoritePeopleSlideFragment slide = (FavoritePeopleSlideFragment) Online.showPage(home, 4);
        String slideId = slide.getArguments().getString("parseSlideId");
        ParseContact bob = new ParseContact();
        bob.setName("Bob Stone");
        ParseApi.setPhoneNumbers(bob, "0529876543", null);
        bob.save();
        List<String> answers = new ArrayList<>();
        ParseApi.addContactToSlide(bob, slideId, answers::add);
        Online.untilEquals(List.of("success"), () -> answers);

        home.sendBroadcast(new Intent("com.valtazo.home.ITEM_UPDATED").putExtra("objectId", slideId));
        Online.untilEquals(List.of("Bob Stone", "Add"), () -> Online.shown(slide));
        try (Cursor people = home.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[]{"Bob Stone"}, null)) {
            assertEquals(1, people.getCount());
        }
    }
}
