package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.home.fragments.ApplicationsSlideFragment;
import com.valtazo.home.home.fragments.ClockDateFragment;
import com.valtazo.home.home.fragments.DirectionsSlideFragment;
import com.valtazo.home.home.fragments.FavoritePeopleSlideFragment;
import com.valtazo.home.home.fragments.HelpFragment;
import com.valtazo.home.home.fragments.HomeMenuFragment;
import com.valtazo.home.home.fragments.HomeSlideFragmentNew;
import com.valtazo.home.home.fragments.NotificationSlideFragment;
import com.valtazo.home.home.fragments.ReminderSlideFragment;
import com.valtazo.home.home.fragments.SOSSlideFragment;
import com.valtazo.home.home.fragments.SettingsOnSlideFragment;
import com.valtazo.home.home.fragments.SignInSuggestionFragment;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewHomeActivityTest {

    private NewHomeActivity activity;
    private ViewPager pager;

    /** A fresh install: the manifest's permissions granted, no Parse user, nothing stored. */
    @Before
    public void launch() throws Exception {
        activity = HomeScreen.launch();
        pager = activity.findViewById(R.id.home_pager);
    }

    /** The pager's scroll ends as when drawn (the arrows wait for it). */
    private void scrolled() throws InterruptedException {
        HomeScreen.settle();
        pager.computeScroll();
        pager.computeScroll();
        HomeScreen.settle();
    }

    private Fragment page(int index) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void freshInstallStartsLocallyOnTheHomePageAndTheArrowsPage() throws Exception {
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isFirstRun", true));
        List<Class<?>> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pages.add(page(i).getClass());
        }
        assertEquals(Arrays.asList(ClockDateFragment.class, SignInSuggestionFragment.class,
                NotificationSlideFragment.class, HomeSlideFragmentNew.class, FavoritePeopleSlideFragment.class,
                ApplicationsSlideFragment.class, SettingsOnSlideFragment.class, DirectionsSlideFragment.class,
                SOSSlideFragment.class, ReminderSlideFragment.class), pages);
        assertEquals(3, pager.getCurrentItem());
        // the local slides read their local slide id
        assertEquals("0", page(5).getArguments().getString("localSlideId"));

        activity.findViewById(R.id.home_right_btn).performClick();
        scrolled();
        assertEquals(4, pager.getCurrentItem());
        activity.findViewById(R.id.home_left_btn).performClick();
        scrolled();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void homeTilesOpenTheirScreens() {
        View home = page(3).getView();
        int[] tiles = {R.id.home_item_0, R.id.home_item_1, R.id.home_item_2, R.id.home_item_3, R.id.home_item_4, R.id.home_item_5};
        List<String> labels = new ArrayList<>();
        for (int tile : tiles) {
            labels.add(((TextView) home.findViewById(tile).findViewById(R.id.mc_nativeAd_mainTV)).getText().toString());
        }
        assertEquals(Arrays.asList("Contacts", "Phone", "Messages", "Camera", "Gallery", "Applications"), labels);

        home.findViewById(R.id.home_item_0).performClick();
        assertEquals(ContactListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_item_1).performClick();
        assertEquals(DialerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.home_item_5).performClick();
        assertEquals(AllApplicationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pressButtonOpensTheHomeMenuWhichOffersNoSlideChangesInLocalMode() throws Exception {
        activity.findViewById(R.id.home_press_btn).performClick();
        HomeScreen.settle();
        assertTrue(HomeMenuFragment.homeMenuFragment.isAdded());

        View menu = HomeMenuFragment.homeMenuFragment.getView();
        assertEquals(View.GONE, menu.findViewById(R.id.home_menu_add_slide).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.home_menu_remove_slide).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.home_menu_help).getVisibility());
    }

    @Test
    public void helpEntryClosesTheMenuAndShowsHelp() throws Exception {
        activity.findViewById(R.id.home_press_btn).performClick();
        HomeScreen.settle();
        HomeMenuFragment.homeMenuFragment.getView().findViewById(R.id.home_menu_help).performClick();
        HomeScreen.settle();
        assertNull(HomeMenuFragment.homeMenuFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HelpFragment);
    }
}
