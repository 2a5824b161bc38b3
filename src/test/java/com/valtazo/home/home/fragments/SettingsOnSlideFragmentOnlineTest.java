package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.parse.ParseQuery;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.ParseObjects.UserSetting;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.testutil.Online;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsOnSlideFragmentOnlineTest {

    @After
    public void signOut() throws InterruptedException {
        Online.signOut();
    }

    @Test
    public void aChosenSettingIsKeptOnTheServersSlideAndRemoved() throws Exception {
        NewHomeActivity home = Online.signIn(Online.newEmail());
        SettingsOnSlideFragment slide = (SettingsOnSlideFragment) Online.showPage(home, 6);
        String slideId = slide.getArguments().getString("parseSlideId");

        Online.tile(slide, "Add").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chooser_wifi_btn).performClick();
        Online.untilEquals(List.of("Wifi", "Add"), () -> Online.shown(slide));
        List<UserSetting> onServer = ParseQuery.getQuery(Slide.class).include("user_settings").get(slideId).getList("user_settings");
        assertEquals("Wifi", onServer.get(0).getType());

        slide.getView().findViewById(R.id.edit_button).performClick();
        Online.tile(slide, "Wifi").performClick();
        Online.untilEquals(List.of("Add"), () -> Online.shown(slide));
        assertTrue(ParseQuery.getQuery(Slide.class).get(slideId).getList("user_settings").isEmpty());
        assertEquals(0, ParseQuery.getQuery(UserSetting.class).whereEqualTo("objectId", onServer.get(0).getObjectId()).count());
    }
}
