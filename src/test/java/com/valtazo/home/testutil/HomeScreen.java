package com.valtazo.home.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.valtazo.home.activities.NewHomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** Starts the program as Android does on a fresh install, for the tests of its jobs. */
public final class HomeScreen {

    private HomeScreen() {
    }

    /** A fresh install: the manifest's permissions granted, no Parse user, nothing stored. */
    public static NewHomeActivity launch() throws Exception {
        return launch(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    }

    /** As launch(), with this battery state (the sticky ACTION_BATTERY_CHANGED Android keeps). */
    public static NewHomeActivity launch(Intent battery) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        app.sendStickyBroadcast(battery);
        NewHomeActivity activity = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Android refuses the names that are no permissions of the manifest
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            results[i] = app.checkSelfPermission(asked[i]);
        }
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        settle();
        return activity;
    }

    /** Lets the main looper and the program's background tasks run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
    }
}
