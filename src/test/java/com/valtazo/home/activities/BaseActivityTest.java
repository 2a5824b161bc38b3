package com.valtazo.home.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBilling;
import com.valtazo.home.permissions.PermissionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static final String PERMISSION = Manifest.permission.READ_CONTACTS;

    private BaseActivity activity;
    private String answer;

    private final PermissionResult result = new PermissionResult() {
        @Override
        public void permissionGranted() {
            answer = "granted";
        }

        @Override
        public void permissionDenied() {
            answer = "denied";
        }

        @Override
        public void permissionForeverDenied() {
            answer = "foreverDenied";
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        InAppBilling.setPaidForTest(false);
    }

    /** Asks Android for the permission and answers as the system would after the user's choice. */
    private void askAndAnswer(int grantResult) {
        activity.askCompactPermission(PERMISSION, result);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{PERMISSION}, request.requestedPermissions);
        assertNull(answer);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grantResult});
    }

    @Test
    public void grantedPermissionAnswersAtOnceWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSION);
        assertTrue(activity.isPermissionsGranted(activity, new String[]{PERMISSION}));
        activity.askCompactPermission(PERMISSION, result);
        assertEquals("granted", answer);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void userGrantsAskedPermission() {
        shadowOf(activity.getApplication()).denyPermissions(PERMISSION);
        askAndAnswer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", answer);
    }

    @Test
    public void userDeniesAskedPermission() {
        shadowOf(activity.getApplication()).denyPermissions(PERMISSION);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("denied", answer);
    }

    @Test
    public void deniedWithoutRationaleIsForeverDenied() {
        shadowOf(activity.getApplication()).denyPermissions(PERMISSION);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        askAndAnswer(PackageManager.PERMISSION_DENIED);
        assertEquals("foreverDenied", answer);
    }

    private static ResolveInfo launcher(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        return info;
    }

    @Test
    public void defaultLauncherOnlyWhenHomeResolvesToThisApp() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ComponentName ours = new ComponentName(activity.getPackageName(), "com.valtazo.home.activities.NewHomeActivity");
        ComponentName other = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(home, launcher(ours.getPackageName(), ours.getClassName()));
        shadowOf(pm).addResolveInfoForIntent(home, launcher(other.getPackageName(), other.getClassName()));
        // two launchers, none chosen yet: Android answers with its chooser
        shadowOf(pm).setShouldShowActivityChooser(true);
        assertFalse(activity.isDefaultLauncher());

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, new ComponentName[]{ours, other}, ours);
        assertTrue(activity.isDefaultLauncher());
    }

    @Test
    public void subscriptionFlagComesFromBilling() {
        activity.initInApp();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_subscribed", true));

        InAppBilling.setPaidForTest(true);
        activity.initInApp();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("is_subscribed", false));
    }
}
