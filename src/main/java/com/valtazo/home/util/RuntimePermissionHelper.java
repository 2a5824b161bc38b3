package com.valtazo.home.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Collects the permissions a screen needs and asks Android for the ones not yet granted. The answer
 * is not followed up: the screen goes on either way.
 */
public class RuntimePermissionHelper {

    private static final int PERMISSION_REQUEST_CODE = 301;

    private Activity activity;
    private ArrayList<String> requiredPermissions = new ArrayList<>();

    public RuntimePermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addRequirePermission(String permission) {
        requiredPermissions.add(permission);
    }

    public boolean isAllPermissionAvailable() {
        return getDeniedPermissions().isEmpty();
    }

    public void requestPermissionsIfDenied() {
        ArrayList<String> denied = getDeniedPermissions();
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), PERMISSION_REQUEST_CODE);
        }
    }

    private ArrayList<String> getDeniedPermissions() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
