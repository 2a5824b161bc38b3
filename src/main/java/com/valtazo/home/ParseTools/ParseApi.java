package com.valtazo.home.ParseTools;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Patterns;

import com.crashlytics.android.Crashlytics;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.ParseTools.ParseObjects.Setting;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.ParseObjects.UserSetting;
import com.valtazo.home.ParseTools.ParseObjects.WiserListEntry;
import com.valtazo.home.R;
import com.valtazo.home.home.database.PeopleSlidesDataBase;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.home.database.ReminderSildesDataBase;
import com.valtazo.home.people.utilities.AndroidContactsConnector;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The program's online mode: every read and write of the Parse backend, as static calls. Results
 * come back through SimpleCallback on the main thread (the SDK delivers its callbacks there).
 * A ComplicatedCallBack passed to getSlide or getInvitatioData gets onDone(result, n, hasCache):
 * n numbers the answers (1, 2), hasCache tells whether a cached answer exists; when it does, the
 * cached answer comes first (n = 1) and the server's second (n = 2), otherwise the server's answer
 * is the only one (n = 1).
 * Failed lookups answer null, or an object marked "error" where the callers test for it: a user
 * with objectId "error" (username = the message), a slide named/typed "error".
 * Users are Parse users whose username is their e-mail; slides, apps and contacts carry the owner's
 * user id (wiser_id / wiserId); a slide lists its contacts, apps, directions and user_settings,
 * reminders point back to their slide by slideId.
 */
public class ParseApi {

    /**
     * The slide types a new user starts with: home, favourite people, applications, settings,
     * directions, SOS and reminders.
     */
    private static final int[] BASE_SLIDE_TYPES = {0, 1, 2, 5, 8, 9, 11};

    private interface Answer<T extends ParseObject, R> {
        R of(List<T> objects, ParseException e);
    }

    private interface Match {
        boolean is(ParseObject item);
    }

    /** For items a slide may hold more than once: no item already on the slide matches. */
    private static final Match NO_MATCH = new Match() {
        @Override
        public boolean is(ParseObject item) {
            return false;
        }
    };

    private static String currentUserId() {
        ParseUser user = ParseUser.getCurrentUser();
        return user == null ? null : user.getObjectId();
    }

    private static ParseUser errorUser(String message) {
        ParseUser user = new ParseUser();
        user.setObjectId("error");
        user.setUsername(String.valueOf(message));
        return user;
    }

    private static Slide errorSlide(String message) {
        Slide slide = new Slide();
        slide.setType("error");
        slide.setName(String.valueOf(message));
        return slide;
    }

    private static SaveCallback result(final SimpleCallback<String> callback, final String failure) {
        return new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                }
                callback.onDone(e == null ? "success" : failure);
            }
        };
    }

    /**
     * Runs the query and hands what answer makes of it to the callback: a ComplicatedCallBack gets
     * the cached answer first when there is one (see the class comment), a SimpleCallback the
     * server's answer only. Every server answer is kept in the query cache.
     */
    @SuppressWarnings("unchecked")
    private static <T extends ParseObject, R> void answer(ParseQuery<T> query, final SimpleCallback<R> callback, final Answer<T, ? extends R> answer) {
        final boolean hasCache = callback instanceof ComplicatedCallBack && query.hasCachedResult();
        query.setCachePolicy(hasCache ? ParseQuery.CachePolicy.CACHE_THEN_NETWORK : ParseQuery.CachePolicy.NETWORK_ONLY);
        final int[] answers = {0};
        query.findInBackground(new FindCallback<T>() {
            @Override
            public void done(List<T> objects, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                }
                R result = answer.of(objects, e);
                if (callback instanceof ComplicatedCallBack) {
                    ((ComplicatedCallBack<R>) callback).onDone(result, ++answers[0], hasCache);
                } else {
                    callback.onDone(result);
                }
            }
        });
    }

    private static <T extends ParseObject> Answer<T, ArrayList<T>> list() {
        return new Answer<T, ArrayList<T>>() {
            @Override
            public ArrayList<T> of(List<T> objects, ParseException e) {
                return e == null ? new ArrayList<T>(objects) : null;
            }
        };
    }

    private static <T extends ParseObject> Answer<T, T> first() {
        return new Answer<T, T>() {
            @Override
            public T of(List<T> objects, ParseException e) {
                return e == null && objects.size() > 0 ? objects.get(0) : null;
            }
        };
    }

    private static ParseQuery<Slide> slideQuery(String slideId) {
        ParseQuery<Slide> query = ParseQuery.getQuery(Slide.class);
        query.whereEqualTo("objectId", slideId);
        query.include("contacts");
        query.include("apps");
        query.include("directions");
        query.include("user_settings");
        return query;
    }

    private static <T extends ParseObject> ArrayList<T> available(List<T> list) {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : list) {
            if (item != null && item.isDataAvailable()) {
                result.add(item);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- account and push

    /**
     * Logs in the user whose username is this e-mail, signing the user up on the first log-in. The
     * account rests on the e-mail the device's Google sign-in gave, so the e-mail is also the
     * password. An empty e-mail lets the user pick one of the device's accounts first. The e-mail
     * is kept as the "chosenEmail" preference for the next log-in.
     */
    public static void loginWithEmail(final String email, final SimpleCallback<ParseUser> callback, final Activity activity) {
        if (email.isEmpty()) {
            List<String> accounts = new ArrayList<String>();
            for (Account account : AccountManager.get(activity).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    accounts.add(account.name);
                }
            }
            createEmailChooserDialog(accounts, callback, activity);
            return;
        }
        ParseUser.logInInBackground(email, email, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e == null) {
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("chosenEmail", email).commit();
                    callback.onDone(user);
                } else if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                    final ParseUser newUser = new ParseUser();
                    newUser.setUsername(email);
                    newUser.setEmail(email);
                    newUser.setPassword(email);
                    newUser.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("chosenEmail", email).commit();
                                callback.onDone(newUser);
                            } else {
                                Crashlytics.logException(e);
                                callback.onDone(errorUser(e.getMessage()));
                            }
                        }
                    });
                } else {
                    Crashlytics.logException(e);
                    callback.onDone(errorUser(e.getMessage()));
                }
            }
        });
    }

    public static void logInWiser(String email, Activity activity, SimpleCallback<ParseUser> callback) {
        loginWithEmail(email, callback, activity);
    }

    /**
     * Lists the e-mails; the picked one is logged in, cancelling answers an "error" user.
     */
    public static void createEmailChooserDialog(List<String> accounts, final SimpleCallback<ParseUser> callback, final Activity activity) {
        final String[] emails = accounts.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setItems(emails, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginWithEmail(emails[which], callback, activity);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onDone(errorUser("no e-mail chosen"));
                    }
                })
                .show();
    }

    /**
     * Stores the picture at imageUrl as the current user's "image".
     */
    public static void uploadUserImage(final Activity activity, final String imageUrl, final SimpleCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    ParseFile image = new ParseFile("image.png", out.toByteArray());
                    image.save();
                    ParseUser user = ParseUser.getCurrentUser();
                    user.put("image", image);
                    user.save();
                    result = "success";
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                final String answer = result;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(answer);
                    }
                });
            }
        }).start();
    }

    /**
     * Ties this device's installation to the current user (push() finds a user's devices by it)
     * and subscribes it to the channel.
     */
    public static void subscribeToPush(String channel) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("user", ParseUser.getCurrentUser());
        installation.addUnique("channels", channel);
        installation.saveInBackground();
    }

    /**
     * The payload of an update push (ParseBroadcastReceiver reads it): the request type, the
     * slide (or other object) id, the screen name and the message; with fromMe the current user's
     * id as "sentBy", by which the receivers skip their own pushes and show who sent them.
     */
    public static JSONObject createUpdateRequestObject(String objectId, int updateRequestType, String screenName, String message, boolean fromMe) {
        JSONObject data = new JSONObject();
        try {
            data.put("updateRequestType", updateRequestType);
            data.put("objectId", objectId);
            data.put("screenName", screenName);
            data.put("alert_message", message);
            if (fromMe && ParseUser.getCurrentUser() != null) {
                data.put("sentBy", ParseUser.getCurrentUser().getObjectId());
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        return data;
    }

    /**
     * Sends data (with a non-empty title as "alert_title") to the devices of user userId through
     * the server's Cloud Code function "push" (stubs/parse-server/server/cloud.js): Parse Server
     * takes pushes only with the master key, which stays on the server. Answers "success" or
     * "error".
     */
    public static void push(String userId, String title, JSONObject data, final SimpleCallback<String> callback) {
        // the SDK sends maps, not JSONObjects (the payload's values are plain)
        HashMap<String, Object> payload = new HashMap<String, Object>();
        try {
            if (title != null && !title.isEmpty()) {
                data.put("alert_title", title);
            }
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                payload.put(key, data.get(key));
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("data", payload);
        ParseCloud.callFunctionInBackground("push", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                }
                callback.onDone(e == null ? "success" : "error");
            }
        });
    }

    public static void cancelNotifications(Activity activity, int notificationId) {
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public static boolean isPackageExists(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The user, or a user with objectId "error" and the message as username. Parse Server hides
     * other users' "email"; callers read it (companions' e-mails), so it is given as the username,
     * which is the e-mail.
     */
    public static void getParseUser(String userId, final SimpleCallback<ParseUser> callback) {
        ParseUser.getQuery().getInBackground(userId, new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                } else if (user.getEmail() == null) {
                    user.setEmail(user.getUsername());
                }
                callback.onDone(e == null ? user : errorUser(e.getMessage()));
            }
        });
    }

    public static void isUserExistAtServer(String email, final SimpleCallback<Boolean> callback) {
        ParseUser.getQuery().whereEqualTo("username", email).findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> users, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                }
                callback.onDone(e == null && users.size() > 0);
            }
        });
    }

    // ---------------------------------------------------------------- slides

    /**
     * The current user's slides, or one slide of type "error" named with the message.
     */
    public static void getSlideState(final SimpleCallback<ArrayList<Slide>> callback) {
        String userId = currentUserId();
        if (userId == null) {
            callback.onDone(new ArrayList<Slide>(Arrays.asList(errorSlide("no user is logged in"))));
            return;
        }
        ParseQuery.getQuery(Slide.class).whereEqualTo("wiser_id", userId).findInBackground(new FindCallback<Slide>() {
            @Override
            public void done(List<Slide> slides, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                }
                callback.onDone(e == null ? new ArrayList<Slide>(slides) : new ArrayList<Slide>(Arrays.asList(errorSlide(e.getMessage()))));
            }
        });
    }

    /**
     * Gives a user without slides one slide of each base type ("success"); a user who has slides
     * keeps them ("prevented"); null when it fails.
     */
    public static void addBaseSlides(final Context context, final SimpleCallback<String> callback) {
        final String userId = currentUserId();
        if (userId == null) {
            callback.onDone(null);
            return;
        }
        ParseQuery.getQuery(Slide.class).whereEqualTo("wiser_id", userId).findInBackground(new FindCallback<Slide>() {
            @Override
            public void done(List<Slide> slides, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    callback.onDone(null);
                    return;
                }
                if (slides.size() > 0) {
                    callback.onDone("prevented");
                    return;
                }
                List<Slide> baseSlides = new ArrayList<Slide>();
                for (int type : BASE_SLIDE_TYPES) {
                    Slide slide = new Slide();
                    slide.setType(String.valueOf(type));
                    // named as SlideChooserFragment names a new slide: NewHomeActivity.allowRemoveSlide
                    // finds a slide's kind by its name in the fragments' class names
                    slide.setName(type == 1 ? context.getString(R.string.favorite_people_name) : slide.getDialogSlideName(context, type));
                    slide.setserial(0);
                    slide.setSlideLocalId("0");
                    slide.setWiserId(userId);
                    baseSlides.add(slide);
                }
                ParseObject.saveAllInBackground(baseSlides, result(callback, null));
            }
        });
    }

    /**
     * Saves the new slide; a user has at most 3 slides of a type, past that the answer is a slide
     * named "error".
     */
    public static void addNewSlide(final Slide slide, final SimpleCallback<Slide> callback) {
        ParseQuery.getQuery(Slide.class).whereEqualTo("wiser_id", slide.getWiserId()).whereEqualTo("slide_type", slide.getType())
                .findInBackground(new FindCallback<Slide>() {
                    @Override
                    public void done(List<Slide> sameType, ParseException e) {
                        if (e != null || sameType.size() >= 3) {
                            callback.onDone(errorSlide(e == null ? "error" : e.getMessage()));
                            return;
                        }
                        slide.setSlideLocalId(String.valueOf(slide.getserial()));
                        slide.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e != null) {
                                    Crashlytics.logException(e);
                                }
                                callback.onDone(e == null ? slide : errorSlide(e.getMessage()));
                            }
                        });
                    }
                });
    }

    public static void removeSlide(String slideId, SimpleCallback<String> callback) {
        ParseObject.createWithoutData(Slide.class, slideId).deleteInBackground(deleted(callback, null));
    }

    private static DeleteCallback deleted(final SimpleCallback<String> callback, final String failure) {
        return new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                }
                callback.onDone(e == null ? "success" : failure);
            }
        };
    }

    /**
     * The slide with its contacts, apps, directions and user settings; null when it no longer
     * exists, a slide named "error" when it can't be read.
     */
    public static void getSlide(Activity activity, String slideId, SimpleCallback<Slide> callback) {
        answer(slideQuery(slideId), callback, new Answer<Slide, Slide>() {
            @Override
            public Slide of(List<Slide> slides, ParseException e) {
                if (e != null) {
                    return errorSlide(e.getMessage());
                }
                return slides.size() > 0 ? slides.get(0) : null;
            }
        });
    }

    private static <T extends ParseObject> void slideList(String slideId, final String key, SimpleCallback<List<T>> callback) {
        answer(slideQuery(slideId), callback, new Answer<Slide, List<T>>() {
            @Override
            public List<T> of(List<Slide> slides, ParseException e) {
                if (e != null || slides.size() == 0) {
                    return null;
                }
                List<T> list = slides.get(0).getList(key);
                return list == null ? new ArrayList<T>() : available(list);
            }
        });
    }

    public static void getContactsBySlide(Activity activity, String slideId, SimpleCallback<List<ParseContact>> callback) {
        slideList(slideId, "contacts", callback);
    }

    public static void getAppsBySlideId(String slideId, SimpleCallback<List<App>> callback) {
        slideList(slideId, "apps", callback);
    }

    public static void getDirectionsBySlide(Activity activity, String slideId, SimpleCallback<List<Direction>> callback) {
        answer(ParseQuery.getQuery(Direction.class).whereEqualTo("slideId", slideId), callback, ParseApi.<Direction>list());
    }

    public static void getRemindersBySlide(Context context, String slideId, SimpleCallback<List<Reminder>> callback) {
        answer(ParseQuery.getQuery(Reminder.class).whereEqualTo("slideId", slideId), callback, ParseApi.<Reminder>list());
    }

    /**
     * Adds item to the slide's list key, unless exists finds it there (then the answer is
     * existsAnswer); "success" when saved, failure when the slide can't be read or saved.
     */
    private static void addToSlide(String slideId, final String key, final ParseObject item, final Match exists, final String existsAnswer,
                                   final String failure, final SimpleCallback<String> callback) {
        slideQuery(slideId).getFirstInBackground(new GetCallback<Slide>() {
            @Override
            public void done(Slide slide, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    callback.onDone(failure);
                    return;
                }
                List<ParseObject> list = slide.getList(key);
                if (list != null) {
                    for (ParseObject listed : available(list)) {
                        if (exists.is(listed)) {
                            callback.onDone(existsAnswer);
                            return;
                        }
                    }
                }
                slide.add(key, item);
                slide.saveInBackground(result(callback, failure));
            }
        });
    }

    /**
     * Drops the items that match from the slide's list key; "success", or null when it fails.
     */
    private static void removeFromSlide(String slideId, final String key, final Match match, final SimpleCallback<String> callback) {
        slideQuery(slideId).getFirstInBackground(new GetCallback<Slide>() {
            @Override
            public void done(Slide slide, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    callback.onDone(null);
                    return;
                }
                List<ParseObject> kept = new ArrayList<ParseObject>();
                List<ParseObject> list = slide.getList(key);
                if (list != null) {
                    for (ParseObject listed : available(list)) {
                        if (!match.is(listed)) {
                            kept.add(listed);
                        }
                    }
                }
                slide.put(key, kept);
                slide.saveInBackground(result(callback, null));
            }
        });
    }

    private static Match sameId(final String objectId) {
        return new Match() {
            @Override
            public boolean is(ParseObject item) {
                return item.getObjectId().equals(objectId);
            }
        };
    }

    // ---------------------------------------------------------------- contacts

    /**
     * "contactsExists" when the contact is on the slide already.
     */
    public static void addContactToSlide(final ParseContact contact, String slideId, SimpleCallback<String> callback) {
        addToSlide(slideId, "contacts", contact, new Match() {
            @Override
            public boolean is(ParseObject item) {
                return item.getObjectId().equals(contact.getObjectId());
            }
        }, "contactsExists", null, callback);
    }

    /**
     * Takes the contact with this lookup key off the slide.
     */
    public static void removeContactFromSlide(final String lookupKey, String slideId, SimpleCallback<String> callback) {
        removeFromSlide(slideId, "contacts", new Match() {
            @Override
            public boolean is(ParseObject item) {
                return lookupKey.equals(((ParseContact) item).getLookUpId());
            }
        }, callback);
    }

    public static void getContact(String contactId, final SimpleCallback<ParseContact> callback) {
        answer(ParseQuery.getQuery(ParseContact.class).whereEqualTo("objectId", contactId), callback, ParseApi.<ParseContact>first());
    }

    /**
     * The current user's contact with this lookup key.
     */
    public static void getContactByContactId(String lookupKey, SimpleCallback<ParseContact> callback) {
        answer(ParseQuery.getQuery(ParseContact.class).whereEqualTo("wiserId", currentUserId()).whereEqualTo("lookupId", lookupKey),
                callback, ParseApi.<ParseContact>first());
    }

    /**
     * The saved contact of the same owner with the same lookup key, or null.
     */
    public static void getContactBywiserIdAndLookupId(ParseContact contact, SimpleCallback<ParseContact> callback) {
        answer(ParseQuery.getQuery(ParseContact.class).whereEqualTo("wiserId", contact.get("wiserId")).whereEqualTo("lookupId", contact.getLookUpId()),
                callback, ParseApi.<ParseContact>first());
    }

    public static void getAllWiserContacts(String userId, SimpleCallback<List<ParseContact>> callback) {
        answer(ParseQuery.getQuery(ParseContact.class).whereEqualTo("wiserId", userId).setLimit(1000), callback, ParseApi.<ParseContact>list());
    }

    public static void saveAllContacts(ArrayList<ParseContact> contacts, SimpleCallback<String> callback) {
        ParseObject.saveAllInBackground(contacts, result(callback, "error"));
    }

    public static void removeAllContacts(ArrayList<ParseContact> contacts, SimpleCallback<String> callback) {
        ParseObject.deleteAllInBackground(contacts, deleted(callback, "error"));
    }

    public static void deleteContact(ParseContact contact, SimpleCallback<String> callback) {
        contact.deleteInBackground(deleted(callback, "error"));
    }

    /**
     * Stores the numbers in the contact's order: home first, then mobile (a missing one as "").
     */
    public static void setPhoneNumbers(ParseContact contact, String mobileNumber, String homeNumber) {
        ArrayList<String> numbers = new ArrayList<String>();
        numbers.add(homeNumber == null ? "" : homeNumber);
        numbers.add(mobileNumber == null ? "" : mobileNumber);
        contact.setPhoneNumbers(numbers);
    }

    /**
     * A contact a companion put on a slide is not in the device's address book yet: it is added
     * there, and the contact takes the new android id and lookup key and this user as owner.
     */
    public static void addNonLocalContactsToDevice(Activity activity, ParseContact contact) {
        String[] ids = AndroidContactsConnector.addAndroidContact(activity, ParseContact.getContactFromParseContact(contact));
        contact.setmAndroidId(ids[0]);
        contact.setLookUpId(ids[1]);
        contact.setWiserId(currentUserId());
        contact.saveInBackground();
    }

    public static List<ParseContact> verifyListIntegrity(List<ParseContact> contacts) {
        return available(contacts);
    }

    /**
     * Puts the slide's contacts into the local people slide.
     */
    public static void updateLocalPeopleSlide(Context context, List<ParseContact> contacts) {
        for (ParseContact contact : contacts) {
            PeopleSlidesDataBase.insertItem(ParseContact.getContactFromParseContact(contact), context);
        }
    }

    // ---------------------------------------------------------------- apps

    /**
     * R.string.app_already_exists_in_this_slide when the slide has the package already,
     * "sendAppNoSlide" when the slide can't be read or saved. A new app joins the user's apps.
     */
    public static void addAppToSlide(Context context, final App app, String slideId, SimpleCallback<String> callback) {
        if (app.getObjectId() == null) {
            app.setWiserId(currentUserId());
        }
        addToSlide(slideId, "apps", app, new Match() {
            @Override
            public boolean is(ParseObject item) {
                return ((App) item).equalApp(app);
            }
        }, context.getString(R.string.app_already_exists_in_this_slide), "sendAppNoSlide", callback);
    }

    public static void removeAppFromSlide(String slideId, final String packageName, SimpleCallback<String> callback) {
        removeFromSlide(slideId, "apps", new Match() {
            @Override
            public boolean is(ParseObject item) {
                return packageName.equals(((App) item).getPackageName());
            }
        }, callback);
    }

    private static ParseQuery<App> myApps() {
        return ParseQuery.getQuery(App.class).whereEqualTo("wiser_id", currentUserId()).setLimit(1000);
    }

    /**
     * The current user's app with this package, or null.
     */
    public static void getAppByPackageName(String packageName, SimpleCallback<App> callback) {
        answer(myApps().whereEqualTo("package_name", packageName), callback, ParseApi.<App>first());
    }

    public static void getAppsFromParse(SimpleCallback<CopyOnWriteArrayList<App>> callback) {
        answer(myApps(), callback, new Answer<App, CopyOnWriteArrayList<App>>() {
            @Override
            public CopyOnWriteArrayList<App> of(List<App> apps, ParseException e) {
                return e == null ? new CopyOnWriteArrayList<App>(apps) : null;
            }
        });
    }

    /**
     * The user's saved app with the same package (taking app's label), or null.
     */
    public static void checkIfAppExistsInParseAndUnifyData(final App app, final SimpleCallback<App> callback) {
        getAppByPackageName(app.getPackageName(), new SimpleCallback<App>() {
            @Override
            public void onDone(App saved) {
                if (saved != null && app.getLabel() != null && !app.getLabel().equals(saved.getLabel())) {
                    saved.setLabel(app.getLabel());
                    saved.saveInBackground();
                }
                callback.onDone(saved);
            }
        });
    }

    /**
     * Saves the installed apps the user's online list lacks, then their icons.
     */
    public static void updateAppDataOnParse(final CopyOnWriteArrayList<App> installed, final Activity activity) {
        myApps().findInBackground(new FindCallback<App>() {
            @Override
            public void done(List<App> saved, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    return;
                }
                final List<App> missing = new ArrayList<App>();
                for (App app : installed) {
                    boolean found = false;
                    for (App savedApp : saved) {
                        found = found || app.equalApp(savedApp);
                    }
                    if (!found) {
                        app.setWiserId(currentUserId());
                        missing.add(app);
                    }
                }
                ParseObject.saveAllInBackground(missing, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.logException(e);
                            return;
                        }
                        for (App app : missing) {
                            try {
                                app.setAppIcon(app, activity, activity.getPackageManager().getApplicationIcon(app.getPackageName()));
                            } catch (PackageManager.NameNotFoundException e1) {
                                Crashlytics.logException(e1);
                            }
                        }
                    }
                });
            }
        });
    }

    public static List<App> verifyAppListIntegrity(List<App> apps) {
        return available(apps);
    }

    /**
     * Puts the slide's apps into the local slide with this local id.
     */
    public static void updateLocalAppSlide(Context context, List<App> apps, String localSlideId) {
        for (App app : apps) {
            ApplicationSlideManager.insertItem(app, localSlideId, context);
        }
    }

    // ---------------------------------------------------------------- settings

    public static void addSettingToSlide(final UserSetting setting, String slideId, SimpleCallback<String> callback) {
        addToSlide(slideId, "user_settings", setting, NO_MATCH, null, null, callback);
    }

    /**
     * Takes the user setting off the slide and deletes it.
     */
    public static void removeUserSettingFromSlide(String settingId, String slideId, SimpleCallback<String> callback) {
        removeFromSlide(slideId, "user_settings", sameId(settingId), deleting(UserSetting.class, settingId, callback));
    }

    private static SimpleCallback<String> deleting(final Class<? extends ParseObject> type, final String objectId, final SimpleCallback<String> callback) {
        return new SimpleCallback<String>() {
            @Override
            public void onDone(String result) {
                if (result == null) {
                    callback.onDone(null);
                    return;
                }
                ParseObject.createWithoutData(type, objectId).deleteInBackground(deleted(callback, null));
            }
        };
    }

    public static List<UserSetting> verifySettingListIntegrity(List<UserSetting> settings) {
        return available(settings);
    }

    /**
     * Stores this device's settings (volume, ringer mode, brightness, wifi, bluetooth, gps,
     * battery, font size) as the user's setting object.
     */
    public static void updateSettings(final Context context, final String userId, final SimpleCallback<String> callback) {
        ParseQuery.getQuery(Setting.class).whereEqualTo("wiser_id", userId).getFirstInBackground(new GetCallback<Setting>() {
            @Override
            public void done(Setting setting, ParseException e) {
                if (setting == null) {
                    setting = new Setting();
                    setting.setWiserId(userId);
                }
                ContentResolver resolver = context.getContentResolver();
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                setting.setVolume(audio.getStreamVolume(AudioManager.STREAM_RING));
                setting.setSoundState(audio.getRingerMode());
                setting.setBrightness(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
                setting.setAutoBrightness(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                        == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                setting.setWifi(((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled());
                BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
                setting.setBluetooth(bluetooth != null && bluetooth.isEnabled());
                setting.setGps(((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER));
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery != null) {
                    setting.setBatteryPercent(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                            / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
                    setting.setIsCharging(battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
                }
                setting.setFontSize(context.getResources().getConfiguration().fontScale);
                setting.saveInBackground(result(callback, null));
            }
        });
    }

    /**
     * The user's stored settings; nothing is answered when there are none.
     */
    public static void getSettingsObject(String userId, final SimpleCallback<Setting> callback) {
        ParseQuery.getQuery(Setting.class).whereEqualTo("wiser_id", userId).getFirstInBackground(new GetCallback<Setting>() {
            @Override
            public void done(Setting setting, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    return;
                }
                callback.onDone(setting);
            }
        });
    }

    // ---------------------------------------------------------------- directions

    public static void addDirectionToSlide(Direction direction, String slideId, SimpleCallback<String> callback) {
        direction.setSlideID(slideId);
        addToSlide(slideId, "directions", direction, NO_MATCH, null, null, callback);
    }

    /**
     * Takes the direction off the slide and deletes it.
     */
    public static void removeDirectionFromSlide(String directionId, String slideId, SimpleCallback<String> callback) {
        removeFromSlide(slideId, "directions", sameId(directionId), deleting(Direction.class, directionId, callback));
    }

    public static List<Direction> verifyDirectionsListIntegrity(List<Direction> directions) {
        return available(directions);
    }

    // ---------------------------------------------------------------- reminders

    public static void addReminderToSlide(Reminder reminder, String slideId, SimpleCallback<String> callback) {
        reminder.setSlideID(slideId);
        reminder.saveInBackground(result(callback, null));
    }

    /**
     * Saves the reminder's fields over the stored reminder it names (setReminderId).
     */
    public static void editReminderToSlide(Reminder reminder, SimpleCallback<String> callback) {
        reminder.saveInBackground(result(callback, null));
    }

    public static void removeReminderFromSlide(String reminderId, String slideId, SimpleCallback<String> callback) {
        ParseObject.createWithoutData(Reminder.class, reminderId).deleteInBackground(deleted(callback, null));
    }

    public static ArrayList<Reminder> verifyRemindersListIntegrity(List<Reminder> reminders) {
        return available(reminders);
    }

    /**
     * Puts the slide's reminders into the local slide with this local id.
     */
    public static void updateLocalReminderSlide(Context context, List<Reminder> reminders, String localSlideId) {
        for (Reminder reminder : reminders) {
            ReminderSildesDataBase.insertItem(reminder, localSlideId, context);
        }
    }

    // ---------------------------------------------------------------- companions (invitations)

    /**
     * The invitations the current user sent or got as the wiser; null when they can't be read.
     */
    public static void getInvitatioData(SimpleCallback<ArrayList<Invitation>> callback) {
        String userId = currentUserId();
        if (userId == null) {
            callback.onDone(null);
            return;
        }
        answer(ParseQuery.getQuery(Invitation.class).whereEqualTo("wiser_id", userId), callback, ParseApi.<Invitation>list());
    }

    public static void getInviteById(String invitationId, SimpleCallback<Invitation> callback) {
        answer(ParseQuery.getQuery(Invitation.class).whereEqualTo("objectId", invitationId), callback, ParseApi.<Invitation>first());
    }

    /**
     * The other user of the invitation, with the invitation's status as "status"; or a user with
     * objectId "error".
     */
    public static void getUserInviteDetails(String invitationId, final SimpleCallback<ParseUser> callback) {
        getInviteById(invitationId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(final Invitation invitation) {
                if (invitation == null) {
                    callback.onDone(errorUser("invitation not found"));
                    return;
                }
                String otherId = invitation.getWiserID().equals(currentUserId()) ? invitation.getCompanionID() : invitation.getWiserID();
                getParseUser(otherId, new SimpleCallback<ParseUser>() {
                    @Override
                    public void onDone(ParseUser user) {
                        if (!user.getObjectId().equals("error")) {
                            user.put("status", invitation.getStatus());
                        }
                        callback.onDone(user);
                    }
                });
            }
        });
    }

    private static void findUser(String email, GetCallback<ParseUser> callback) {
        ParseUser.getQuery().whereEqualTo("username", email).getFirstInBackground(callback);
    }

    /**
     * An invitation between the current user and the user with this e-mail: the current user's
     * own invitation, or, when the other user has the current user as companion already, an
     * invitation marked isAlreadyCompanionUser; one marked isInvalidSession when the session is
     * no longer valid; null when there is none.
     */
    public static void isInvitationExists(String email, final SimpleCallback<Invitation> callback) {
        final String userId = currentUserId();
        findUser(email, new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser other, ParseException e) {
                if (e != null) {
                    Invitation invalid = new Invitation();
                    invalid.setInvalidSession(e.getCode() == ParseException.INVALID_SESSION_TOKEN);
                    callback.onDone(invalid.isInvalidSession() ? invalid : null);
                    return;
                }
                ParseQuery<Invitation> mine = ParseQuery.getQuery(Invitation.class).whereEqualTo("wiser_id", userId).whereEqualTo("companion_id", other.getObjectId());
                ParseQuery<Invitation> theirs = ParseQuery.getQuery(Invitation.class).whereEqualTo("wiser_id", other.getObjectId()).whereEqualTo("companion_id", userId);
                ParseQuery.or(Arrays.asList(mine, theirs)).getFirstInBackground(new GetCallback<Invitation>() {
                    @Override
                    public void done(Invitation invitation, ParseException e) {
                        if (invitation != null && !invitation.getWiserID().equals(userId)) {
                            invitation.setAlreadyCompanionUser(true);
                        }
                        callback.onDone(invitation);
                    }
                });
            }
        });
    }

    /**
     * Invites the user with this e-mail as the current user's companion (status 3, sent):
     * "success", "209" when the session is no longer valid, "error" otherwise.
     */
    public static void sendNewInvitation(String email, final SimpleCallback<String> callback) {
        final ParseUser me = ParseUser.getCurrentUser();
        if (me == null) {
            callback.onDone(String.valueOf(ParseException.INVALID_SESSION_TOKEN));
            return;
        }
        findUser(email, new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser companion, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    callback.onDone(e.getCode() == ParseException.INVALID_SESSION_TOKEN ? String.valueOf(e.getCode()) : "error");
                    return;
                }
                Invitation invitation = new Invitation();
                invitation.setWIserID(me.getObjectId());
                invitation.setWiserName(me.getUsername());
                invitation.setCompanionID(companion.getObjectId());
                invitation.setCompanionName(companion.getUsername());
                invitation.setStatus(3);
                invitation.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Crashlytics.logException(e);
                        }
                        callback.onDone(e == null ? "success" : e.getCode() == ParseException.INVALID_SESSION_TOKEN ? String.valueOf(e.getCode()) : "error");
                    }
                });
            }
        });
    }

    /**
     * Sends the invitation again: status 3 (sent). "success" or "error".
     */
    public static void sendUpdatedInvitation(String email, String invitationId, String oldWiserId, final SimpleCallback<String> callback) {
        getInviteById(invitationId, new SimpleCallback<Invitation>() {
            @Override
            public void onDone(Invitation invitation) {
                if (invitation == null) {
                    callback.onDone("error");
                    return;
                }
                invitation.setStatus(3);
                invitation.saveInBackground(result(callback, "error"));
            }
        });
    }

    /**
     * "success", or the message of the failure (callers show it).
     */
    public static void deleteInvitation(String invitationId, final SimpleCallback<String> callback) {
        ParseObject.createWithoutData(Invitation.class, invitationId).deleteInBackground(new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                }
                callback.onDone(e == null ? "success" : e.getMessage());
            }
        });
    }

    /**
     * Tells the user with this e-mail about the current user's invitation: an "invitation sent"
     * push (type 3, with the invitation's id as "invite_id") titled helperMessage.
     */
    public static void sendInvitationPush(final String helperMessage, final String message, String email, final SimpleCallback<String> callback) {
        findUser(email, new GetCallback<ParseUser>() {
            @Override
            public void done(final ParseUser companion, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    callback.onDone("error");
                    return;
                }
                ParseQuery.getQuery(Invitation.class).whereEqualTo("wiser_id", currentUserId()).whereEqualTo("companion_id", companion.getObjectId())
                        .getFirstInBackground(new GetCallback<Invitation>() {
                            @Override
                            public void done(Invitation invitation, ParseException e) {
                                if (e != null) {
                                    Crashlytics.logException(e);
                                    callback.onDone("error");
                                    return;
                                }
                                JSONObject data = createUpdateRequestObject(null, 3, "", message, true);
                                try {
                                    data.put("invite_id", invitation.getObjectId());
                                } catch (JSONException e1) {
                                    Crashlytics.logException(e1);
                                }
                                push(companion.getObjectId(), helperMessage, data, callback);
                            }
                        });
            }
        });
    }

    /**
     * One entry per invitation of the current user, as wiser or as companion: the other user's
     * name and id, the invitation's status and id.
     */
    public static void getMainListData(final SimpleCallback<CopyOnWriteArrayList<WiserListEntry>> callback) {
        final String userId = currentUserId();
        ParseQuery<Invitation> asWiser = ParseQuery.getQuery(Invitation.class).whereEqualTo("wiser_id", userId);
        ParseQuery<Invitation> asCompanion = ParseQuery.getQuery(Invitation.class).whereEqualTo("companion_id", userId);
        ParseQuery.or(Arrays.asList(asWiser, asCompanion)).findInBackground(new FindCallback<Invitation>() {
            @Override
            public void done(List<Invitation> invitations, ParseException e) {
                if (e != null) {
                    Crashlytics.logException(e);
                    callback.onDone(null);
                    return;
                }
                CopyOnWriteArrayList<WiserListEntry> entries = new CopyOnWriteArrayList<WiserListEntry>();
                for (Invitation invitation : invitations) {
                    boolean iAmWiser = invitation.getWiserID().equals(userId);
                    entries.add(new WiserListEntry(invitation.getStatus(),
                            iAmWiser ? invitation.getCompanionName() : invitation.getWiserName(),
                            iAmWiser ? invitation.getCompanionID() : invitation.getWiserID(),
                            invitation.getObjectId()));
                }
                callback.onDone(entries);
            }
        });
    }
}
