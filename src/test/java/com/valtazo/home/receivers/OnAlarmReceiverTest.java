package com.valtazo.home.receivers;

import static com.valtazo.home.testutil.Reminders.alarms;
import static com.valtazo.home.testutil.Reminders.at;
import static com.valtazo.home.testutil.Reminders.date;
import static com.valtazo.home.testutil.Reminders.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Reminders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnAlarmReceiverTest {

    @Before
    public void freshInstall() {
        Reminders.freshInstall();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmPostsTheReminderNotificationRingsAndShowsThePopup() throws Exception {
        store("Pills", at(1, 9, 30), "09:30 a.m.", "Two blue ones", 0);
        NewHomeActivity activity = HomeScreen.launch();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        HomeScreen.settle();

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        View big = notification.bigContentView.apply(activity, new FrameLayout(activity));
        assertEquals("Pills", text(big, R.id.tvReminderTitle));
        assertEquals("Description of alarm\nTwo blue ones", text(big, R.id.tvDesc));
        assertEquals("Date: " + date(at(1, 9, 30)) + "   Time: 09:30 a.m.", text(big, R.id.tvDateTime));
        assertTrue(NewHomeActivity.ringtone.isPlaying());

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Pills", text(popup.getWindow().getDecorView(), R.id.tvReminderTitle));
    }

    @Test
    public void eachAlarmRingsItsOwnReminderAfterAnotherWasDeleted() throws Exception {
        store("Pills", at(1, 9, 0), "09:00 a.m.", "", 0);
        store("Walk", at(1, 10, 0), "10:00 a.m.", "", 0);
        store("Bins", at(1, 11, 0), "11:00 a.m.", "", 0);
        NewHomeActivity activity = HomeScreen.launch();
        ViewPager pager = activity.findViewById(R.id.home_pager);
        pager.setCurrentItem(9);
        HomeScreen.settle();
        View slide = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(9).getView();
        slide.findViewById(R.id.edit_button).performClick();
        slide.findViewById(R.id.home_item_1).performClick();
        HomeScreen.settle();

        List<String> rang = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarms().fireAlarm(alarm);
            HomeScreen.settle();
            rang.add(alarm.getTriggerAtMs() + " " + text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvReminderTitle));
        }
        Collections.sort(rang);
        assertEquals(Arrays.asList(at(1, 9, 0).getTimeInMillis() + " Pills", at(1, 11, 0).getTimeInMillis() + " Bins"), rang);
    }
}
