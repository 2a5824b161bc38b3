package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valtazo.home.ParseTools.ParseObjects.UserSetting;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.database.DBHelper;
import com.valtazo.home.home.database.SettingsOnSlidesDataBase;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.views.RoundedImageWithText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsOnSlideFragmentTest {

    private static final int[] TILES = {R.id.home_item_0, R.id.home_item_1, R.id.home_item_2,
            R.id.home_item_3, R.id.home_item_4, R.id.home_item_5};
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptySlide() {
        DBHelper.createSettingsTable(context);
    }

    /** A setting stored on the local slide by an earlier session. */
    private void stored(String type) {
        UserSetting setting = new UserSetting();
        setting.setType(type);
        SettingsOnSlidesDataBase.insertItem(setting, "0", context);
    }

    private static View slide(NewHomeActivity home) {
        ViewPager pager = home.findViewById(R.id.home_pager);
        for (int i = 0; ; i++) {
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            if (page instanceof SettingsOnSlideFragment) {
                return page.getView();
            }
        }
    }

    private static List<String> labels(View slide) {
        List<String> labels = new ArrayList<>();
        for (int tile : TILES) {
            View view = slide.findViewById(tile);
            if (view.getVisibility() == View.VISIBLE) {
                labels.add(((TextView) view.findViewById(R.id.mc_nativeAd_mainTV)).getText().toString());
            }
        }
        return labels;
    }

    private List<String> storedTypes() {
        List<String> types = new ArrayList<>();
        Cursor cursor = SettingsOnSlidesDataBase.getCursorforSettingInSlide(context, "0");
        while (cursor.moveToNext()) {
            types.add(SettingsOnSlidesDataBase.buildFromLocalDb(cursor).getType());
        }
        cursor.close();
        return types;
    }

    /** Taps "+" and, in the chooser it opens, the button. */
    private static void choose(View slide, int addTile, int button) throws Exception {
        slide.findViewById(addTile).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        HomeScreen.settle();
    }

    private static int iconOf(View slide, int tile) {
        return shadowOf(((RoundedImageWithText) slide.findViewById(tile)).getImage().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void chosenSettingsShowAsTilesThatOpenTheirScreens() throws Exception {
        Intent batteryUsage = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        ResolveInfo settingsApp = new ResolveInfo();
        settingsApp.activityInfo = new ActivityInfo();
        settingsApp.activityInfo.packageName = "com.android.settings";
        settingsApp.activityInfo.name = "BatteryUsage";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(batteryUsage, settingsApp);
        NewHomeActivity home = HomeScreen.launch();
        View slide = slide(home);

        choose(slide, R.id.home_item_0, R.id.chooser_wifi_btn);
        choose(slide, R.id.home_item_1, R.id.chooser_battery_btn);

        assertEquals(Arrays.asList("Wifi", "Battery level"), storedTypes());
        assertEquals(Arrays.asList("Wifi", "Battery level", "Add"), labels(slide));
        assertEquals(R.drawable.ic_wifi_black, iconOf(slide, R.id.home_item_0));
        // HomeScreen's battery stands at 80 %
        assertEquals(R.drawable.icon_battery_step4, iconOf(slide, R.id.home_item_1));
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20));
        HomeScreen.settle();
        assertEquals(R.drawable.icon_battery_step1, iconOf(slide, R.id.home_item_1));

        shadowOf(home).clearNextStartedActivities();
        slide.findViewById(R.id.home_item_0).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        slide.findViewById(R.id.home_item_1).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void aSettingAlreadyOnTheSlideIsNotAddedTwice() throws Exception {
        stored("Wifi");
        NewHomeActivity home = HomeScreen.launch();
        View slide = slide(home);

        choose(slide, R.id.home_item_1, R.id.chooser_wifi_btn);

        Dialog added = ShadowDialog.getLatestDialog();
        assertNotNull(added.findViewById(R.id.button_cancel));
        added.findViewById(R.id.button_cancel).performClick();
        assertFalse(added.isShowing());
        assertEquals(Arrays.asList("Wifi"), storedTypes());
        assertEquals(Arrays.asList("Wifi", "Add"), labels(slide));
    }

    @Test
    public void editModeRemovesATile() throws Exception {
        stored("Wifi");
        stored("Sounds");
        NewHomeActivity home = HomeScreen.launch();
        View slide = slide(home);

        slide.findViewById(R.id.edit_button).performClick();
        slide.findViewById(R.id.home_item_0).performClick();
        HomeScreen.settle();
        slide.findViewById(R.id.edit_button).performClick();
        HomeScreen.settle();

        assertEquals(Arrays.asList("Sounds"), storedTypes());
        assertEquals(Arrays.asList("Sounds", "Add"), labels(slide));
    }

    @Test
    public void theFifthSettingBringsTheUpsellOnceWhileUnsubscribed() throws Exception {
        for (String type : new String[]{"Wifi", "Bluetooth", "Location", "Sounds"}) {
            stored(type);
        }
        NewHomeActivity home = HomeScreen.launch();
        View slide = slide(home);

        // four settings: "+" still opens the chooser
        choose(slide, R.id.home_item_4, R.id.chooser_datetime_btn);
        assertEquals(Arrays.asList("Wifi", "Bluetooth", "Location", "Sounds", "Date & Time", "Add"), labels(slide));

        slide.findViewById(R.id.home_item_5).performClick();
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.sorry_setting_slide),
                ((TextView) upsell.findViewById(R.id.tvReminderTitle)).getText().toString());
        upsell.findViewById(R.id.btnCancel).performClick();
        assertFalse(upsell.isShowing());

        // the message is shown once; the next "+" opens the chooser
        slide.findViewById(R.id.home_item_5).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.chooser_battery_btn));
    }
}
