package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.R;
import com.valtazo.home.activities.AllApplicationsActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.testutil.Online;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsSlideFragmentOnlineTest {

    @After
    public void signOut() throws InterruptedException {
        Online.signOut();
    }

    @Test
    public void aPickedAppIsKeptOnTheServerAsTheUsersAppAndCompanionsHearOfEachChange() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(pm).installPackage(notes);
        ComponentName main = new ComponentName(notes.packageName, "com.example.notes.Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, launcher);

        // signing in uploads the installed apps as the user's
        NewHomeActivity home = Online.signIn(Online.newEmail());
        ParseQuery<App> mine = ParseQuery.getQuery(App.class).whereEqualTo("wiser_id", ParseUser.getCurrentUser().getObjectId())
                .whereEqualTo("package_name", "com.example.notes");
        Online.untilEquals(1, () -> Online.count(mine));
        String companion = Online.connectedCompanion();
        ApplicationsSlideFragment slide = (ApplicationsSlideFragment) Online.showPage(home, 5);
        String slideId = slide.getArguments().getString("parseSlideId");

        Online.tile(slide, "Add").performClick();
        ShadowActivity.IntentForResult started = Online.startedForResult(home, AllApplicationsActivity.class.getName());
        AllApplicationsActivity picker = Robolectric.buildActivity(AllApplicationsActivity.class, started.intent).setup().get();
        GridView grid = picker.findViewById(R.id.application_list_grid);
        Online.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if ("Notes".equals(((TextView) cell.findViewById(R.id.app_label)).getText().toString())) {
                cell.performClick();
            }
        }
        Online.until(picker::isFinishing);
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Online.untilEquals(List.of("Notes", "Add"), () -> Online.shown(slide));
        Online.untilPushed(companion, 1, slideId);
        Slide onServer = ParseQuery.getQuery(Slide.class).include("apps").get(slideId);
        assertEquals(mine.getFirst().getObjectId(), ((App) onServer.getList("apps").get(0)).getObjectId());
        // the slide's local copy (local id 0) reads back the server's app, which has no class
        List<String> local = new ArrayList<>();
        try (Cursor rows = ApplicationSlideManager.getCursorforAppsInSlide(home, "0")) {
            while (rows.moveToNext()) {
                local.add(App.buildFromDb(rows).getLabel());
            }
        }
        assertTrue(local.contains("Notes"));

        slide.getView().findViewById(R.id.edit_button).performClick();
        Online.tile(slide, "Notes").performClick();
        Online.untilEquals(List.of("Add"), () -> Online.shown(slide));
        Online.untilEquals(2, () -> Online.pushesTo(companion).size());
    }
}
