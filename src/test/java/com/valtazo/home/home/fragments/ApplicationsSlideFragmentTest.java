package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.R;
import com.valtazo.home.activities.AllApplicationsActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.views.RoundedImageWithText;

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
public class ApplicationsSlideFragmentTest {

    private static final int[] TILES = {R.id.home_item_0, R.id.home_item_1, R.id.home_item_2,
            R.id.home_item_3, R.id.home_item_4, R.id.home_item_5};
    private final Context context = RuntimeEnvironment.getApplication();

    /** A launchable app, as the package manager lists it. */
    private static void install(String pkg, String label) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** An app stored on the local slide by an earlier session. */
    private void stored(String pkg, String label) {
        App app = new App();
        app.setPackageName(pkg);
        app.setLabel(label);
        app.setClassName(pkg + ".Main");
        ApplicationSlideManager.insertItem(app, "0", context);
    }

    private static View slide(NewHomeActivity home) {
        ViewPager pager = home.findViewById(R.id.home_pager);
        for (int i = 0; ; i++) {
            Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
            if (page instanceof ApplicationsSlideFragment) {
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

    private List<String> storedPackages() {
        List<String> packages = new ArrayList<>();
        Cursor cursor = ApplicationSlideManager.getCursorforAppsInSlide(context, "0");
        while (cursor.moveToNext()) {
            packages.add(App.buildFromDb(cursor).getPackageName());
        }
        cursor.close();
        return packages;
    }

    /** Opens the picker from "+" and taps the app with the label, handing the result back as Android does. */
    private static void pick(NewHomeActivity home, View slide, int addTile, String label) throws Exception {
        slide.findViewById(addTile).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).clearNextStartedActivities();
        assertEquals(AllApplicationsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("application_pick_mode", false));
        assertEquals("0", started.intent.getStringExtra("slide_id"));
        AllApplicationsActivity picker = Robolectric.buildActivity(AllApplicationsActivity.class, started.intent).setup().get();
        GridView grid = picker.findViewById(R.id.application_list_grid);
        ListAdapter cells = grid.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            View cell = cells.getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.app_label)).getText().toString())) {
                cell.performClick();
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        HomeScreen.settle();
    }

    private static Dialog upsell() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btnSubscribe) != null ? dialog : null;
    }

    @Test
    public void plusPicksAnAppThatShowsAsATileAndLaunchesIt() throws Exception {
        install("com.example.mail", "Mail");
        NewHomeActivity home = HomeScreen.launch();
        View slide = slide(home);
        assertEquals(Arrays.asList("Add"), labels(slide));

        pick(home, slide, R.id.home_item_0, "Mail");

        assertEquals(Arrays.asList("com.example.mail"), storedPackages());
        assertEquals(Arrays.asList("Mail", "Add"), labels(slide));
        assertSame(context.getPackageManager().getApplicationIcon("com.example.mail"),
                ((RoundedImageWithText) slide.findViewById(R.id.home_item_0)).getImage().getDrawable());
        slide.findViewById(R.id.home_item_0).performClick();
        Intent launched = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"), launched.getComponent());
    }

    @Test
    public void anUninstalledAppIsDroppedAndEditModeRemovesATile() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        stored("com.example.mail", "Mail");
        stored("com.example.old", "Old");
        stored("com.example.maps", "Maps");
        NewHomeActivity home = HomeScreen.launch();
        View slide = slide(home);
        assertEquals(Arrays.asList("Mail", "Maps", "Add"), labels(slide));
        assertEquals(Arrays.asList("com.example.mail", "com.example.maps"), storedPackages());

        slide.findViewById(R.id.edit_button).performClick();
        slide.findViewById(R.id.home_item_0).performClick();
        HomeScreen.settle();
        slide.findViewById(R.id.edit_button).performClick();
        HomeScreen.settle();

        assertEquals(Arrays.asList("com.example.maps"), storedPackages());
        assertEquals(Arrays.asList("Maps", "Add"), labels(slide));
    }

    @Test
    public void theFifthAppBringsTheUpsellOnceWhileUnsubscribed() throws Exception {
        for (String name : new String[]{"a", "b", "c", "d", "e"}) {
            install("com.example." + name, name.toUpperCase());
        }
        for (String name : new String[]{"a", "b", "c", "d"}) {
            stored("com.example." + name, name.toUpperCase());
        }
        NewHomeActivity home = HomeScreen.launch();
        View slide = slide(home);

        // four apps: "+" still opens the picker
        pick(home, slide, R.id.home_item_4, "E");
        assertEquals(null, upsell());
        assertEquals(Arrays.asList("A", "B", "C", "D", "E", "Add"), labels(slide));

        slide.findViewById(R.id.home_item_5).performClick();
        Dialog dialog = upsell();
        assertEquals(context.getString(R.string.sorry_application_slide),
                ((TextView) dialog.findViewById(R.id.tvReminderTitle)).getText().toString());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(dialog.isShowing());

        // the message is shown once; the next "+" opens the picker
        slide.findViewById(R.id.home_item_5).performClick();
        assertEquals(AllApplicationsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
