package com.valtazo.home.Services;

import android.content.Intent;

import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.activities.NewHomeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Re-arms an alarm for each reminder in NewHomeActivity.verfiedList.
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
        // The list is iterated on a snapshot, so changes made during the loop don't throw
        // ConcurrentModificationException.
        for(Reminder note : tmpList){
            tAlarm.cancelAlarm(this, note.getId());

            if(note.getRepeat() == TaskAlarm.REPEATING_ALARM){
                note = tAlarm.setRepeatingAlarm(this, note.getId());
            }
            if(note == null)
                return;
            // Dates parse to midnight, so a reminder dated today is skipped once that midnight has
            // passed.
            if(convertDate(note.getDate()) >= System.currentTimeMillis())
                tAlarm.setAlarm(this, note);
        }

    // The superclass releases the local wake lock taken in onStart.
    super.onHandleIntent(intent);
    }
    private long convertDate(String date){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Date date1=null;
        try {
            date1 = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long millis = date1.getTime();
        return millis;
    }
}
