package com.valtazo.home.home.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.testutil.HomeScreen;
import com.valtazo.home.testutil.Online;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MainWisersListFragmentTest {

    /** The next tests start signed out. */
    private String wiserEmail;
    private String wiserId;
    private String annEmail, bobEmail, carlEmail;
    private String annId, bobId, carlId;

    /**
     * The wiser invited Ann (sent, 3); Bob asked to be the wiser's companion (received, 1); the
     * wiser is Carl's companion (connected, 0). Ann has a photo.
     */
    private NewHomeActivity launch() throws Exception {
        wiserEmail = Online.newEmail("wiser");
        wiserId = Online.logIn(wiserEmail).getObjectId();
        annEmail = Online.newEmail("ann");
        annId = Online.userWithPhone(annEmail);
        ParseFile photo = new ParseFile("image.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        photo.save();
        ParseUser.getCurrentUser().put("image", photo);
        ParseUser.getCurrentUser().save();
        bobEmail = Online.newEmail("bob");
        bobId = Online.userWithPhone(bobEmail);
        save(wiserId, wiserEmail, bobId, bobEmail, 1);
        carlEmail = Online.newEmail("carl");
        carlId = Online.userWithPhone(carlEmail);
        save(carlId, carlEmail, wiserId, wiserEmail, 0);
        Online.logIn(wiserEmail);
        List<String> sent = new ArrayList<>();
        ParseApi.sendNewInvitation(annEmail, sent::add);
        Online.until(() -> !sent.isEmpty());
        return Online.launch(wiserEmail);
    }

    private static void save(String wiserId, String wiserName, String companionId, String companionName, int status) throws Exception {
        Invitation invitation = new Invitation();
        invitation.setWIserID(wiserId);
        invitation.setWiserName(wiserName);
        invitation.setCompanionID(companionId);
        invitation.setCompanionName(companionName);
        invitation.setStatus(status);
        invitation.save();
    }

    /** Name -> status text of the list's rows. */
    private static Map<String, String> rows(RecyclerView list) {
        Map<String, String> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.main_wiser_list_item_name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.main_wiser_list_item_status)).getText().toString());
        }
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.main_wiser_list_item_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static RecyclerView shownList(NewHomeActivity home) throws Exception {
        RecyclerView list = Online.page(home, MainWisersListFragment.class).getView().findViewById(R.id.main_wisers_list);
        Online.until(() -> list.getChildCount() == 3);
        return list;
    }

    @Test
    public void everyInvitationIsListedWithStatusAndPhotoAndKeptForOffline() throws Exception {
        NewHomeActivity home = launch();
        RecyclerView list = shownList(home);
        Map<String, String> expected = new TreeMap<>();
        expected.put(annEmail, home.getString(R.string.sent_from_wiser));
        expected.put(bobEmail, home.getString(R.string.received_from_companion));
        expected.put(carlEmail, home.getString(R.string.connected));
        assertEquals(expected, rows(list));
        ParseFile photo = ParseUser.getQuery().get(annId).getParseFile("image");
        SimpleDraweeView annPhoto = row(list, annEmail).findViewById(R.id.invite_screen_profile_photo);
        Online.until(() -> annPhoto.getController() != null && annPhoto.getController().toString().contains(photo.getUrl()));

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) {
            shadowOf(connectivity).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    network.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // the launcher comes back to the front without network
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        HomeScreen.settle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.no_internet_connection_button_cancel));
        assertEquals(expected, rows(list));
    }

    /** Taps the button of the dialog on top and returns the message of the dialog it opens. */
    private static String tap(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvChooseMessage)).getText().toString();
    }

    @Test
    public void rowsAreApprovedRejectedOrDeletedByTheirStatus() throws Exception {
        NewHomeActivity home = launch();
        RecyclerView list = shownList(home);

        // received: approve or reject
        row(list, bobEmail).performClick();
        assertEquals(home.getString(R.string.do_you_status_approve, bobEmail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvChooseMessage)).getText().toString());
        assertEquals(home.getString(R.string.are_you_status_approve, bobEmail), tap(R.id.dialog_invitation_actions_button_resend));
        tap(R.id.dialog_invitation_actions_button_resend);
        assertEquals(4, Online.push(bobId, "alert_message", home.getString(R.string.your_companion_request_has_been_approved)).getInt("updateRequestType"));
        Online.until(() -> rows(list).get(bobEmail).equals(home.getString(R.string.connected)));

        // connected: reject
        row(list, carlEmail).performClick();
        assertEquals(home.getString(R.string.are_you_status_reject, carlEmail), tap(R.id.dialog_invitation_actions_button_resend));
        tap(R.id.dialog_invitation_actions_button_resend);
        assertEquals(4, Online.push(carlId, "alert_message", home.getString(R.string.your_companion_request_has_been_rejected)).getInt("updateRequestType"));
        Online.until(() -> rows(list).get(carlEmail).equals(home.getString(R.string.rejected)));

        // sent: approve or delete
        row(list, annEmail).performClick();
        assertEquals(home.getString(R.string.delete_caps),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invitation_actions_button_remove)).getText().toString());
        assertEquals(home.getString(R.string.are_you_status_delete, annEmail), tap(R.id.dialog_invitation_actions_button_remove));
        tap(R.id.dialog_invitation_actions_button_resend);
        JSONObject deleted = Online.push(annId, "objectId", wiserId);
        assertEquals(home.getString(R.string.wiser_invite_decline), deleted.getString("alert_message"));
        Online.until(() -> {
            try {
                RecyclerView rebuilt = Online.page(home, MainWisersListFragment.class).getView().findViewById(R.id.main_wisers_list);
                return rows(rebuilt).size() == 2 && !rows(rebuilt).containsKey(annEmail);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
