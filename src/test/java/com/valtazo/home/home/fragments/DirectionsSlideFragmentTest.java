package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.database.DirectionSlideDataBase;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DirectionsSlideFragmentTest {

    /** The directions slide (page 7 of the local pager). */
    private static View slide(NewHomeActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        pager.setCurrentItem(7);
        HomeScreen.settle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(7).getView();
    }

    /** The place picker answers with a place, as the stand-in's result intent carries it. */
    private static void pick(NewHomeActivity activity, String address) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_NAME, "Town Hall").putExtra(PlacePicker.EXTRA_ADDRESS, address)
                .putExtra(PlacePicker.EXTRA_LATITUDE, 51.5).putExtra(PlacePicker.EXTRA_LONGITUDE, -0.12));
    }

    private static String alertText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_actions_button_resend)).getText().toString();
    }

    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void pickedPlaceIsStoredShownNavigatedToAndRemoved() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        View slide = slide(activity);
        slide.findViewById(R.id.home_item_0).performClick();
        HomeScreen.settle();
        View chooser = activity.getSupportFragmentManager().findFragmentById(R.id.wiser_mirror_activity_container).getView();
        chooser.findViewById(R.id.choose_destination_search_on_map).performClick();
        pick(activity, "1 Main Street");
        assertEquals("1 Main Street", ((TextView) chooser.findViewById(R.id.destination_manual_destination)).getText().toString());
        ((TextView) chooser.findViewById(R.id.choose_destination_wiser_location)).setText("Doctor");
        chooser.findViewById(R.id.choose_destination_create).performClick();
        HomeScreen.settle();
        TextView label = slide.findViewById(R.id.home_item_0).findViewById(R.id.mc_nativeAd_mainTV);
        assertEquals("Doctor", label.getText().toString());

        // a tile starts navigation to its address; without a navigation app, the store page opens
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.waze")), app("com.android.vending"));
        slide.findViewById(R.id.home_item_0).performClick();
        assertEquals("market://details?id=com.waze", shadowOf(activity).getNextStartedActivity().getDataString());
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=1 Main Street"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(navigation, app("com.google.android.apps.maps"));
        slide.findViewById(R.id.home_item_0).performClick();
        assertEquals(navigation.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // edit mode removes it
        slide.findViewById(R.id.edit_button).performClick();
        slide.findViewById(R.id.home_item_0).performClick();
        HomeScreen.settle();
        assertEquals(activity.getString(R.string.add), label.getText().toString());
    }

    @Test
    public void createWithoutAPlaceOrATitleIsRefused() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        slide(activity).findViewById(R.id.home_item_0).performClick();
        HomeScreen.settle();
        View chooser = activity.getSupportFragmentManager().findFragmentById(R.id.wiser_mirror_activity_container).getView();
        chooser.findViewById(R.id.choose_destination_create).performClick();
        assertEquals(activity.getString(R.string.pick_a_location), alertText());

        chooser.findViewById(R.id.choose_destination_search_on_map).performClick();
        pick(activity, "1 Main Street");
        chooser.findViewById(R.id.choose_destination_create).performClick();
        assertEquals(activity.getString(R.string.enter_a_destination), alertText());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.wiser_mirror_activity_container) instanceof ChooseDestinationFragment);
    }

    @Test
    public void aSecondDirectionNeedsASubscription() throws Exception {
        Direction stored = new Direction();
        stored.setName("Doctor");
        stored.setAddress("1 Main Street");
        stored.setLat(51.5);
        stored.setLon(-0.12);
        DirectionSlideDataBase.insertItem(stored, "0", RuntimeEnvironment.getApplication());
        NewHomeActivity activity = HomeScreen.launch();
        slide(activity).findViewById(R.id.home_item_1).performClick();
        HomeScreen.settle();
        assertEquals(activity.getString(R.string.direction_add_wiser_plus_desc),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvReminderTitle)).getText().toString());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.wiser_mirror_activity_container));
    }
}
