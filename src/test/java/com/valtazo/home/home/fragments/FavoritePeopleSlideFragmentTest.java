package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.activities.ContactListActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.activities.SingleContactActivity;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.database.PeopleSlidesDataBase;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritePeopleSlideFragmentTest {

    private static final int[] TILES = {R.id.home_item_0, R.id.home_item_1, R.id.home_item_2, R.id.home_item_3,
            R.id.home_item_4, R.id.home_item_5};

    private final Context context = RuntimeEnvironment.getApplication();
    private NewHomeActivity home;

    @Before
    public void phoneBook() {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** A phone-book contact; a null number leaves it without one. */
    private String[] contact(String name, String mobile) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        contact.setMobileNumber(mobile);
        return AndroidContactsConnector.addAndroidContact(context, contact);
    }

    private void onSlide(String[] ids) {
        PeopleSlidesDataBase.insertItem(ContactUtils.buildContactFromDb(ids[0], ids[1], context), context);
    }

    private View openSlide() throws Exception {
        home = HomeScreen.launch();
        ViewPager pager = home.findViewById(R.id.home_pager);
        pager.setCurrentItem(4);
        HomeScreen.settle();
        shadowOf(home).clearNextStartedActivities();
        return ((FavoritePeopleSlideFragment) pager.getAdapter().instantiateItem(pager, 4)).getView();
    }

    private String label(View slide, int tile) {
        return ((TextView) slide.findViewById(tile).findViewById(R.id.mc_nativeAd_mainTV)).getText().toString();
    }

    private List<String> shownTiles(View slide) {
        List<String> shown = new ArrayList<>();
        for (int tile : TILES) {
            if (slide.findViewById(tile).getVisibility() == View.VISIBLE) {
                shown.add(label(slide, tile));
            }
        }
        return shown;
    }

    /** Starts the picker the "+" tile asked for, as Android would, with its rows laid out. */
    private ContactListActivity picker(ShadowActivity.IntentForResult pick) throws Exception {
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class, pick.intent).setup().get();
        HomeScreen.settle();
        RecyclerView list = picker.findViewById(R.id.contact_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return picker;
    }

    private List<String> offered(ContactListActivity picker) {
        RecyclerView list = picker.findViewById(R.id.contact_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.contact_row_name);
            if (name != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    @Test
    public void plusPicksAContactWhoseTileOpensTheContactCard() throws Exception {
        String[] ann = contact("Ann Lee", "0521234567");
        View slide = openSlide();
        assertEquals(View.VISIBLE, slide.findViewById(R.id.tip_text).getVisibility());
        assertEquals(Arrays.asList("Add"), shownTiles(slide));

        slide.findViewById(R.id.home_item_0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        ContactListActivity picker = picker(pick);
        RecyclerView list = picker.findViewById(R.id.contact_list);
        list.getChildAt(1).findViewById(R.id.rlContactRow).performClick();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        HomeScreen.settle();

        assertEquals(Arrays.asList("Ann Lee", "Add"), shownTiles(slide));
        assertEquals(View.GONE, slide.findViewById(R.id.tip_text).getVisibility());
        slide.findViewById(R.id.home_item_0).performClick();
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(SingleContactActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(ann[1], card.getStringExtra("lookup_key"));
        assertEquals(ann[0], card.getStringExtra("android_id"));
    }

    @Test
    public void thePickerOffersOnlyContactsWithANumberNotYetOnTheSlide() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        contact("Bob Cohen", "0527654321");
        contact("Carl Levi", null);
        View slide = openSlide();

        slide.findViewById(R.id.home_item_1).performClick();
        ContactListActivity picker = picker(shadowOf(home).getNextStartedActivityForResult());

        assertEquals(Arrays.asList("Bob Cohen"), offered(picker));
    }

    @Test
    public void twoPeopleAreListedAndEditModeRemovesTheTappedOne() throws Exception {
        onSlide(contact("Ann Lee", "0521234567"));
        onSlide(contact("Bob Cohen", "0527654321"));
        View slide = openSlide();
        assertEquals(Arrays.asList("Ann Lee", "Bob Cohen", "Add"), shownTiles(slide));

        slide.findViewById(R.id.edit_button).performClick();
        slide.findViewById(R.id.home_item_0).performClick();
        HomeScreen.settle();

        assertEquals(Arrays.asList("Bob Cohen"), shownTiles(slide));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void unsubscribedWithFivePeoplePlusShowsTheUpsellOnce() throws Exception {
        for (String name : new String[]{"Ann", "Bob", "Carl", "Dina", "Eli"}) {
            onSlide(contact(name, "052000000" + name.length()));
        }
        View slide = openSlide();

        slide.findViewById(R.id.home_item_5).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.sorry_people_slide),
                ((TextView) upsell.findViewById(R.id.tvReminderTitle)).getText().toString());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // the dialog clears people_alert: the next tap opens the picker
        slide.findViewById(R.id.home_item_5).performClick();
        assertEquals(ContactListActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
