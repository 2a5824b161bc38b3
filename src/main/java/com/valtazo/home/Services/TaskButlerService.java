package com.valtazo.home.Services;

import android.content.Intent;
import android.database.Cursor;

import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.database.ReminderSildesDataBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Re-arms an alarm for each stored reminder, which it puts in NewHomeActivity.verfiedList.
 */
public class TaskButlerService extends WakefulIntentService {

    public TaskButlerService(){
        super("TaskButlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TaskAlarm tAlarm = new TaskAlarm();
        CopyOnWriteArrayList<Reminder> tmpList = NewHomeActivity.verfiedList;
        if(tmpList == null)
        {
            return;
        }
        // A new process (after a reboot) starts with an empty list: it is filled from the stored
        // reminders, as the reminders slide fills it, for OnAlarmReceiver too.
        tmpList.clear();
        Cursor cursor = ReminderSildesDataBase.getCursorforReminderInSlide(this);
        while (cursor.moveToNext()) {
            tmpList.add(ReminderSildesDataBase.buildFromDb(cursor));
        }
        cursor.close();
        // The list is iterated on a snapshot, so changes made during the loop don't throw
        // ConcurrentModificationException.
        for(Reminder note : tmpList){
            tAlarm.cancelAlarm(this, note.getId());

            if(note.getRepeat() == TaskAlarm.REPEATING_ALARM){
                note = tAlarm.setRepeatingAlarm(this, tmpList.indexOf(note));
            }
            if(note == null)
                return;
            // The reminder's date and time, so a reminder dated today is skipped once its time has
            // passed.
            if(convertDate(note.getDate() + " " + note.getTime()) >= System.currentTimeMillis())
                tAlarm.setAlarm(this, note);
        }

    // The superclass releases the local wake lock taken in onStart.
    super.onHandleIntent(intent);
    }
    private long convertDate(String date){
        // As the reminders slide stores them: "MM/dd/yyyy hh:mm a.m./p.m."
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy hh:mm aa", Locale.ROOT);
        Date date1=null;
        try {
            date1 = formatter.parse(date.replace("p.m.", "PM").replace("a.m.", "AM"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = date1.getTime();
        return millis;
    }
}
