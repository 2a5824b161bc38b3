/*
 * Builds and posts reminder notifications on the "default" channel, first creating that channel on
 * Android 8 and later. sendBasicNotification posts a standard notification whose tap sends a
 * broadcast to NotificationDismissedReceiver. sendPersistentNotification posts custom small and
 * big layouts, whose button sends a cancel or delete broadcast set up by setListeners. It then
 * plays the alarm ringtone held in the static NewHomeActivity.ringtone. Both send methods use the
 * reminder id as the notification id, the same id cancelNotification uses to remove it.
 */
package com.valtazo.home.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.receivers.NotificationDismissedReceiver;
import com.valtazo.home.util.Utils;

public class NotificationHelper {
    /**
     * Action names of the implicit broadcasts that setListeners attaches to the alarm button.
     */
    String       INTENT_DELETE        = "com.valtazo.Services.DELETE";
    String INTENT_CANCEL = "com.valtazo.Services.CANCEL";
    /**
     * Static, so it is shared by all helpers and overwritten by each sendPersistentNotification
     * call.
     */
    private static boolean currentVersionSupportBigNotification = false;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this helper, so
     * that thread needs a Looper, such as the main thread; the stop runnable later runs there.
     */
    private Handler handler = new Handler();
    public static final String PRIMARY_CHANNEL = "default";

    public void sendBasicNotification(Context context, Reminder note){
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar calender = GregorianCalendar.getInstance();
        calender.add(Calendar.MINUTE, 15000);

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                .setAutoCancel(true)
                .setContentIntent(this.getPendingIntent(context,note.getId()))
                .setContentInfo(note.getNote())
                .setContentTitle(note.getReminderTitle())
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_ALARM)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        Notification notification;
        notification = builder.setSmallIcon(R.drawable.wiser_icon)
                .setTicker(note.getTime())
                .setWhen(System.currentTimeMillis())
                .getNotification();

        NotificationManager kaka = (NotificationManager) getNotificationManager(context);
        // The channel must exist before notify on Android 8 and later; creating it again with the
        // same id keeps the existing channel's importance.
        createChannel(kaka);

        // Notifying with the reminder id replaces any earlier notification for the same reminder.
        kaka.notify(note.getId(), notification);
    }
    private void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Wiser";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL, name, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }
    public void sendPersistentNotification(Context context, Reminder note) {

        //Small version of notification
        RemoteViews contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.dialog_alram_smallview);

        //Big version of notification
        RemoteViews contentBigView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.dialog_alarm_bigview);
        // Decides whether the big layout is attached and filled below.
        currentVersionSupportBigNotification = Utils.currentVersionSupportBigNotification();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(),PRIMARY_CHANNEL);
        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
        // The later setDefaults call replaces the earlier one, so DEFAULT_ALL is what applies.
        Notification notification = builder
                .setSmallIcon(R.drawable.wiser_icon)
                .setOngoing(false)
                .setAutoCancel(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_ALARM)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentTitle(note.getReminderTitle()).build();
        // Both layouts get the same click handler, so the button works whether the notification is
        // collapsed or expanded.
        setListeners(contentView, context,note);
        setListeners(contentBigView, context,note);
        notification.contentView = contentView;
        if(currentVersionSupportBigNotification){
            notification.bigContentView = contentBigView;
        }

        notification.contentView.setTextViewText(R.id.tvReminderTitle, note.getReminderTitle());
        if(currentVersionSupportBigNotification){
            notification.bigContentView.setTextViewText(R.id.tvReminderTitle, note.getReminderTitle());
            // An empty note hides the description view instead of showing an empty label.
            if(note.getNote().equalsIgnoreCase(""))
                notification.bigContentView.setViewVisibility(R.id.tvDesc,View.GONE);
            else
                notification.bigContentView.setTextViewText(R.id.tvDesc,"Description of alarm\n"+note.getNote());

            notification.bigContentView.setTextViewText(R.id.tvDateTime,"Date: "+note.getDate()+"   Time: "+note.getTime());
        }


        // Keeps the notification from being removed by clear-all, so it stays until it is
        // cancelled by id, for example through cancelNotification.
        notification.flags |= Notification.FLAG_NO_CLEAR;

      NotificationManager kaka = getNotificationManager(context);
      createChannel(kaka);
      kaka.notify(note.getId(), notification);

        // The ringtone is kept in a static field so code outside this helper can stop it; a second
        // alarm replaces the reference, and the delayed runnable stops whichever ringtone is in
        // the field when it runs.
        NewHomeActivity.ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        NewHomeActivity.ringtone.setStreamType(AudioManager.STREAM_ALARM);
        NewHomeActivity.ringtone.play();

        // stop the alarm sound after 30 seconds
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){
                NewHomeActivity.ringtone.stop();
                // Passing null removes every callback on this handler, including stop runnables
                // queued by other alarms.
                if(handler!=null)
                handler.removeCallbacksAndMessages(null);
            }}, 30000);




    }

    /**
     * Repeat 1 sends the cancel action with only NotifyID. Otherwise the delete action carries ID,
     * NotifyID, Time and SlideId. Both use the reminder id as request code with FLAG_UPDATE_CURRENT,
     * so each reminder keeps its own extras.
     */
    public void setListeners(RemoteViews view, Context context, Reminder note) {
        Intent deleteIntent = new Intent(INTENT_DELETE);
        Intent cancelIntent = new Intent(INTENT_CANCEL);
        // 1 is the value of TaskAlarm.REPEATING_ALARM.
        if(note.getRepeat()==1){
            cancelIntent.putExtra("NotifyID",note.getId());
            PendingIntent pcancelIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    note.getId(),
                    cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            view.setOnClickPendingIntent(R.id.btnAlarm,pcancelIntent);
        }
        else {
            deleteIntent.putExtra("ID",note.getObjectId());
            deleteIntent.putExtra("NotifyID",note.getId());
            deleteIntent.putExtra("Time",note.getTime());
            deleteIntent.putExtra("SlideId",note.getSlideID());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    note.getId(),
                    deleteIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            view.setOnClickPendingIntent(R.id.btnAlarm, pendingIntent);
        }
    }

    /**
     * With flag 0, an existing PendingIntent for the same id and receiver is reused with its first
     * extras; its only extra is that same id, so the result is unchanged.
     */
    PendingIntent getPendingIntent(Context context, int id){
        Intent intent = new Intent(context, NotificationDismissedReceiver.class).putExtra("Id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, 0);
    }
    NotificationManager getNotificationManager(Context context){
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    /**
     * Removes the notification that either send method posted under the reminder id.
     */
    public void cancelNotification(Context context,int id){
        NotificationManager manager = getNotificationManager(context);
        manager.cancel(id);
    }
}
