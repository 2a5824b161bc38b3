package com.valtazo.home.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.widget.LinearLayout;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valtazo.home.WiserApp;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.util.TinyDB;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the app's activities: runtime permission requests answered through PermissionResult,
 * the TinyDB settings, default-launcher check, subscription state, analytics and small helpers.
 */
public class BaseActivity extends AppCompatActivity {

    private static final int KEY_PERMISSION = 200;

    protected TinyDB tinyDB;

    private PermissionResult permissionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(getApplicationContext());
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isPermissionsGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public void askCompactPermission(String permission, PermissionResult permissionResult) {
        askCompactPermissions(new String[]{permission}, permissionResult);
    }

    /**
     * Asks Android for the permissions not granted yet; the answer arrives in
     * onRequestPermissionsResult. With all of them granted already it answers at once.
     */
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        this.permissionResult = permissionResult;
        ArrayList<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!isPermissionGranted(this, permission)) {
                notGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            permissionResult.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, notGranted.toArray(new String[notGranted.size()]), KEY_PERMISSION);
        }
    }

    /**
     * All granted -> permissionGranted; else a denied permission Android will not ask for again
     * (no rationale to show) -> permissionForeverDenied; else permissionDenied.
     * An empty answer (request cancelled) counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != KEY_PERMISSION || permissionResult == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        boolean foreverDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    foreverDenied = true;
                }
            }
        }
        if (granted) {
            permissionResult.permissionGranted();
        } else if (foreverDenied) {
            permissionResult.permissionForeverDenied();
        } else {
            permissionResult.permissionDenied();
        }
    }

    /**
     * True only when the HOME intent resolves to this app (it is the chosen launcher).
     */
    public boolean isDefaultLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null && resolveInfo.activityInfo != null
                && getPackageName().equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * Asks billing whether the user is subscribed and stores the answer in TinyDB "is_subscribed".
     */
    public void initInApp() {
        InAppBilling.querySubscription(this, new InAppBilling.Listener() {
            @Override
            public void onResult(boolean subscribed) {
                tinyDB.putBoolean("is_subscribed", subscribed);
            }
        });
    }

    public void sendScreenAnalytics(String screen) {
        Tracker tracker = ((WiserApp) getApplicationContext()).getDefaultTracker();
        tracker.setScreenName(screen);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEventAnalytics(String eventAction) {
        Tracker tracker = ((WiserApp) getApplicationContext()).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("ui_action")
                .setAction("event " + eventAction)
                .build());
    }

    /**
     * NewHomeActivity overrides this to start WiserHomeService; the base has no service to start.
     */
    public void callWiserHomeService() {
    }

    public void callFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment, tag).commit();
    }

    /**
     * The search tip view of the contact list screens, which override this.
     */
    public LinearLayout getSearchTipLayout() {
        return null;
    }

    public void onUIUBackPressed() {
        finish();
    }

    public String formatPhoneNumber(String number) {
        return PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
    }
}
