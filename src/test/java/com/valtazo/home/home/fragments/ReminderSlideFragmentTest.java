package com.valtazo.home.home.fragments;

import static com.valtazo.home.testutil.Reminders.alarms;
import static com.valtazo.home.testutil.Reminders.at;
import static com.valtazo.home.testutil.Reminders.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.database.ReminderSildesDataBase;
import com.valtazo.home.receivers.OnAlarmReceiver;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Reminders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderSlideFragmentTest {

    @Before
    public void freshInstall() {
        Reminders.freshInstall();
    }

    /** The reminders slide (page 9 of the local pager). */
    private static View slide(NewHomeActivity activity) throws Exception {
        ViewPager pager = activity.findViewById(R.id.home_pager);
        pager.setCurrentItem(9);
        HomeScreen.settle();
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(9).getView();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void reminderIsCreatedWithAnAlarmEditedAndDeleted() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        View slide = slide(activity);
        slide.findViewById(R.id.home_item_0).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Create Your Reminder", text(form, R.id.textView));

        Calendar tomorrow = at(1, 15, 45);
        form.findViewById(R.id.rlDate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.rlTime).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(15, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03:45 p.m.", text(form, R.id.tvTime));

        // an empty title is refused
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.add_a_title_reminder),
                text(ShadowDialog.getLatestDialog(), R.id.dialog_invitation_actions_button_resend));
        assertTrue(form.isShowing());

        // the title is spoken
        form.findViewById(R.id.ivMic).performClick();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Call Anna", "Call Ana")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        assertEquals("Call Anna", text(form, R.id.etTitle));
        ((TextView) form.findViewById(R.id.etNotes)).setText("Her birthday");
        form.findViewById(R.id.btnSave).performClick();
        HomeScreen.settle();

        TextView label = slide.findViewById(R.id.home_item_0).findViewById(R.id.mc_nativeAd_mainTV);
        assertEquals("Call Anna", label.getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(OnAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // a tile opens the same dialog to edit it
        slide.findViewById(R.id.home_item_0).performClick();
        form = ShadowDialog.getLatestDialog();
        assertEquals("Update Your Reminder", text(form, R.id.textView));
        assertEquals("Her birthday", text(form, R.id.etNotes));
        ((TextView) form.findViewById(R.id.etTitle)).setText("Call Anna at noon");
        form.findViewById(R.id.btnSave).performClick();
        HomeScreen.settle();
        assertEquals("Call Anna at noon", label.getText().toString());

        // edit mode deletes it and its alarm
        slide.findViewById(R.id.edit_button).performClick();
        slide.findViewById(R.id.home_item_0).performClick();
        HomeScreen.settle();
        assertEquals(activity.getString(R.string.add), label.getText().toString());
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void editingARepeatingReminderKeepsItRepeating() throws Exception {
        store("Pills", at(1, 9, 30), "09:30 a.m.", "", 1);
        View slide = slide(HomeScreen.launch());
        slide.findViewById(R.id.home_item_0).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(((Switch) form.findViewById(R.id.swRepeat)).isChecked());
        form.findViewById(R.id.btnSave).performClick();
        HomeScreen.settle();

        Cursor stored = ReminderSildesDataBase.getCursorforReminderInSlide(RuntimeEnvironment.getApplication(), "0");
        stored.moveToFirst();
        assertEquals(1, ReminderSildesDataBase.buildFromDb(stored).getRepeat());
        stored.close();
    }

    @Test
    public void alarmsAreSetAtTheReminderDateAndTimeAndNoneForAPastReminder() throws Exception {
        store("Pills", at(1, 9, 30), "09:30 a.m.", "", 0);
        store("Walk", at(1, 15, 45), "03:45 p.m.", "", 0);
        store("Bins", at(-1, 9, 30), "09:30 a.m.", "", 0);
        HomeScreen.launch();

        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        assertEquals(Arrays.asList(at(1, 9, 30).getTimeInMillis(), at(1, 15, 45).getTimeInMillis()), times);
    }

    @Test
    public void aSecondReminderNeedsASubscription() throws Exception {
        store("Pills", at(1, 9, 30), "09:30 a.m.", "", 0);
        NewHomeActivity activity = HomeScreen.launch();
        slide(activity).findViewById(R.id.home_item_1).performClick();
        assertEquals(activity.getString(R.string.reminder_wiser_plus_desc), text(ShadowDialog.getLatestDialog(), R.id.tvReminderTitle));
    }
}
