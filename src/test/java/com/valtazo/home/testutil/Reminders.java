package com.valtazo.home.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.home.database.ReminderSildesDataBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Stored reminders and their alarms, for the tests of the reminder jobs. */
public final class Reminders {

    private Reminders() {
    }

    /** A fresh install (TestWiserApp starts each test as one): the device has an alarm sound, and its alarm volume is up. */
    public static void freshInstall() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
    }

    /** This many days from today at this time: reminders are set relative to the clock. */
    public static Calendar at(int days, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** The date as the reminder dialog writes it. */
    public static String date(Calendar day) {
        return new SimpleDateFormat("MM/dd/yyyy").format(day.getTime());
    }

    /** A reminder of the local reminders slide, as the reminder dialog stores it. */
    public static void store(String title, Calendar day, String time, String note, int repeat) {
        Reminder reminder = new Reminder();
        reminder.setReminderTitle(title);
        reminder.setDate(date(day));
        reminder.setTime(time);
        reminder.setNote(note);
        reminder.setRepeat(repeat);
        ReminderSildesDataBase.insertItem(reminder, "0", RuntimeEnvironment.getApplication());
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }
}
