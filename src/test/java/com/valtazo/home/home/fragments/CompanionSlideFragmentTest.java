package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.R;
import com.valtazo.home.activities.DialerActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Online;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompanionSlideFragmentTest {

    /** The next tests start signed out. */
    /** The signed-in user (the companion) asks the wiser: an invitation with this status. */
    private static String invitationTo(String wiserId, int status) throws Exception {
        Invitation invitation = new Invitation();
        invitation.setWIserID(wiserId);
        invitation.setCompanionID(ParseUser.getCurrentUser().getObjectId());
        invitation.setCompanionName(ParseUser.getCurrentUser().getUsername());
        invitation.setStatus(status);
        invitation.save();
        return invitation.getObjectId();
    }

    /** The companion page of this invitation, shown, once it has drawn the companion. */
    private static View page(NewHomeActivity home, String invitationId) throws Exception {
        ViewPager pager = home.findViewById(R.id.home_pager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (invitationId.equals(adapter.getItem(i).getArguments().getString("parseSlideId"))) {
                pager.setCurrentItem(i);
                HomeScreen.settle();
                View view = adapter.getItem(i).getView();
                Online.until(() -> view.findViewById(R.id.companion_slide_loader).getVisibility() == View.GONE);
                return view;
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.companion_remove_confirmation_yes).performClick();
    }

    @Test
    public void aRequestIsApprovedThenTheCompanionIsCalledOrRemoved() throws Exception {
        String wiserEmail = Online.newEmail("wiser");
        String wiserId = Online.logIn(wiserEmail).getObjectId();
        String annEmail = Online.newEmail("ann");
        String annId = Online.userWithPhone(annEmail);
        ParseUser.getCurrentUser().put("phoneNumber", "0521234567");
        ParseUser.getCurrentUser().save();
        String annInvitation = invitationTo(wiserId, 1);
        String bobEmail = Online.newEmail("bob");
        String bobId = Online.userWithPhone(bobEmail);
        String bobInvitation = invitationTo(wiserId, 0);
        NewHomeActivity home = Online.launch(wiserEmail);

        View ann = page(home, annInvitation);
        assertEquals(annEmail + " " + home.getString(R.string.would_like_to_be_your_companion), text(ann, R.id.companion_slide_text));
        assertEquals("Approve", text(ann, R.id.companion_slide_approve_btn));
        assertEquals("Reject", text(ann, R.id.companion_slide_reject_btn));
        ann.findViewById(R.id.companion_slide_approve_btn).performClick();
        confirm();
        JSONObject approved = Online.push(annId, "alert_message", home.getString(R.string.wiser_invite_invite));
        assertEquals(4, approved.getInt("updateRequestType"));
        assertEquals(wiserId, approved.getString("sentBy"));
        Online.until(() -> ann.findViewById(R.id.companion_slide_approve_btn).getVisibility() == View.GONE);
        assertEquals(annEmail + " " + home.getString(R.string.is_your_companion), text(ann, R.id.companion_slide_text));
        assertEquals("Remove", text(ann, R.id.companion_slide_reject_btn));
        // the call button is hidden once approved; its tap calls the companion's number
        ann.findViewById(R.id.companion_slide_approve_btn).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0521234567", call.getDataString());

        View bob = page(home, bobInvitation);
        bob.findViewById(R.id.companion_slide_approve_btn).performClick();
        assertEquals(DialerActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        bob.findViewById(R.id.companion_slide_reject_btn).performClick();
        confirm();
        JSONObject removed = Online.push(bobId, "objectId", wiserId);
        assertEquals(4, removed.getInt("updateRequestType"));
        assertEquals(home.getString(R.string.wiser_invite_decline), removed.getString("alert_message"));
        Online.until(() -> {
            try {
                return page(home, bobInvitation) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aSentInvitationIsResentThenRejected() throws Exception {
        String companionEmail = Online.newEmail("companion");
        String companionId = Online.userWithPhone(companionEmail);
        String wiserEmail = Online.newEmail("wiser");
        Online.logIn(wiserEmail);
        List<String> sent = new ArrayList<>();
        ParseApi.sendNewInvitation(companionEmail, sent::add);
        Online.until(() -> !sent.isEmpty());
        NewHomeActivity home = Online.launch(wiserEmail);

        View page = Online.page(home, CompanionSlideFragment.class).getView();
        Online.until(() -> page.findViewById(R.id.companion_slide_loader).getVisibility() == View.GONE);
        assertEquals(companionEmail + " " + home.getString(R.string.would_like_to_resend_companion), text(page, R.id.companion_slide_text));
        assertEquals("Resend", text(page, R.id.companion_slide_approve_btn));
        assertEquals("Reject", text(page, R.id.companion_slide_reject_btn));

        page.findViewById(R.id.companion_slide_approve_btn).performClick();
        confirm();
        JSONObject resent = Online.push(companionId, "screenName", home.getString(R.string.invite_companion));
        assertEquals(3, resent.getInt("updateRequestType"));

        page.findViewById(R.id.companion_slide_reject_btn).performClick();
        confirm();
        JSONObject rejected = Online.push(companionId, "alert_message", home.getString(R.string.wiser_invite_decline));
        assertEquals(4, rejected.getInt("updateRequestType"));
        Online.until(() -> text(page, R.id.companion_slide_reject_btn).equals("Remove"));
        assertEquals("Resend", text(page, R.id.companion_slide_approve_btn));

        // offline, nothing is changed
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        page.findViewById(R.id.companion_slide_reject_btn).performClick();
        assertEquals(home.getString(R.string.cannot_make_changes_while_no_internet),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_actions_button_resend)).getText().toString());
    }
}
