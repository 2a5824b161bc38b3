package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AllApplicationsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void explore() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.chat", "Chat");
        install("com.other.notes", "Notes");
        NewHomeActivity home = HomeScreen.launch();
        ViewPager pager = home.findViewById(R.id.home_pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.home_item_5).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        AllApplicationsActivity apps = Robolectric.buildActivity(AllApplicationsActivity.class, started).setup().get();
        HomeScreen.settle();
        GridView grid = apps.findViewById(R.id.application_list_grid);
        System.out.println("count " + grid.getAdapter().getCount() + " children " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("cell " + ((TextView) grid.getChildAt(i).findViewById(R.id.app_label)).getText());
        }
        grid.getChildAt(0).performClick();
        System.out.println("started " + shadowOf(apps).getNextStartedActivity());
        apps.findViewById(R.id.header_btn_right).performClick();
        System.out.println("store " + shadowOf(apps).getNextStartedActivityForResult().intent);
    }
}
