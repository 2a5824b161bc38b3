/*
 * Receives a broadcast and starts AppInstallService, passing the intent's data string unchanged
 * under "package_name". It also offers a lookup of an installed app's label.
 */
package com.valtazo.home.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.Services.AppInstallService;

public class NewDataAddedReceiver extends BroadcastReceiver {
    public String TAG = "NewDataAddedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"on receive: "+intent.getDataString());
        context.startService(new Intent(context, AppInstallService.class).putExtra("package_name", intent.getDataString()));
    }
    /**
     * Asks the PackageManager for the package's ApplicationInfo and then its label. It returns
     * "unknown" when the package is not found, and that failure is also logged to Crashlytics.
     */
    public String getAppName(Context context, String packageName) {
        PackageManager pm = context.getApplicationContext().getPackageManager();
        String appName = null;
        try {
            appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            appName = "unknown";
        }
        return appName;
    }
}
