package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.receivers.ParseBroadcastReceiver;
import com.valtazo.home.testutil.Online;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperFragmentTest {

    /** The next tests start signed out. */
    /** The signed-in companion's invitation to the wiser, with this status. */
    private static String invitationTo(String wiserId, int status) throws Exception {
        Invitation invitation = new Invitation();
        invitation.setWIserID(wiserId);
        invitation.setCompanionID(ParseUser.getCurrentUser().getObjectId());
        invitation.setCompanionName(ParseUser.getCurrentUser().getUsername());
        invitation.setStatus(status);
        invitation.save();
        return invitation.getObjectId();
    }

    /** Opens the launcher from the notification with intent, as Android hands it to the running launcher. */
    private static View open(NewHomeActivity home, Intent intent) throws InterruptedException {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, intent);
        Online.until(() -> home.getSupportFragmentManager().findFragmentByTag("HelperFragment") != null
                && home.getSupportFragmentManager().findFragmentByTag("HelperFragment").getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag("HelperFragment").getView();
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.companion_remove_confirmation_yes).performClick();
    }

    private static boolean closed(NewHomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("HelperFragment") == null;
    }

    @Test
    public void theInviteNotificationOpensTheDialogThatApproves() throws Exception {
        String wiserEmail = Online.newEmail("wiser");
        String wiserId = Online.userWithPhone(wiserEmail);
        String companionEmail = Online.newEmail("companion");
        String companionId = Online.userWithPhone(companionEmail);
        String invitationId = invitationTo(wiserId, 1);
        JSONObject request = ParseApi.createUpdateRequestObject(null, 3, "", "would like to help you", true);
        request.put("invite_id", invitationId);
        List<String> sent = new ArrayList<>();
        ParseApi.push(wiserId, "You have a companion request", request, sent::add);
        Online.until(() -> !sent.isEmpty());
        NewHomeActivity home = Online.launch(wiserEmail);

        Online.deliver(Online.push(wiserId, "invite_id", invitationId));
        assertTrue(shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(broadcast -> "com.valtazo.home.RECEIVED_INVITE".equals(broadcast.getAction())));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Online.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(companionEmail + " would like to help you", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ParseBroadcastReceiver.DIALOG_NOTIFICATION, tapped.getIntExtra("notificationType", -1));

        View dialog = open(home, tapped);
        assertEquals(companionEmail + " " + home.getString(R.string.would_like_to_be_your_companion), text(dialog, R.id.companion_slide_text));
        assertEquals("Approve", text(dialog, R.id.companion_slide_approve_btn));
        assertEquals("Reject", text(dialog, R.id.companion_slide_reject_btn));
        dialog.findViewById(R.id.companion_slide_approve_btn).performClick();
        assertEquals(home.getString(R.string.companion_approve_confirmation, companionEmail),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_install_confirmaton_text)).getText().toString());
        confirm();
        JSONObject approved = Online.push(companionId, "alert_message", home.getString(R.string.wiser_invite_invite));
        assertEquals(4, approved.getInt("updateRequestType"));
        Online.until(() -> closed(home));
    }

    @Test
    public void aRejectedInvitationIsResentThenRejectedAndNeedsASignedInUser() throws Exception {
        String wiserEmail = Online.newEmail("wiser");
        String wiserId = Online.logIn(wiserEmail).getObjectId();
        String companionEmail = Online.newEmail("companion");
        String companionId = Online.userWithPhone(companionEmail);
        Online.logIn(wiserEmail);
        List<String> sent = new ArrayList<>();
        ParseApi.sendNewInvitation(companionEmail, sent::add);
        Online.until(() -> !sent.isEmpty());
        List<Invitation> invitation = new ArrayList<>();
        ParseApi.isInvitationExists(companionEmail, invitation::add);
        Online.until(() -> !invitation.isEmpty());
        invitation.get(0).setStatus(2);
        invitation.get(0).save();
        NewHomeActivity home = Online.launch(wiserEmail);
        // as after two earlier invite notifications: the invite counter has DIALOG_NOTIFICATION's value
        ParseBroadcastReceiver.INVITE_NOTIFICATION = ParseBroadcastReceiver.DIALOG_NOTIFICATION;
        Intent notification = new Intent(home, NewHomeActivity.class)
                .putExtra("notificationType", ParseBroadcastReceiver.DIALOG_NOTIFICATION)
                .putExtra("invite_id", invitation.get(0).getObjectId());

        View rejected = open(home, notification);
        assertEquals(companionEmail + " " + home.getString(R.string.would_like_to_resend_companion), text(rejected, R.id.companion_slide_text));
        assertEquals("Resend", text(rejected, R.id.companion_slide_approve_btn));
        assertEquals("Remove", text(rejected, R.id.companion_slide_reject_btn));
        rejected.findViewById(R.id.companion_slide_approve_btn).performClick();
        confirm();
        JSONObject resent = Online.push(companionId, "invite_id", invitation.get(0).getObjectId());
        assertEquals(3, resent.getInt("updateRequestType"));
        Online.until(() -> closed(home));

        View sentAgain = open(home, notification);
        assertEquals("Resend", text(sentAgain, R.id.companion_slide_approve_btn));
        assertEquals("Reject", text(sentAgain, R.id.companion_slide_reject_btn));
        sentAgain.findViewById(R.id.companion_slide_reject_btn).performClick();
        confirm();
        JSONObject declined = Online.push(companionId, "alert_message", home.getString(R.string.wiser_invite_decline));
        assertEquals(4, declined.getInt("updateRequestType"));
        Online.until(() -> closed(home));

        View signedOut = open(home, notification);
        ParseUser.logOut();
        signedOut.findViewById(R.id.companion_slide_reject_btn).performClick();
        assertEquals(home.getString(R.string.no_login_yet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_actions_button_resend)).getText().toString());
        assertFalse(closed(home));
    }
}
