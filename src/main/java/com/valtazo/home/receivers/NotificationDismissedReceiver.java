/*
 * Stops the ringtone and dismisses the pop-up dialog held in static fields of NewHomeActivity. It
 * then cancels, through NotificationHelper, the notification whose id arrives under "NotifyID". A
 * private helper removes a reminder item either from the local database or on the server.
 */
package com.valtazo.home.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.Services.NotificationHelper;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.database.ReminderSildesDataBase;

public class NotificationDismissedReceiver extends BroadcastReceiver {
    public NotificationDismissedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each static field is null-checked before use, so the receiver runs whether or not a
        // ringtone or dialog exists. Neither field is reset afterward.
        if(NewHomeActivity.ringtone != null) {
        NewHomeActivity.ringtone.stop();
    }
        if(NewHomeActivity.popUpDialog != null) {
        NewHomeActivity.popUpDialog.dismiss();
    }
        // The sender must attach extras, because getExtras returns null otherwise and the next
        // line throws. A missing "NotifyID" key reads as 0, so notification 0 is cancelled.
        Bundle extras = intent.getExtras();
        int ID = extras.getInt("NotifyID");
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.cancelNotification(context, ID);
    }
    /**
     * When "isFirstRun" is true (the default when unset), the item is deleted from the local
     * database. Otherwise it is removed on the server. Either way, "com.valtazo.home.ITEM_UPDATED"
     * is broadcast with the slide id under "objectId".
     */
    private void deletereminder(final Context context, String reminderId, String reminderItemId, final String slideID){
        // The preference is read afresh on every call. An unset key counts as true, so the
        // local-database branch is taken until something stores false.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            ReminderSildesDataBase.deleteItem(reminderItemId, context, slideID);
            Intent unpopupIntent = new Intent("com.valtazo.home.ITEM_UPDATED");
            unpopupIntent.setAction("com.valtazo.home.ITEM_UPDATED");
            unpopupIntent.putExtra("objectId", slideID);
            context.sendBroadcast(unpopupIntent);
        }
        else {
            // In this branch the broadcast waits for the server call's callback and is sent only
            // for a non-null result. A null result sends nothing.
            ParseApi.removeReminderFromSlide(reminderId, slideID, new SimpleCallback<String>() {
                @Override
                public void onDone(String obj) {
                    if (obj != null) {
                        Log.d("remove reminder", "result: " + obj);
                        Intent unpopupIntent = new Intent("com.valtazo.home.ITEM_UPDATED");
                        unpopupIntent.setAction("com.valtazo.home.ITEM_UPDATED");
                        unpopupIntent.putExtra("objectId", slideID);
                        context.sendBroadcast(unpopupIntent);
                    }
                }
            });

        }
    }

}
