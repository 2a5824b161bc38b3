package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.Services.WiserHomeService;
import com.valtazo.home.home.fragments.HelpFragment;
import com.valtazo.home.home.fragments.HomeMenuFragment;
import com.valtazo.home.testutil.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The jobs of NewHomeActivity around the slides. */
@RunWith(RobolectricTestRunner.class)
public class LauncherShellTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences wiser = app.getSharedPreferences("wiser", Context.MODE_PRIVATE);

    /**
     * Taps the sign-in slide's button; the account chooser hands back the account with this e-mail;
     * waits until the launcher shows the server's slides.
     */
    private static void signIn(NewHomeActivity activity, String email) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.login_with_google_btn).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        while (chooser.requestCode != NewHomeActivity.RC_SIGN_IN) {
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        }
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        until(() -> pager.getAdapter().getClass().getSimpleName().equals("OnlineAdapter"));
    }

    private static String newEmail() {
        return "shell" + System.nanoTime() + "@example.com";
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            HomeScreen.settle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static int defaultLauncherReports() {
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            reports += item.msg.contains("Default_Launcher_Activated") ? 1 : 0;
        }
        return reports;
    }

    @Test
    public void signInOffersTheHomeAppChooserWhenAnotherLauncherIsTheDefault() throws Exception {
        // another launcher too and none chosen: Android answers HOME with its chooser
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.launcher";
        other.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), other);
        shadowOf(app.getPackageManager()).setShouldShowActivityChooser(true);
        NewHomeActivity activity = HomeScreen.launch();

        signIn(activity, newEmail());

        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView title = shown.findViewById(R.id.tvReminder);
            if (title != null && title.getText().toString().equals(activity.getString(R.string.set_default_launcher_tip_title))) {
                dialog = shown;
            }
        }
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnSubscribe).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertEquals(Collections.singleton(Intent.CATEGORY_HOME), home.getCategories());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, FakeHome.class)));
        assertFalse(dialog.isShowing());
        assertEquals(0, defaultLauncherReports());
    }

    @Test
    public void asDefaultLauncherSignInReportsItOnceAndAsksToRateAfterMoreThanThreeDaysAtMostTwice() throws Exception {
        // no other launcher: HOME resolves to this app
        wiser.edit().putLong("launcher_since", System.currentTimeMillis() - 3 * DAY + 60000).commit();
        NewHomeActivity activity = HomeScreen.launch();

        signIn(activity, newEmail());
        assertEquals(1, defaultLauncherReports());
        assertTrue(wiser.getBoolean("reported_on_def_launcher", false));
        // not more than 3 days yet
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (int shown = 1; shown <= 3; shown++) {
            wiser.edit().putLong("launcher_since", System.currentTimeMillis() - 3 * DAY - 60000).commit();
            // the account chooser answers again (closed, so nothing goes to the server)
            shadowOf(activity).callOnActivityResult(NewHomeActivity.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
            Intent rate = shadowOf(activity).getNextStartedActivity();
            if (shown <= 2) {
                assertEquals(RateActivity.class.getName(), rate.getComponent().getClassName());
                assertEquals(shown, wiser.getInt("rate_us_counter", 0));
                assertTrue(wiser.getLong("launcher_since", 0) > System.currentTimeMillis() - DAY);
            } else {
                assertNull(rate);
            }
        }
        assertEquals(1, defaultLauncherReports());
    }

    @Test
    public void rateOpensTheStorePageAndTellAFriendOpensTheShareSheet() {
        RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
        rate.findViewById(R.id.rate_us_action_btn).performClick();
        assertEquals("market://details?id=com.valtazo.home.home", shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(rate.isFinishing());
        assertEquals(3, wiser.getInt("rate_us_counter", 0));

        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        assertEquals(recommend.getString(R.string.share), ((TextView) recommend.findViewById(R.id.rate_us_action_btn)).getText().toString());
        recommend.findViewById(R.id.rate_us_action_btn).performClick();
        Intent chooser = shadowOf(recommend).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(recommend.getString(R.string.tell_a_friend_text), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(3, wiser.getInt("tell_a_friend_counter", 0));

        // cancel ("not now", the button before it) only closes
        RateActivity later = Robolectric.buildActivity(RateActivity.class).setup().get();
        ((ViewGroup) later.findViewById(R.id.rate_us_action_btn).getParent()).getChildAt(0).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    /** The text of the battery alert shown, or null. */
    private static String batteryAlert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.dialog_invitation_actions_button_resend);
            if (text != null && text.getText().toString().endsWith("Please plug-in power.")) {
                return text.getText().toString();
            }
        }
        return null;
    }

    @Test
    public void lowBatteryIsFoundByOneTimerTickAndAlertedByTheNext() throws Exception {
        Intent low = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        HomeScreen.launch(low);
        // the first tick (at once) only marks it
        until(() -> prefs.getBoolean("battery_level", false));
        assertNull(batteryAlert());

        // the next tick (here: of the next start; the timer ticks every 10 minutes) alerts and clears the mark
        HomeScreen.launch(low);
        until(() -> batteryAlert() != null);
        assertEquals(app.getString(R.string.battery_alert, 15) + "%, Please plug-in power.", batteryAlert());
        assertFalse(prefs.getBoolean("battery_level", true));
    }

    @Test
    public void aBatteryThatRunsLowWhileHomeIsOpenIsAlerted() throws Exception {
        NewHomeActivity home = HomeScreen.launch();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 15));
        shadowOf(Looper.getMainLooper()).idle();

        // the timer's next two ticks (every 10 minutes) mark it, then alert
        TimerTask tick = ReflectionHelpers.getField(home, "timerTask");
        tick.run();
        tick.run();
        until(() -> batteryAlert() != null);
        assertEquals(app.getString(R.string.battery_alert, 15) + "%, Please plug-in power.", batteryAlert());
    }

    /** The home menu's help entry; answers the help dialog's view. */
    private static View openHelp(NewHomeActivity activity) throws InterruptedException {
        activity.findViewById(R.id.home_press_btn).performClick();
        HomeScreen.settle();
        HomeMenuFragment.homeMenuFragment.getView().findViewById(R.id.home_menu_help).performClick();
        HomeScreen.settle();
        HelpFragment help = (HelpFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return help.getView();
    }

    @Test
    public void helpShowsByItselfOnAFreshInstallAndNotOnTheNextStart() throws Exception {
        HelpFragment help = (HelpFragment) HomeScreen.launch().getSupportFragmentManager().findFragmentByTag("dialog");
        help.getView().findViewById(R.id.skip_tutorial).performClick();
        HomeScreen.settle();
        assertNull(HomeScreen.launch().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void helpFromTheHomeMenuPagesWithItsIndicatorAndSkipOrGotItClosesIt() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the help the first start shows closed unseen
        ((HelpFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        View help = openHelp(activity);
        assertEquals(View.VISIBLE, help.findViewById(R.id.view_pager_indicator).getVisibility());
        assertFalse(prefs.getBoolean("seenHelpBefore", false));
        help.findViewById(R.id.skip_tutorial).performClick();
        HomeScreen.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertTrue(prefs.getBoolean("seenHelpBefore", false));

        prefs.edit().clear().commit();
        ViewPager pages = openHelp(activity).findViewById(R.id.container);
        assertEquals(View.GONE, pages.getChildAt(0).findViewById(R.id.help_got_it_button).getVisibility());
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        HomeScreen.settle();
        // "got it" shows on the last page
        View gotIt = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View button = pages.getChildAt(i).findViewById(R.id.help_got_it_button);
            if (button.getVisibility() == View.VISIBLE) {
                gotIt = button;
            }
        }
        gotIt.performClick();
        HomeScreen.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertTrue(prefs.getBoolean("seenHelpBefore", false));
    }

    /** Another app's activity is on top of the running tasks. */
    private void anotherAppInFront() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Android closes the system dialogs with reason "homekey" when HOME is pressed. */
    private void pressHome() throws InterruptedException {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        HomeScreen.settle();
    }

    @Test
    public void awayFromHomeHomeKeyOrLeavingStartsTheFloatingButtonThatBringsTheLauncherBack() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        shadowOf(app).clearStartedServices();
        // HOME on the launcher itself: nothing
        pressHome();
        assertNull(shadowOf(app).getNextStartedService());
        anotherAppInFront();

        pressHome();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(WiserHomeService.class.getName(), service.getComponent().getClassName());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertEquals(WiserHomeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        Robolectric.buildService(WiserHomeService.class, service).create();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        windows.getViews().get(windows.getViews().size() - 1).performClick();
        assertEquals(NewHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aClosedLauncherNoLongerAnswersTheHomeKey() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        anotherAppInFront();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        HomeScreen.settle();
        shadowOf(app).clearStartedServices();

        pressHome();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutTheDrawOverAppsPermissionHomeKeyAsksForItFirst() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        shadowOf(app).clearStartedServices();
        anotherAppInFront();
        ShadowSettings.setCanDrawOverlays(false);

        pressHome();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        assertEquals(NewHomeActivity.CODE_DRAW_OVER_OTHER_APP_PERMISSION, asked.requestCode);
        assertNull(shadowOf(app).getNextStartedService());

        // granted in the settings: the next HOME press starts the button
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        pressHome();
        assertEquals(WiserHomeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void clockSlideTicksHomeButtonReturnsHomeAndBackStaysHome() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        ViewPager pager = activity.findViewById(R.id.home_pager);
        pager.setCurrentItem(0);
        HomeScreen.settle();
        View clock = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0).getView();
        TextView seconds = clock.findViewById(R.id.tvSec);
        Date before = new Date();
        String shown = ((TextView) clock.findViewById(R.id.tvHour)).getText() + ":" + ((TextView) clock.findViewById(R.id.tvMinutes)).getText()
                + " " + ((TextView) clock.findViewById(R.id.tvAMPM)).getText();
        Date after = new Date();
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a");
        assertTrue(shown, shown.equals(time.format(before)) || shown.equals(time.format(after)));
        Calendar today = Calendar.getInstance();
        assertTrue(((TextView) clock.findViewById(R.id.tvdate)).getText().toString()
                .startsWith(today.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + today.get(Calendar.DAY_OF_MONTH) + " "));
        // each second the timer writes the time again
        seconds.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, seconds.getText().length());

        activity.findViewById(R.id.home_home_btn).performClick();
        HomeScreen.settle();
        assertEquals(3, pager.getCurrentItem());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(3, pager.getCurrentItem());
    }
}
