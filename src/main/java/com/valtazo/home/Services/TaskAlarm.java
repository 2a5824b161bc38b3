/*
 * Schedules and cancels wake-up alarms that broadcast to OnAlarmReceiver, using the reminder id
 * both as the Id extra and as the PendingIntent request code. Alarm times come from a reminder's
 * date and time strings, parsed in the default time zone. setRepeatingAlarm picks a reminder by
 * index from the static NewHomeActivity.verfiedList, which TaskButlerService fills before calling
 * it.
 */
package com.valtazo.home.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.receivers.OnAlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskAlarm {
    public static final String ALARM_EXTRA = "edu.worcester.cs499summer2012.TaskAlarm";
    /**
     * Compared with a reminder's repeat value; TaskButlerService re-arms reminders with this value
     * through setRepeatingAlarm.
     */
    public static final int REPEATING_ALARM = 1;
    public static final int PROCRASTINATOR_ALARM = 2;

    public void cancelAlarm(Context context, int id){
        // Uses the same receiver and request code as setAlarm, so AlarmManager.cancel matches the
        // scheduled alarm; extras play no part in that match.
        PendingIntent sender= getPendingIntent(context, id);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        // Cancelling the PendingIntent itself makes the next getBroadcast for this id create a new
        // one.
        sender.cancel();

        // Builds an equal PendingIntent and cancels it again, and the block below repeats the same
        // steps.
        Intent alarmIntent = new Intent(context, OnAlarmReceiver.class).putExtra("Id", id);
        PendingIntent senderOne = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(senderOne);
        senderOne.cancel();

        alarmIntent = new Intent(context, OnAlarmReceiver.class).putExtra("Id", id);
        senderOne = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(senderOne);
        senderOne.cancel();
    }
    public void cancelNotification(Context context, int id){
        NotificationHelper helper = new NotificationHelper();
        helper.cancelNotification(context, id);
    }

    /**
     * The alarm fires at the reminder's date and time in the default time zone.
     */
    public void setAlarm(Context context, Reminder note){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, convertDate(note.getDate() + " " + note.getTime()), getPendingIntent(context, note.getId()));
    }
    private long convertDate(String date){
        // As the reminders slide stores them: "MM/dd/yyyy hh:mm a.m./p.m."
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.ROOT);
        // If parsing fails, the stack trace is printed and date1 stays null, so getTime throws
        // NullPointerException to the caller.
        Date date1=null;
        try {
             // With Locale.ROOT the marker must read AM or PM, so 07:30 p.m. becomes 07:30 PM and
             // parses to 19:30.
             date1 = formatter.parse(date.replace("p.m.", "PM").replace("a.m.", "AM"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = date1.getTime();
        return millis;
    }

    /**
     * Returns null and sets no alarm when i is past the end of the list; otherwise it arms that
     * reminder and returns it.
     */
    public Reminder setRepeatingAlarm(Context context, int i){
        CopyOnWriteArrayList<Reminder> noteList = NewHomeActivity.verfiedList;
        Reminder firstNote = null;
        if(i < noteList.size())
        {
            firstNote = noteList.get(i);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, convertDate(firstNote.getDate() + " " + firstNote.getTime()), getPendingIntent(context, firstNote.getId()));
        }
        return firstNote;
    }

    PendingIntent getPendingIntent(Context context, int id){
        // FLAG_UPDATE_CURRENT refreshes the Id extra of an existing PendingIntent with the same
        // request code.
        return PendingIntent.getBroadcast(context, id, new Intent(context, OnAlarmReceiver.class).putExtra("Id", id),PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
