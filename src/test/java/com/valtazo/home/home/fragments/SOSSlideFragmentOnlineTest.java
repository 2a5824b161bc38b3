package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;

import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.activities.SOSListActivity;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.Online;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SOSSlideFragmentOnlineTest {

    @After
    public void signOut() throws InterruptedException {
        Online.signOut();
    }

    @Test
    public void aPickedContactTheServerKnowsIsReusedOnTheSlide() throws Exception {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        NewHomeActivity home = Online.signIn(Online.newEmail());
        String[] ann = Online.phoneBookContact("Ann Lee", "0521234567");
        // the phone's contacts are on the server already
        ParseContact known = new ParseContact();
        known.setWiserId(ParseUser.getCurrentUser().getObjectId());
        known.setName("Ann Lee");
        known.setLookUpId(ann[1]);
        known.save();
        SOSSlideFragment slide = (SOSSlideFragment) Online.showPage(home, 8);

        Online.pick(home, slide, SOSListActivity.class, ann);
        Online.untilEquals(List.of("Ann Lee", "Add"), () -> Online.shown(slide));
        Slide onServer = Slide.createWithoutData(Slide.class, slide.getArguments().getString("parseSlideId")).fetch();
        assertEquals(known.getObjectId(), ((ParseContact) onServer.getList("contacts").get(0)).getObjectId());
    }
}
