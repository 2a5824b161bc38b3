package com.valtazo.home.home.services;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.valtazo.home.managers.NotificationManger;
import com.valtazo.home.util.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WISERNotificationsTest {

    @Test
    public void aPostedNotificationIsStoredAnnouncedAndGoneOnceRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        WISERNotifications listener = Robolectric.buildService(WISERNotifications.class).create().get();
        Notification notification = new Notification.Builder(app, "default")
                .setContentTitle("Anna").setContentText("See you at five").build();
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", 7, null,
                0, 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());

        listener.onNotificationPosted(sbn);

        assertEquals(1, NotificationManger.getInstance(app).getNotifications().size());
        assertEquals("com.example.chat", NotificationManger.getInstance(app).getNotifications().get(0).getPackageName());
        assertTrue(new TinyDB(app).getBoolean("glowFlag"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("notification_change", sent.get(sent.size() - 1).getAction());

        listener.onNotificationRemoved(sbn);

        assertTrue(NotificationManger.getInstance(app).getNotifications().isEmpty());
    }
}
