package com.valtazo.home.ParseTools;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.ParseObjects.UserSetting;
import com.valtazo.home.ParseTools.ParseObjects.WiserListEntry;
import com.valtazo.home.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * ParseApi against the running Parse server (stubs/parse-server, started by .ci/run), as the
 * program calls it. Every test signs up fresh users, so runs don't disturb each other.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseApiTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Runs call and idles the main looper (where the SDK answers) until its callback has answered. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Consumer<SimpleCallback<T>> call) {
        final List<Object> answers = new ArrayList<>();
        call.accept(answers::add);
        idleUntil(answers, 1);
        return (T) answers.get(0);
    }

    private static String text(Consumer<SimpleCallback<String>> call) {
        return await(call);
    }

    private static void idleUntil(List<?> answers, int count) {
        long end = System.currentTimeMillis() + 30000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals("answers", count, answers.size());
    }

    private ParseUser logIn(String email) {
        ParseUser.logOut();
        return await(cb -> ParseApi.loginWithEmail(email, cb, activity));
    }

    private static String newEmail() {
        return "user" + System.nanoTime() + "@example.com";
    }

    private Slide slideOfType(String type) {
        for (Slide slide : ParseApiTest.<ArrayList<Slide>>await(ParseApi::getSlideState)) {
            if (slide.getType().equals(type)) return slide;
        }
        throw new AssertionError("no slide of type " + type);
    }

    @Test
    public void logInByEmailSignsUpThenLogsInTheSameUser() {
        String email = newEmail();
        ParseUser first = logIn(email);
        assertNotEquals("error", first.getObjectId());
        assertEquals(email, first.getUsername());
        ParseUser again = logIn(email);
        assertEquals(first.getObjectId(), again.getObjectId());
    }

    @Test
    public void baseSlidesOnceAndAtMostThreeOfAType() {
        logIn(newEmail());
        assertEquals("success", text(cb -> ParseApi.addBaseSlides(activity, cb)));
        assertEquals("prevented", text(cb -> ParseApi.addBaseSlides(activity, cb)));
        List<String> types = new ArrayList<>();
        for (Slide slide : ParseApiTest.<ArrayList<Slide>>await(ParseApi::getSlideState)) types.add(slide.getType());
        types.sort((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
        assertEquals(List.of("0", "1", "2", "5", "8", "9", "11"), types);

        // two more application slides are allowed, a fourth is not
        for (String expected : new String[]{"Apps", "Apps", "error"}) {
            Slide slide = new Slide();
            slide.setType("2");
            slide.setName("Apps");
            slide.setserial(2);
            slide.setWiserId(ParseUser.getCurrentUser().getObjectId());
            assertEquals(expected, ParseApiTest.<Slide>await(cb -> ParseApi.addNewSlide(slide, cb)).getName());
        }
    }

    @Test
    public void contactOnSlideOnceThenRemoved() throws Exception {
        logIn(newEmail());
        text(cb -> ParseApi.addBaseSlides(activity, cb));
        String slideId = slideOfType("1").getObjectId();
        ParseContact contact = new ParseContact();
        contact.setWiserId(ParseUser.getCurrentUser().getObjectId());
        contact.setName("Ann Lee");
        contact.setLookUpId("lookup-1");
        ParseApi.setPhoneNumbers(contact, "0521234", "031234");
        contact.save();

        assertEquals("success", text(cb -> ParseApi.addContactToSlide(contact, slideId, cb)));
        assertEquals("contactsExists", text(cb -> ParseApi.addContactToSlide(contact, slideId, cb)));
        ParseContact picked = new ParseContact();
        picked.setWiserId(ParseUser.getCurrentUser().getObjectId());
        picked.setLookUpId("lookup-1");
        assertEquals(contact.getObjectId(), ParseApiTest.<ParseContact>await(cb -> ParseApi.getContactBywiserIdAndLookupId(picked, cb)).getObjectId());
        List<ParseContact> onSlide = await(cb -> ParseApi.getContactsBySlide(activity, slideId, cb));
        assertEquals("Ann Lee", onSlide.get(0).getName());
        assertEquals(List.of("031234", "0521234"), onSlide.get(0).getPhoneNumbers());

        assertEquals("success", text(cb -> ParseApi.removeContactFromSlide("lookup-1", slideId, cb)));
        assertTrue(ParseApiTest.<List<ParseContact>>await(cb -> ParseApi.getContactsBySlide(activity, slideId, cb)).isEmpty());
    }

    @Test
    public void appAndSettingOnSlideWithTheCachedAnswerFirst() {
        logIn(newEmail());
        text(cb -> ParseApi.addBaseSlides(activity, cb));
        String slideId = slideOfType("2").getObjectId();
        List<Object[]> answers = new ArrayList<>();
        ComplicatedCallBack<Slide> slideAnswers = new ComplicatedCallBack<Slide>() {
            @Override
            public void onDone(Slide slide, int answer, boolean hasCache) {
                answers.add(new Object[]{slide.getList("apps").size(), answer, hasCache});
            }
        };
        App app = new App();
        app.setPackageName("com.example.notes");
        app.setLabel("Notes");
        assertEquals("success", text(cb -> ParseApi.addAppToSlide(activity, app, slideId, cb)));
        ParseApi.getSlide(activity, slideId, slideAnswers);
        idleUntil(answers, 1);

        App same = new App();
        same.setPackageName("com.example.notes");
        same.setLabel("Notes");
        assertEquals(activity.getString(R.string.app_already_exists_in_this_slide), text(cb -> ParseApi.addAppToSlide(activity, same, slideId, cb)));
        assertEquals("success", text(cb -> ParseApi.removeAppFromSlide(slideId, "com.example.notes", cb)));
        // the cached answer (still with the app) comes first, then the server's
        ParseApi.getSlide(activity, slideId, slideAnswers);
        idleUntil(answers, 3);
        assertEquals("[1, 1, false]", List.of(answers.get(0)).toString());
        assertEquals("[1, 1, true]", List.of(answers.get(1)).toString());
        assertEquals("[0, 2, true]", List.of(answers.get(2)).toString());

        UserSetting setting = new UserSetting();
        setting.setType("wifi");
        assertEquals("success", text(cb -> ParseApi.addSettingToSlide(setting, slideId, cb)));
        List<UserSetting> settings = ParseApiTest.<Slide>await(cb -> ParseApi.getSlide(activity, slideId, cb)).getList("user_settings");
        assertEquals("wifi", settings.get(0).getType());
        assertEquals("success", text(cb -> ParseApi.removeUserSettingFromSlide(setting.getObjectId(), slideId, cb)));
        assertTrue(ParseApiTest.<Slide>await(cb -> ParseApi.getSlide(activity, slideId, cb)).getList("user_settings").isEmpty());
    }

    @Test
    public void directionAndReminderAddedEditedRemoved() {
        logIn(newEmail());
        text(cb -> ParseApi.addBaseSlides(activity, cb));
        String directionsSlide = slideOfType("8").getObjectId();
        Direction direction = new Direction();
        direction.setName("Home");
        direction.setAddress("1 Main St");
        direction.setLat(32.5);
        direction.setLon(34.75);
        assertEquals("success", text(cb -> ParseApi.addDirectionToSlide(direction, directionsSlide, cb)));
        List<Direction> directions = await(cb -> ParseApi.getDirectionsBySlide(activity, directionsSlide, cb));
        assertEquals("1 Main St", directions.get(0).getAddress());
        assertEquals(32.5, directions.get(0).getLat(), 0);
        assertEquals("success", text(cb -> ParseApi.removeDirectionFromSlide(direction.getObjectId(), directionsSlide, cb)));
        assertTrue(ParseApiTest.<List<Direction>>await(cb -> ParseApi.getDirectionsBySlide(activity, directionsSlide, cb)).isEmpty());

        String remindersSlide = slideOfType("11").getObjectId();
        Reminder reminder = new Reminder();
        reminder.setReminderTitle("Pills");
        reminder.setDate("01/02/2027");
        reminder.setTime("08:00");
        reminder.setRepeat(1);
        reminder.setNote("");
        assertEquals("success", text(cb -> ParseApi.addReminderToSlide(reminder, remindersSlide, cb)));
        // as ReminderSlideFragment.EditReminder does: a new object naming the stored one
        Reminder edit = new Reminder();
        edit.setReminderTitle("Pills at noon");
        edit.setTime("12:00");
        edit.setReminderId(reminder.getObjectId());
        assertEquals("success", text(cb -> ParseApi.editReminderToSlide(edit, cb)));
        List<Reminder> reminders = await(cb -> ParseApi.getRemindersBySlide(activity, remindersSlide, cb));
        assertEquals("Pills at noon", reminders.get(0).getReminderTitle());
        assertEquals("01/02/2027", reminders.get(0).getDate());
        assertEquals("success", text(cb -> ParseApi.removeReminderFromSlide(reminder.getObjectId(), remindersSlide, cb)));
        assertTrue(ParseApiTest.<List<Reminder>>await(cb -> ParseApi.getRemindersBySlide(activity, remindersSlide, cb)).isEmpty());
    }

    @Test
    public void invitationAcceptedDeletedAndPushesRecorded() throws Exception {
        String companionEmail = newEmail();
        String companionId = logIn(companionEmail).getObjectId();
        ParseApi.subscribeToPush("");
        ParseInstallation.getCurrentInstallation().save();
        String wiserId = logIn(newEmail()).getObjectId();

        assertTrue(ParseApiTest.<Boolean>await(cb -> ParseApi.isUserExistAtServer(companionEmail, cb)));
        assertNull(ParseApiTest.<Invitation>await(cb -> ParseApi.isInvitationExists(companionEmail, cb)));
        assertEquals("success", text(cb -> ParseApi.sendNewInvitation(companionEmail, cb)));
        Invitation sent = await(cb -> ParseApi.isInvitationExists(companionEmail, cb));
        assertEquals(3, sent.getInt("status"));
        assertEquals("success", text(cb -> ParseApi.sendInvitationPush("You have a request", "invite", companionEmail, cb)));
        JSONObject invitePush = recordedPush("invite_id", sent.getObjectId());
        assertEquals(3, invitePush.getInt("updateRequestType"));
        assertEquals("You have a request", invitePush.getString("alert_title"));

        // the companion accepts: status 0, as the companion slide saves it
        Invitation invitation = await(cb -> ParseApi.getInviteById(sent.getObjectId(), cb));
        invitation.setStatus(0);
        invitation.save();
        ArrayList<Invitation> invitations = await(ParseApi::getInvitatioData);
        assertEquals(companionId, invitations.get(0).getCompanionID());
        ParseUser companion = await(cb -> ParseApi.getUserInviteDetails(sent.getObjectId(), cb));
        assertEquals(companionEmail, companion.getUsername());
        assertEquals(0, companion.get("status"));
        WiserListEntry entry = ParseApiTest.<CopyOnWriteArrayList<WiserListEntry>>await(ParseApi::getMainListData).get(0);
        assertEquals(companionId, entry.getWiserId());
        assertEquals(0, entry.getStatus());

        // the fan-out every slide change makes: an update push to the connected companion
        JSONObject update = ParseApi.createUpdateRequestObject("slide-" + wiserId, 1, "", "wiser updated", true);
        assertEquals("success", text(cb -> ParseApi.push(companionId, null, update, cb)));
        JSONObject pushed = recordedPush("objectId", "slide-" + wiserId);
        assertEquals(1, pushed.getInt("updateRequestType"));
        assertEquals("wiser updated", pushed.getString("alert_message"));
        assertEquals(wiserId, pushed.getString("sentBy"));

        assertEquals("success", text(cb -> ParseApi.deleteInvitation(sent.getObjectId(), cb)));
        assertTrue(ParseApiTest.<ArrayList<Invitation>>await(ParseApi::getInvitatioData).isEmpty());
    }

    /** The data of the push the server recorded (GET /test/pushes) for this device with key = value. */
    private static JSONObject recordedPush(String key, String value) throws Exception {
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try (InputStream in = new URL("http://127.0.0.1:1337/test/pushes").openStream()) {
                JSONArray pushes = new JSONArray(new Scanner(in).useDelimiter("\\A").next());
                for (int i = 0; i < pushes.length(); i++) {
                    JSONObject push = pushes.getJSONObject(i);
                    JSONObject data = push.getJSONObject("body").getJSONObject("data");
                    if (value.equals(data.optString(key))
                            && push.getJSONArray("installations").getJSONObject(0).getString("installationId").equals(installationId)) {
                        return data;
                    }
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no push recorded with " + key + " = " + value);
    }

    @Test
    public void withNoUserLoggedInCallsFailTheWayCallersHandle() {
        ArrayList<Slide> state = await(ParseApi::getSlideState);
        assertEquals("error", state.get(0).getType());
        assertNull(ParseApiTest.<ArrayList<Invitation>>await(ParseApi::getInvitatioData));
        assertNull(text(cb -> ParseApi.addBaseSlides(activity, cb)));
    }
}
