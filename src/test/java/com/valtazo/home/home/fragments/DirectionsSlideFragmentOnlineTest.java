package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.parse.ParseQuery;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Online;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectionsSlideFragmentOnlineTest {

    @After
    public void signOut() throws InterruptedException {
        Online.signOut();
    }

    @Test
    public void aPickedPlaceIsKeptOnTheServerAndCompanionsHearOfEachChange() throws Exception {
        NewHomeActivity home = Online.signIn(Online.newEmail());
        String companion = Online.connectedCompanion();
        DirectionsSlideFragment slide = (DirectionsSlideFragment) Online.showPage(home, 7);
        String slideId = slide.getArguments().getString("parseSlideId");

        Online.tile(slide, "Add").performClick();
        HomeScreen.settle();
        View chooser = home.getSupportFragmentManager().findFragmentById(R.id.wiser_mirror_activity_container).getView();
        chooser.findViewById(R.id.choose_destination_search_on_map).performClick();
        ShadowActivity.IntentForResult picker = Online.startedForResult(home, PlacePicker.ACTION_PICK_PLACE);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, "Town Hall").putExtra(PlacePicker.EXTRA_ADDRESS, "1 Main Street")
                .putExtra(PlacePicker.EXTRA_LATITUDE, 51.5).putExtra(PlacePicker.EXTRA_LONGITUDE, -0.12));
        ((TextView) chooser.findViewById(R.id.choose_destination_wiser_location)).setText("Doctor");
        chooser.findViewById(R.id.choose_destination_create).performClick();
        Online.untilEquals(List.of("Doctor", "Add"), () -> Online.shown(slide));
        Online.untilPushed(companion, 1, slideId);
        Direction onServer = ParseQuery.getQuery(Direction.class).whereEqualTo("slideId", slideId).getFirst();
        assertEquals("1 Main Street", onServer.getAddress());

        slide.getView().findViewById(R.id.edit_button).performClick();
        Online.tile(slide, "Doctor").performClick();
        Online.untilEquals(List.of("Add"), () -> Online.shown(slide));
        Online.untilEquals(2, () -> Online.pushesTo(companion).size());
        assertEquals(0, ParseQuery.getQuery(Direction.class).whereEqualTo("slideId", slideId).count());
    }
}
