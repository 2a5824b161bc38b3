package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.Services.AppInstallService;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.InstalledApps;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AllApplicationsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_label)).getText().toString());
        }
        return labels;
    }

    private static View cell(GridView grid, String label) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (label.equals(((TextView) grid.getChildAt(i).findViewById(R.id.app_label)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + label + " in " + labels(grid));
    }

    /** Idles the main looper, where Parse answers, until done holds (at most 30 s). */
    private static void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Signed in as sign-in leaves the program: a Parse user, data no longer local. */
    private String signedIn() throws Exception {
        ParseUser.logOut();
        List<ParseUser> user = new ArrayList<>();
        ParseApi.loginWithEmail("user" + System.nanoTime() + "@example.com", user::add,
                Robolectric.buildActivity(Activity.class).setup().get());
        until(() -> !user.isEmpty());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isFirstRun", false).commit();
        return user.get(0).getObjectId();
    }

    /** What the program's Parse call answers (Parse answers on the main looper). */
    private static <T> T await(Consumer<SimpleCallback<T>> call) {
        List<T> answer = new ArrayList<>();
        call.accept(answer::add);
        long end = System.currentTimeMillis() + 10000;
        while (answer.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get(0);
    }

    /** The packages of the signed-in user's app entries on the server, sorted. */
    private static List<String> serverPackages() {
        List<String> packages = new ArrayList<>();
        for (App app : AllApplicationsActivityTest.<CopyOnWriteArrayList<App>>await(ParseApi::getAppsFromParse)) {
            packages.add(app.getPackageName());
        }
        packages.sort(null);
        return packages;
    }

    @Test
    public void theApplicationsTileListsEveryAppByLabelToSearchLaunchOrGetMore() throws Exception {
        InstalledApps.install("com.example.notes", "Notes");
        InstalledApps.install("com.example.chat", "Chat");
        InstalledApps.install("org.other.notes", "Notes");
        NewHomeActivity home = HomeScreen.launch();
        ViewPager pager = home.findViewById(R.id.home_pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.home_item_5).performClick();
        AllApplicationsActivity apps = Robolectric.buildActivity(AllApplicationsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        HomeScreen.settle();
        GridView grid = apps.findViewById(R.id.application_list_grid);

        // this launcher is an app of the device too; both apps called Notes show
        assertEquals(Arrays.asList("Chat", "Home", "Notes", "Notes"), labels(grid));
        assertSame(app.getPackageManager().getApplicationIcon("com.example.chat"),
                ((SimpleDraweeView) cell(grid, "Chat").findViewById(R.id.icon_image)).getDrawable());

        ((EditText) apps.findViewById(R.id.etSearchApp)).setText("NOT");
        HomeScreen.settle();
        assertEquals(Arrays.asList("Notes", "Notes"), labels(grid));
        ((EditText) apps.findViewById(R.id.etSearchApp)).setText("");
        HomeScreen.settle();
        cell(grid, "Chat").performClick();
        assertEquals("com.example.chat", shadowOf(apps).getNextStartedActivity().getComponent().getPackageName());

        apps.findViewById(R.id.header_btn_right).performClick();
        assertEquals("com.android.vending", shadowOf(apps).getNextStartedActivityForResult().intent.getComponent().getPackageName());
    }

    @Test
    public void aNewlyInstalledAppIsOfferedInANotificationThatPutsItOnTheServer() throws Exception {
        String me = signedIn();
        InstalledApps.install("com.example.maps", "Maps");

        // Robolectric registers manifest receivers by action only, so a broadcast with data never
        // reaches them: the receiver the manifest names for it is handed the intent as Android does
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps"));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(added)) {
            receiver.onReceive(app, added);
        }
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppInstallService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(AppInstallService.class, started).handleIntent();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("You have installed a new app", notification.extras.getString(Notification.EXTRA_TITLE));

        // the user taps the notification
        AllApplicationsActivity apps = Robolectric.buildActivity(AllApplicationsActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        until(apps::isFinishing);
        assertEquals(app.getString(R.string.app_added_to_your_online_data), ShadowToast.getTextOfLatestToast());
        // the app is saved once its icon is up: no entry (null) until then
        until(() -> {
            App saved = AllApplicationsActivityTest.<App>await(cb -> ParseApi.getAppByPackageName("com.example.maps", cb));
            return saved != null && saved.getAppIcon() != null;
        });
        App maps = await(cb -> ParseApi.getAppByPackageName("com.example.maps", cb));
        assertEquals("Maps", maps.getLabel());
        assertEquals(me, maps.getWiserId());
        // one entry: the list's merge leaves the new app to the notification's save
        HomeScreen.settle();
        assertEquals(1, Collections.frequency(serverPackages(), "com.example.maps"));
    }

    @Test
    public void signedInTheServersAppsJoinTheListWithoutOwnOrDoubleEntries() throws Exception {
        String me = signedIn();
        InstalledApps.install("com.example.notes", "Notes");
        InstalledApps.install("com.example.chat", "Chat");
        ParseFile radioIcon = new ParseFile("appicon.png", new byte[]{1, 2, 3});
        radioIcon.save();
        List<App> stored = new ArrayList<>();
        for (String[] entry : new String[][]{{"com.example.notes", "Notes"}, {"com.example.notes", "Notes"},
                {"com.valtazo.home", "Home"}, {"com.example.radio", "Radio"}}) {
            App one = new App();
            one.setPackageName(entry[0]);
            one.setLabel(entry[1]);
            one.setWiserId(me);
            stored.add(one);
        }
        stored.get(3).setAppParseFileIcon(radioIcon);
        ParseObject.saveAll(stored);

        AllApplicationsActivity apps = Robolectric.buildActivity(AllApplicationsActivity.class).setup().get();
        GridView grid = apps.findViewById(R.id.application_list_grid);
        until(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() > 0);
        HomeScreen.settle();

        // an app only on the server shows with its stored icon and is offered in the store
        View radio = cell(grid, "Radio");
        assertTrue(((SimpleDraweeView) radio.findViewById(R.id.icon_image)).getController().toString()
                .contains("uri=" + radioIcon.getUrl() + ","));
        radio.performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.radio", store.getDataString());
        // the installed app the server lacked joins it; this app's own and the double entry go
        until(() -> serverPackages().equals(Arrays.asList("com.example.chat", "com.example.notes", "com.example.radio")));
    }

    @Test
    public void signedInTheInstalledAppsGoToTheServerAfterSignInAndOnEachHomePress() throws Exception {
        InstalledApps.install("com.example.notes", "Notes");
        NewHomeActivity home = HomeScreen.launch();
        // the sign-in slide's button; Android's account chooser answers with the account
        ViewPager pager = home.findViewById(R.id.home_pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.login_with_google_btn).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user" + System.nanoTime() + "@example.com"));
        until(() -> ParseUser.getCurrentUser() != null);
        until(() -> serverPackages().contains("com.example.notes"));

        InstalledApps.install("com.example.maps", "Maps");
        // HOME pressed: Android hands the running home screen a new HOME intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        until(() -> serverPackages().contains("com.example.maps"));
    }
}
