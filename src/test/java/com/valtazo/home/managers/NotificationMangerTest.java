package com.valtazo.home.managers;

import android.content.Context;

import com.valtazo.home.datamodel.NotificationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephony;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationMangerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NotificationManger manger;

    @Before
    public void setUp() {
        manger = NotificationManger.getInstance(context);
    }

    @Test
    public void storesCountsListsAndClearsNotifications() {
        manger.onNotificationPosted("com.example.chat", null, null, null, null);
        manger.onNotificationPosted("com.example.chat", null, null, null, null);
        manger.onNotificationPosted("com.android.missed", "", "0521234567", "Ann", "Missed call: Ann");

        List<NotificationItem> items = manger.getNotifications();
        assertEquals(2, items.size());
        NotificationItem chat = items.get(0).getPackageName().equals("com.example.chat") ? items.get(0) : items.get(1);
        NotificationItem missed = items.get(0) == chat ? items.get(1) : items.get(0);
        assertEquals(2, chat.getCount());
        assertEquals(NotificationItem.TYPE_OTHER, chat.getType());
        assertEquals("Ann", missed.getCallerName());
        assertEquals("0521234567", missed.getPhoneNumber());
        assertEquals("Missed call: Ann", missed.getmFullMsg());

        // the slide clears a tapped row by its id, the listener a removed notification by package
        manger.clearNotifications(missed.getRowID() + "");
        manger.clearNotifications("com.example.chat");
        assertTrue(manger.getNotifications().isEmpty());
    }

    @Test
    public void rowsOfTheDefaultSmsAppAreSmsItems() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        manger.onNotificationPosted("com.example.sms", null, null, null, null);

        assertEquals(NotificationItem.TYPE_SMS, manger.getNotifications().get(0).getType());
    }
}
