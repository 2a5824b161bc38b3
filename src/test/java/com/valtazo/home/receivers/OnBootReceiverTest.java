package com.valtazo.home.receivers;

import static com.valtazo.home.testutil.Reminders.alarms;
import static com.valtazo.home.testutil.Reminders.at;
import static com.valtazo.home.testutil.Reminders.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.valtazo.home.Services.TaskButlerService;
import com.valtazo.home.testutil.Reminders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnBootReceiverTest {

    @Before
    public void freshInstall() {
        Reminders.freshInstall();
    }

    @Test
    public void afterARebootTheStoredRemindersRingAgainButAPastOneOffDoesNot() throws Exception {
        store("Pills", at(1, 9, 30), "09:30 a.m.", "", 0);
        store("Walk", at(-1, 15, 15), "03:15 p.m.", "", 1);
        store("Bins", at(-1, 8, 0), "08:00 a.m.", "", 0);
        Application app = RuntimeEnvironment.getApplication();

        // the launcher has not run since the reboot: BOOT_COMPLETED starts the service, which Android runs
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TaskButlerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TaskButlerService.class, started).create().startCommand(0, 1);
        PowerManager.WakeLock serviceLock = ShadowPowerManager.getLatestWakeLock();
        for (int i = 0; i < 100 && serviceLock.isHeld(); i++) {
            Thread.sleep(50);
        }
        assertEquals(false, serviceLock.isHeld());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> rang = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            notifications.cancelAll();
            alarms().fireAlarm(alarm);
            shadowOf(Looper.getMainLooper()).idle();
            rang.add(alarm.getTriggerAtMs() + " " + shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        }
        Collections.sort(rang);
        assertEquals(Arrays.asList(at(-1, 15, 15).getTimeInMillis() + " Walk", at(1, 9, 30).getTimeInMillis() + " Pills"), rang);
    }
}
