package com.valtazo.home.home.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.valtazo.home.ParseTools.ParseObjects.App;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lists the apps installed on the device that the launcher can start.
 */
public class ApplicationManager {

    /**
     * One App per launcher activity (ACTION_MAIN, CATEGORY_LAUNCHER), with its label, package and
     * activity class.
     */
    public static CopyOnWriteArrayList<App> LoadAppInfo(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        CopyOnWriteArrayList<App> apps = new CopyOnWriteArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            App app = new App();
            app.setLabel(String.valueOf(info.loadLabel(pm)));
            app.setPackageName(info.activityInfo.packageName);
            app.setClassName(info.activityInfo.name);
            apps.add(app);
        }
        return apps;
    }

    /**
     * The same list; NewHomeActivity sends it (label and package) to the server.
     */
    public static CopyOnWriteArrayList<App> LoadApplicationsInfo(Activity activity) {
        return LoadAppInfo(activity);
    }
}
