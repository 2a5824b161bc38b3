/*
 * Handles each start intent on the IntentService worker thread and takes a package name from its
 * package_name extra. Once the isFirstRun preference has been stored as false, it posts a
 * notification about the new app. Tapping that notification opens AllApplicationsActivity with the
 * same package_name extra.
 */
package com.valtazo.home.Services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valtazo.home.R;
import com.valtazo.home.activities.AllApplicationsActivity;

public class AppInstallService extends IntentService {
    private String TAG="AppInstallService";
    public AppInstallService() {
        super("AppInstallService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "on receive: " + intent.getDataString());
        // The extra must be present, since replace is called on it directly; a value like
        // package:com.example.app becomes com.example.app.
        String packageName = intent.getStringExtra("package_name").replace("package:", "");
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so no notification is posted until something stores false under
        // isFirstRun.
        boolean isDataFirstTimeLocal = mPreferences.getBoolean("isFirstRun", true);
        Log.d("appInsattl","isdatalocal: "+isDataFirstTimeLocal);

        if (!isDataFirstTimeLocal) {
            generateNotification(this, "You have installed a new app", "Click here to update the server", packageName);

        }
    }

    private void generateNotification(final Context context, String title, String message, String packageName) {
        Intent notifyClicked = new Intent(context, AllApplicationsActivity.class);
        notifyClicked.putExtra("package_name", packageName);
        // The request code is the current time cut to an int, so each notification normally gets
        // its own PendingIntent and FLAG_UPDATE_CURRENT does not overwrite an earlier one's
        // package name.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notifyClicked, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.wiser_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        Notification n = builder.build();
        n.defaults |= Notification.DEFAULT_SOUND;
        n.defaults |= Notification.DEFAULT_VIBRATE;
        // The id is random in 0 to 999, so a new notification usually sits beside earlier ones
        // rather than replacing them.
        notificationManager.notify(((int) (Math.random() * 1000)), n);
    }
}
