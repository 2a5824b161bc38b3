package com.valtazo.home.receivers;

import static com.valtazo.home.testutil.Reminders.alarms;
import static com.valtazo.home.testutil.Reminders.at;
import static com.valtazo.home.testutil.Reminders.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationDismissedReceiverTest {

    @Before
    public void freshInstall() {
        Reminders.freshInstall();
    }

    /** Starts the program with the stored reminders and lets the first alarm ring. */
    private static NewHomeActivity ring() throws Exception {
        NewHomeActivity activity = HomeScreen.launch();
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        HomeScreen.settle();
        return activity;
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void popUpButtonStopsTheSoundAndTakesTheNotification() throws Exception {
        store("Pills", at(1, 9, 30), "09:30 a.m.", "", 0);
        NewHomeActivity activity = ring();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnAlarm).performClick();
        HomeScreen.settle();

        assertFalse(popup.isShowing());
        assertFalse(NewHomeActivity.ringtone.isPlaying());
        assertNull(shadowOf(notifications(activity)).getNotification(1));
    }

    @Test
    public void notificationButtonDismissesARepeatingReminderWhichStays() throws Exception {
        store("Pills", at(1, 9, 30), "09:30 a.m.", "", 1);
        NewHomeActivity activity = ring();
        Dialog popup = ShadowDialog.getLatestDialog();
        View small = shadowOf(notifications(activity)).getNotification(1).contentView.apply(activity, new FrameLayout(activity));
        small.findViewById(R.id.btnAlarm).performClick();
        HomeScreen.settle();

        assertFalse(popup.isShowing());
        assertFalse(NewHomeActivity.ringtone.isPlaying());
        assertNull(shadowOf(notifications(activity)).getNotification(1));
        ViewPager pager = activity.findViewById(R.id.home_pager);
        View slide = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(9).getView();
        assertEquals("Pills", ((TextView) slide.findViewById(R.id.home_item_0).findViewById(R.id.mc_nativeAd_mainTV)).getText().toString());
    }
}
