package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.testutil.Online;
import com.valtazo.home.testutil.Reminders;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderSlideFragmentOnlineTest {

    @After
    public void signOut() throws InterruptedException {
        Online.signOut();
    }

    /** Types the title into the reminder dialog now open and saves it. */
    private static void save(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etTitle)).setText(title);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void aReminderIsAddedEditedAndRemovedOnTheServerAndOnlyConnectedCompanionsHearOfIt() throws Exception {
        NewHomeActivity home = Online.signIn(Online.newEmail());
        String connected = Online.connectedCompanion();
        String invited = Online.companion(3);
        ReminderSlideFragment slide = (ReminderSlideFragment) Online.showPage(home, 9);
        String slideId = slide.getArguments().getString("parseSlideId");

        Online.tile(slide, "Add").performClick();
        save("Pills");
        Online.untilEquals(List.of("Pills", "Add"), () -> Online.shown(slide));
        Online.untilPushed(connected, 1, slideId);
        // the same loop skipped the companion whose invitation is only sent
        assertTrue(Online.pushesTo(invited).isEmpty());

        Online.tile(slide, "Pills").performClick();
        save("Pills at noon");
        Online.untilEquals(List.of("Pills at noon", "Add"), () -> Online.shown(slide));
        assertEquals(1, ParseQuery.getQuery(Reminder.class).whereEqualTo("slideId", slideId).count());

        slide.getView().findViewById(R.id.edit_button).performClick();
        Online.tile(slide, "Pills at noon").performClick();
        Online.untilEquals(List.of("Add"), () -> Online.shown(slide));
        Online.untilEquals(3, () -> Online.pushesTo(connected).size());
        assertEquals(0, ParseQuery.getQuery(Reminder.class).whereEqualTo("slideId", slideId).count());
        assertEquals(0, Online.pushesTo(invited).size());
    }

    @Test
    public void aRemovedReminderNoLongerRings() throws Exception {
        NewHomeActivity home = Online.signIn(Online.newEmail());
        ReminderSlideFragment slide = (ReminderSlideFragment) Online.showPage(home, 9);
        Reminder pills = new Reminder();
        pills.setReminderTitle("Pills");
        pills.setDate(Reminders.date(Reminders.at(1, 9, 30)));
        pills.setTime("09:30 a.m.");
        pills.setNote("");
        pills.setRepeat(0);
        pills.setSlideID(slide.getArguments().getString("parseSlideId"));
        pills.save();
        slide.refreshSlide();
        Online.untilEquals(List.of("Pills", "Add"), () -> Online.shown(slide));
        assertEquals(1, Reminders.alarms().getScheduledAlarms().size());

        slide.getView().findViewById(R.id.edit_button).performClick();
        Online.tile(slide, "Pills").performClick();
        Online.untilEquals(List.of("Add"), () -> Online.shown(slide));
        assertEquals(0, Reminders.alarms().getScheduledAlarms().size());
    }
}
