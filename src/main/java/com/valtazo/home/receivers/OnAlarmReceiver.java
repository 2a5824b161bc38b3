/*
 * Turns an alarm broadcast into a reminder notification. It takes a static wake lock, finds the
 * reminder in NewHomeActivity.verfiedList whose id matches the intent's "Id" extra, posts a
 * persistent notification for it, and broadcasts "com.valtazo.POPUP" with that reminder's fields.
 */
package com.valtazo.home.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.Services.NotificationHelper;
import com.valtazo.home.Services.WakefulIntentService;
import com.valtazo.home.activities.NewHomeActivity;

public class OnAlarmReceiver extends BroadcastReceiver {
    Reminder reminder;
    @Override
    public void onReceive(Context context, Intent intent) {


    Log.e("Service11", "Starts Now");
    // The lock is taken on every call, before the intent and the list are checked.
    WakefulIntentService.acquireStaticLock(context);
    NotificationHelper notificationHelper = new NotificationHelper();
        if (intent != null){
        if(NewHomeActivity.verfiedList.size()!=0) {

        // "Id" is the reminder's row id, the id its alarm was set under. A missing extra reads as 0.
        int id = intent.getIntExtra("Id", 0);
        reminder = null;
        // The loop does not stop at the first match, so if ids repeat, the last matching reminder
        // is used.
        for (Reminder item : NewHomeActivity.verfiedList) {
        if (item.getId() == id) reminder = item;
    }
        if (reminder == null) return;
        notificationHelper.sendPersistentNotification(context, reminder);
        Log.e("Service1122", "Starts Now");
        sendPopupBroadcast(context);
    }}
}

    private void sendPopupBroadcast(Context context) {

    Intent popup = new Intent("com.valtazo.POPUP");
    // A repeat value of 1 adds only the notification id before the shared fields. Any other value
    // also adds the object id, time and slide id, so "Time" and "time" then carry the same value.
    if (reminder.getRepeat() == 1){
        popup.putExtra("NotifyID",reminder.getId());
    }else{
    popup.putExtra("ID",reminder.getObjectId());
    popup.putExtra("NotifyID",reminder.getId());
    popup.putExtra("Time", reminder.getTime());
    popup.putExtra("SlideId",reminder.getSlideID());}
    popup.putExtra("title", reminder.getTitle());
    popup.putExtra("note", reminder.getNote());
    popup.putExtra("time", reminder.getTime());
    popup.putExtra("date", reminder.getDate());
    popup.putExtra("repeat",reminder.getRepeat());
    context.sendBroadcast(popup);

}}
