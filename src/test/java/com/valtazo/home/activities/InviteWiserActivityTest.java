package com.valtazo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.fragments.MainWisersListFragment;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.testutil.FakeContactsProvider;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Online;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteWiserActivityTest {

    /** The next tests start signed out. */
    @Test
    public void theCompanionsListInvitesAContactWhoHasAnAccount() throws Exception {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        String companionEmail = Online.newEmail("companion");
        String companionId = Online.userWithPhone(companionEmail);
        Contact contact = new Contact();
        contact.setDisplayName("Ann Lee");
        contact.setMobileNumber("0521234567");
        contact.setEmail(companionEmail);
        AndroidContactsConnector.addAndroidContact(RuntimeEnvironment.getApplication(), contact);
        NewHomeActivity home = Online.launch(Online.newEmail("wiser"));

        Online.page(home, MainWisersListFragment.class).getView().findViewById(R.id.main_fragment_invite_btn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(InviteWiserActivity.class.getName(), started.getComponent().getClassName());

        InviteWiserActivity invite = Robolectric.buildActivity(InviteWiserActivity.class, started).setup().get();
        AutoCompleteTextView field = invite.findViewById(R.id.invite_list_fragment_search_field);
        Online.until(() -> field.getAdapter() != null);
        field.setText(companionEmail.substring(0, 12));
        Online.until(() -> field.getAdapter().getCount() == 1);
        field.setText(companionEmail);
        invite.findViewById(R.id.invite_list_invite_btn).performClick();
        Online.until(invite::isFinishing);

        JSONObject push = Online.push(companionId, "updateRequestType", "3");
        assertEquals(home.getString(R.string.you_have_a_wiser_request), push.getString("alert_title"));
        assertTrue(push.has("invite_id"));
    }

    private static String inviteAndAnswer(InviteWiserActivity invite, String email) throws InterruptedException {
        ((TextView) invite.findViewById(R.id.invite_list_fragment_search_field)).setText(email);
        Dialog before = ShadowDialog.getLatestDialog();
        invite.findViewById(R.id.invite_list_invite_btn).performClick();
        Online.until(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_actions_button_resend) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_actions_button_resend)).getText().toString();
    }

    @Test
    public void anEmptyUnknownInvitedOrInvitingAddressIsRefused() throws Exception {
        String pendingEmail = Online.newEmail("pending");
        Online.logIn(pendingEmail);
        String invitingEmail = Online.newEmail("inviting");
        String wiserEmail = Online.newEmail("wiser");
        Online.logIn(wiserEmail);
        Online.logIn(invitingEmail);
        List<String> sent = new ArrayList<>();
        ParseApi.sendNewInvitation(wiserEmail, sent::add);
        Online.until(() -> sent.size() == 1);
        Online.logIn(wiserEmail);
        ParseApi.sendNewInvitation(pendingEmail, sent::add);
        Online.until(() -> sent.size() == 2);
        assertEquals(List.of("success", "success"), sent);
        InviteWiserActivity invite = Robolectric.buildActivity(InviteWiserActivity.class).setup().get();
        HomeScreen.settle();

        assertEquals(invite.getString(R.string.enter_valid_email), inviteAndAnswer(invite, ""));
        String unknown = Online.newEmail("nobody");
        assertEquals(invite.getString(R.string.status_not_found, unknown), inviteAndAnswer(invite, unknown));
        assertEquals(invite.getString(R.string.status_sent_from_wiser), inviteAndAnswer(invite, pendingEmail));
        assertEquals(invite.getString(R.string.already_companion_user), inviteAndAnswer(invite, invitingEmail));
        List<Invitation> pending = new ArrayList<>();
        ParseApi.isInvitationExists(pendingEmail, pending::add);
        Online.until(() -> pending.size() == 1);
        pending.get(0).setStatus(0);
        pending.get(0).save();
        assertEquals(invite.getString(R.string.already_your_helper), inviteAndAnswer(invite, pendingEmail));
        assertFalse(invite.isFinishing());
    }

    @Test
    public void anEndedSessionSaysSo() throws Exception {
        String companionEmail = Online.newEmail("companion");
        Online.logIn(companionEmail);
        Online.logIn(Online.newEmail("wiser"));
        Online.endSession();
        InviteWiserActivity invite = Robolectric.buildActivity(InviteWiserActivity.class).setup().get();
        HomeScreen.settle();

        assertEquals(invite.getString(R.string.invalis_session), inviteAndAnswer(invite, companionEmail));
    }
}
