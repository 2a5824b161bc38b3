/*
 * Handles incoming Parse push messages for a signed-in user: onReceive reads the JSON payload from
 * the "com.parse.Data" extra into instance fields, then switches on "updateRequestType" to send
 * in-app broadcasts and post status bar notifications. Most notification paths first look up the
 * sending user through ParseApi, optionally download a picture in the background, and only then
 * call one of the generate methods. Those callbacks read fields such as sentBy, screenName,
 * packageName and alartMessage, so onReceive must fill them before any build method runs. The app
 * install path builds a notification whose tap is sent back to this receiver as a new push, which
 * then opens the store page and shows an overlay pop up. Update and invite notification ids come
 * from static counters shared by all instances, and every notification goes through one channel.
 */
package com.valtazo.home.receivers;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.Preferences;
import com.valtazo.home.R;
import com.valtazo.home.WiserApp;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.views.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onReceive does not call the superclass, so the Parse base class's own push handling is bypassed
 * and every notification shown for a push comes from the methods below.
 */
public class ParseBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * These static counters are shared by every instance. UPDATE_NOTIFICATION starts at -1 and is
     * decremented before use, so update ids stay apart from the invite ids and from
     * DIALOG_NOTIFICATION. INVITE_NOTIFICATION starts at 1 and is incremented before use.
     * DIALOG_NOTIFICATION is only read here, as an extra value.
     */
    public static int UPDATE_NOTIFICATION = -1;
    public static int INVITE_NOTIFICATION = 1;
    public static int DIALOG_NOTIFICATION = 3;
    /**
     * Last composed notification text; the generate methods also store it under the "full_message"
     * shared preference.
     */
    public String fullMessage;
    /**
     * Holds either an app package name or a contact id; makeNotification tells them apart by
     * whether the value contains a dot.
     */
    public String packageName;
    /**
     * Default large icon, decoded again on each onReceive and used by the generate methods
     * whenever no picture bitmap is passed.
     */
    Bitmap icon;
    /**
     * -1 means no request type was read; onReceive dispatches only on values of 0 or more.
     */
    private int mRequestType = -1;
    /**
     * Set from the payload's "objectId" and forwarded as the object id extra for item and slide
     * updates.
     */
    private String mSlideId;
    /**
     * After onReceive, holds only the part after the first dash when the payload value has one;
     * used both as the notification text suffix and as the key for choosing icons.
     */
    private String screenName;
    private String TAG = ParseBroadcastReceiver.class.getSimpleName();
    /**
     * Invite object id from "invite_id"; sent with invite broadcasts and stored in fullMessage by
     * the invite notification methods.
     */
    private String mInviteId;
    /**
     * Object id of the user who sent the push; used to drop the user's own pushes and to look up
     * the sender's profile.
     */
    private String sentBy;
    /**
     * Kept so asynchronous callbacks and helper methods can decode resources and write preferences
     * after onReceive has returned.
     */
    private Context mContext;
    /**
     * Read from "alert_title" but not passed to any notification built here.
     */
    private String alartTitle;
    private String alartMessage;
    /**
     * Fallback large icon chosen by makeNotification, read later from inside its asynchronous
     * callbacks.
     */
    private Bitmap defaultIcon;

    /**
     * Parses the payload into fields and dispatches on the request type; nothing is posted when no
     * user is signed in, the payload is missing, or the current user sent the push.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // With no signed-in user every push is ignored, which also keeps the later self-sent check
        // from dereferencing a null user.
        if (ParseUser.getCurrentUser() == null) {
            return;
        }

        // Must be assigned before any build method runs, since their callbacks and the icon
        // helpers all use mContext.
        mContext = context;

        // Decoded before parsing so the generate methods always have a large icon to start from.
        icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.wiser_icon);
        Log.d("doublePush", "onReceive push");
        String jsonString = null;
        // Parse delivers the payload as a JSON string under this extra, and
        // generateAppInstallNotification writes its tap payload under the same key.
        if (intent != null && intent.getExtras() != null && intent.hasExtra("com.parse.Data")) {
            Log.d("push", "push" + intent.toString());
            jsonString = intent.getExtras().getString("com.parse.Data");
        }

        if (jsonString == null) {
            // No push payload, nothing to do
            return;
        }
        Log.d("Json", "push" + jsonString);
        JSONObject json = null;
        // If the string is not valid JSON, the outer catch logs the error and mRequestType keeps
        // its prior value, which is -1 on a fresh instance, so the switch below is skipped.
        try {
            json = new JSONObject(jsonString);
            // getInt throws when the value is not numeric, which jumps to the outer catch and
            // skips reading every later field.
            if (json.has("updateRequestType")) {
                mRequestType = json.getInt("updateRequestType");
            }

            // Each optional field has its own try block, so one bad value does not stop the
            // remaining fields from being read.
            try {
                if (json.has("packageName")) {
                    packageName = json.getString("packageName");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            // A screenName value always replaces any packageName read above: it is reset to null
            // and set again only when the name contains a dash.
            if (json.has("screenName")) {
                screenName = json.getString("screenName");
                packageName = null;
                // Only the first two pieces are kept; for example "com.example.app-application"
                // gives packageName "com.example.app" and screenName "application".
                if (screenName.contains("-")) {
                    String[] split = screenName.split("-");
                    packageName = split[0];
                    screenName = split[1];
                    // commit writes synchronously, so the stored package name is on disk before
                    // the receiver continues.
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("pkg_name", packageName).commit();
                }
            }

            Log.d("push", "push request type " + mRequestType);

            Log.d("doublePush", "push request type " + mRequestType);
            try {
                // Read into mSlideId, which cases 1 and 2 forward as the "objectId" extra.
                if (json.has("objectId")) {
                    mSlideId = json.getString("objectId");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            try {
                // Invite id forwarded by the invite cases 3 and 4 and kept in fullMessage by the
                // invite notification methods.
                if (json.has("invite_id")) {
                    mInviteId = json.getString("invite_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            Log.d("push", "slide id " + mSlideId);

            try {
                // This text becomes the notification body for app install and invite
                // notifications; the invite builders prefix it with the sender's email.
                if (json.has("alert_message")) {
                    alartMessage = json.getString("alert_message");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            try {
                if (json.has("alert_title")) {
                    alartTitle = json.getString("alert_title");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            try {
                // The return leaves onReceive before the switch, so no broadcast or notification
                // follows a push the current user sent; the match ignores case.
                if (json.has("sentBy")) {
                    sentBy = json.getString("sentBy");
                    // Ignore pushes sent by the current user
                    if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getObjectId().equalsIgnoreCase(sentBy))
                        return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // Every branch sends its broadcast synchronously before starting any notification work,
        // which itself finishes later in callbacks.
        if (mRequestType > -1) {
            Intent localBroadcast = null;

            switch (mRequestType) {
                case 7:
                    Log.d("doublePush", "REQUEST_GET_TYPE_SETTINGS");
                    localBroadcast = new Intent("com.valtazo.home.ITEM_UPDATED");

                    // setAction replaces the action given to the constructor, so this broadcast
                    // carries GET_SETTING.
                    localBroadcast.setAction("com.valtazo.home.GET_SETTING");
                    localBroadcast.putExtra("sentBy", sentBy);
                    // The broadcast goes out through the given Context to whatever receivers are
                    // registered for the action; the sender id travels as an extra.
                    context.sendBroadcast(localBroadcast);
                    Log.d("push", "send broadcast: " + localBroadcast.getAction());
                    buildNotificationWithPic(context);
                    break;
                // Invite received: listeners get the invite id, and the notification carries
                // extras for a dialog in the home screen.
                case 3:
                    Log.d("doublePush", "REQUEST_TYPE_INVITAION_SENT");

                    localBroadcast = new Intent("com.valtazo.home.RECEIVED_INVITE");
                    localBroadcast.setAction("com.valtazo.home.RECEIVED_INVITE");
                    localBroadcast.putExtra("objectId", mInviteId);
                    context.sendBroadcast(localBroadcast);
                    Log.d("push", "send broadcast: " + localBroadcast.getAction());
                    buildInviteNotificationWithPicAndDialog(context);
                    break;
                // Invite reply: a decline broadcast is sent first, but only when the sender
                // matches the current wiser in Preferences, and the reply broadcast and
                // notification follow in every case.
                case 4:
                    // The null check comes first so equals is never called on a missing current
                    // wiser.
                    if (Preferences.from(context).getCurrentWiser() != null && Preferences.from(context).getCurrentWiser().equals(sentBy)) {
                        localBroadcast = new Intent("com.valtazo.home.WISER_DECLINE");
                        localBroadcast.setAction("com.valtazo.home.WISER_DECLINE");
                        context.sendBroadcast(localBroadcast);
                    }

                    // Sent whether or not the decline broadcast went out.
                    localBroadcast = new Intent("com.valtazo.home.WISER_REPLY");
                    localBroadcast.setAction("com.valtazo.home.WISER_REPLY");
                    localBroadcast.putExtra("objectId", mInviteId);
                    context.sendBroadcast(localBroadcast);
                    buildInviteNotificationWithPic(context);
                    Log.d("push", "send broadcast: " + localBroadcast.getAction());

                    break;
                // Slide changes pick the notification icon from screenName alone through
                // buildNotificationAddRemoveSlides.
                case 2:
                    localBroadcast = new Intent("com.valtazo.home.SLIDE_UPDATED");

                    localBroadcast.setAction("com.valtazo.home.SLIDE_UPDATED");
                    localBroadcast.putExtra("objectId", mSlideId);
                    context.sendBroadcast(localBroadcast);
                    Log.d("push", "send broadcast: " + localBroadcast.getAction());
                    buildNotificationAddRemoveSlides(context);
                    break;
                // Settings updates only send a broadcast and post no notification.
                case 0:
                    Log.d("doublePush", "REQUEST_TYPE_SETTINGS");
                    localBroadcast = new Intent("com.valtazo.home.ITEM_UPDATED");

                    localBroadcast.setAction("com.valtazo.home.UPDATE_SETTING");
                    localBroadcast.putExtra("sentBy", sentBy);
                    context.sendBroadcast(localBroadcast);
                    Log.d("push", "send broadcast: " + localBroadcast.getAction());
                    break;
                // Item updates use the same notification path as case 7, where makeNotification
                // chooses the picture.
                case 1:
                    Log.d("doublePush", "REQUEST_TYPE_ITEM");

                    localBroadcast = new Intent("com.valtazo.home.ITEM_UPDATED");


                    localBroadcast.setAction("com.valtazo.home.ITEM_UPDATED");
                    localBroadcast.putExtra("objectId", mSlideId);
                    context.sendBroadcast(localBroadcast);
                    Log.d("push", "send broadcast: " + localBroadcast.getAction());
                    buildNotificationWithPic(context);
                    break;
                // App install request: either handle a tap on an earlier install notification, or
                // offer to install a package that is missing from the device.
                case 6:
                    // A "clicked" key marks a tap on the notification built by
                    // generateAppInstallNotification. The payload built there always carries
                    // that key.
                    if (json.has("clicked")) {
                        // If the value cannot be read the exception is swallowed and no click
                        // handling happens.
                        try {
                            handleNotificationAppInstallClick(context, json.getString("clicked"));
                        } catch (JSONException e) {
                            //do nothing
                        }
                    } else {

                        // A notification is posted only when ParseApi reports that the package is
                        // not on the device; installed packages produce nothing.
                        if (!ParseApi.isPackageExists(packageName, context)) {


                            // Looks up the App record for the package; a null result posts
                            // nothing.
                            ParseApi.getAppByPackageName(packageName, new SimpleCallback<App>() {
                                @Override
                                public void onDone(App result) {
                                    if (result != null) {
                                        // With no stored icon the notification is posted at once
                                        // with no picture, and generateAppInstallNotification then
                                        // uses the default icon.
                                        if (result.getAppIcon() != null) {
                                            result.getAppIcon().getDataInBackground(new GetDataCallback() {
                                                @Override
                                                public void done(byte[] data, ParseException e) {
                                                    // When the download yields no data no notification
                                                    // is posted; a ParseException alone is not checked.
                                                    if (data != null) {
                                                        // The image is decoded at full size, since
                                                        // inSampleSize 1 means no downsampling;
                                                        // generateAppInstallNotification then scales it to
                                                        // 96 by 96.
                                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                                        options.inMutable = true;
                                                        options.inSampleSize = 1;
                                                        generateAppInstallNotification(context, packageName, BitmapFactory.decodeByteArray(data, 0, data.length, options));
                                                    }
                                                }
                                            });
                                        } else {
                                            generateAppInstallNotification(context, packageName, null);
                                        }
                                    }
                                }
                            });

                        }
                    }
                // Case 6 has no break and runs into default, which only breaks, so control ends
                // the same way.
                default:
                    break;
            }
        }
    }

    /**
     * Picks a slide icon by case-sensitive substring tests in a fixed order, where the first match
     * wins; for example "SOS Contacts" gives the SOS icon, while null, empty or unmatched names
     * give the small app icon.
     */
    private Bitmap getCorrectSlideIcon(String slideName) {
        if (slideName == null || slideName.isEmpty())
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wiser_icon_small);
        // "Favorite People" is tested first, so a name that also contains "Setting" still gets the
        // contact icon.
        if (slideName.contains("Favorite People")) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_contact_black);
        } else if (slideName.contains("Application")) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_apps_black);
        } else if (slideName.contains("Direction")) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_directions_black);
        } else if (slideName.contains("Setting")) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_setting_black);
        } else if (slideName.contains("SOS")) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_sos_black);
        } else if (slideName.contains("Reminder")) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_reminder_black);
        }
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wiser_icon_small);
    }

    /**
     * Maps the slide content text to an icon with case-sensitive substring tests in a fixed order;
     * the caller must pass a non-null value, as makeNotification does after its null and empty
     * check.
     */
    private Bitmap getCorrectSlideConentIcon(String slideContent) {
        // The full removal phrases are tested before the single keywords, so text such as "has
        // removed a Camera App from Home's Slide" gets the camera icon, not a keyword match.
        if (slideContent.contains("has removed a Messaging App from Home's Slide"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_slide_message_solid);
        if (slideContent.contains("has removed a Gallery App from Home's Slide"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_slide_gallery_solid);
        if (slideContent.contains("has removed a Camera App from Home's Slide"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_slide_camera_solid);
        if (slideContent.contains("has removed a Applications App from Home's Slide"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_slide_apps_solid);
        // Lowercase keywords only: "contact" matches, but a capitalized "Contact" falls through to
        // later tests or the default icon.
        if (slideContent.contains("contact"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_avatar);
        if (slideContent.contains("application"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wiser_icon_small);
        if (slideContent.contains("direction"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.directions_icon);
        if (slideContent.contains("System Settings"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setting_title_icon);
        if (slideContent.contains("wifi"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_wifi_black);
        if (slideContent.contains("bluetooth"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bluetooth_black);
        if (slideContent.contains("location"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_location_black);
        if (slideContent.contains("sounds"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_sound_black);
        if (slideContent.contains("date & time"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_datetime_black);
        if (slideContent.contains("battery"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_battery_black);
        if (slideContent.contains("reminder"))
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_reminder_black);
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wiser_icon_small);
    }

    /**
     * Posts a slide-change notification with the sender's username and a screen-specific icon.
     * UPDATE_NOTIFICATION is decremented before the lookup so the notification gets a new id.
     */
    private void buildNotificationAddRemoveSlides(final Context context) {

        final String title = context.getString(R.string.wiser_updated);
        UPDATE_NOTIFICATION--;
        // The lookup is asynchronous, so the notification is posted from the callback using the
        // field values at that time.
        ParseApi.getParseUser(sentBy, new SimpleCallback<ParseUser>() {
            @Override
            public void onDone(ParseUser result) {
                // A null lookup result posts no notification at all.
                if (result == null) {
                    return;
                }
                // An object id of "error" is treated as a failed lookup: the notification uses the
                // generic companion string as the name and no picture.
                if (result.getObjectId().equals("error")) {

                    Log.d(TAG, "error: " + result.getUsername());
                    generateNotification(context, title, context.getString(R.string
                            .companion), alartMessage, UPDATE_NOTIFICATION, null);

                } else {
                    // Only screenName decides the icon here; packageName and the sender's picture
                    // are not consulted.
                    Bitmap bitmap = getCorrectSlideIcon(screenName);
                    generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                            alartMessage, UPDATE_NOTIFICATION, bitmap);
                }
            }
        });
    }

    /**
     * Used for item and settings fetch pushes; it decrements the update counter to get a new id,
     * looks up the sender, then lets makeNotification pick the picture.
     */
    private void buildNotificationWithPic(final Context context) {
        final String title = context.getString(R.string.wiser_updated);
        UPDATE_NOTIFICATION--;
        ParseApi.getParseUser(sentBy, new SimpleCallback<ParseUser>() {
            @Override
            public void onDone(final ParseUser result) {
                if (result == null) {
                    return;
                }
                // Same failure marker as in buildNotificationAddRemoveSlides: generic name and no
                // picture.
                if (result.getObjectId().equals("error")) {
                    Log.d(TAG, "error: " + result.getUsername());
                    generateNotification(context, title, context.getString(R
                            .string.companion), alartMessage, UPDATE_NOTIFICATION, null);

                } else {
                    // Runs only after a real user was found, since makeNotification uses that
                    // user's username as the notification name.
                    makeNotification(result);
                }
            }
        });

    }

    /**
     * Chooses the large icon in order: a content icon from screenName, then an app icon or contact
     * photo from packageName, then the sender's profile image; several branches post from
     * background download callbacks.
     */
    private void makeNotification(final ParseUser result) {
        // mContext is set only in onReceive, so calling this without a prior onReceive does
        // nothing.
        if (mContext == null)
            return;
        // Starting value for defaultIcon, later used when a download returns no data.
        defaultIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wiser_icon_small);
        // A non-empty screenName replaces the default with its content-based icon.
        if (screenName != null && !screenName.isEmpty()) {
            defaultIcon = getCorrectSlideConentIcon(screenName);

            // Only "application" and "contact" screens go on to fetch a specific picture; for
            // example "wifi" posts right away with the wifi icon.
            if (!screenName.contains("application") && !screenName.contains("contact")) {
                generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                        alartMessage, UPDATE_NOTIFICATION, defaultIcon);
                return;
            }
        }
        // packageName comes from the payload or from the part of screenName before the dash.
        if (packageName != null) {
            // A package name contains dots, anything else is a contact id
            if (packageName.contains(".")) {
                // getApplicationIcon throws NameNotFoundException for a package that is not
                // installed, which sends control to the server lookup in the catch block.
                try {
                    // Uses the installed app's own icon when the package is on the device.
                    final Drawable drawable = mContext.getPackageManager().getApplicationIcon(packageName);
                    // A null drawable also falls back to the App record stored on the server.
                    if (drawable == null) {
                        ParseApi.getAppByPackageName(packageName, new SimpleCallback<App>() {
                            @Override
                            public void onDone(App result1) {

                                if (result1 != null) {
                                    if (result1.getAppIcon() != null) {
                                        result1.getAppIcon().getDataInBackground(new GetDataCallback() {
                                            @Override
                                            public void done(byte[] data, ParseException e) {
                                                if (data != null) {
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inMutable = true;
                                                    options.inSampleSize = 1;
                                                    generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                                            alartMessage, UPDATE_NOTIFICATION, BitmapFactory.decodeByteArray(data, 0, data.length, options));
                                                } else {
                                                    generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                                            alartMessage, UPDATE_NOTIFICATION, defaultIcon);
                                                }
                                            }
                                        });
                                    } else {
                                        generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                                alartMessage, UPDATE_NOTIFICATION, defaultIcon);
                                    }
                                }
                            }
                        });
                    } else {
                        // Only bitmap and adaptive icons are converted; any other drawable type
                        // leaves b null, so generateNotification keeps the default large icon.
                        Bitmap b = null;
                        if (drawable instanceof BitmapDrawable) {
                            b = ((BitmapDrawable) drawable).getBitmap();
                        } else if (drawable instanceof AdaptiveIconDrawable) {
                            b = getBitmapFromVector(((AdaptiveIconDrawable) drawable).getForeground());
                        }

                        generateNotification(mContext,
                                mContext.getString(R.string.wiser_updated), result.getUsername(), alartMessage,
                                UPDATE_NOTIFICATION, b);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Package not installed: the icon comes from the App record on the server, and
                    // a missing record posts nothing.
                    ParseApi.getAppByPackageName(packageName, new SimpleCallback<App>() {
                        @Override
                        public void onDone(App result1) {

                            if (result1 != null) {
                                if (result1.getAppIcon() != null) {
                                    result1.getAppIcon().getDataInBackground(new GetDataCallback() {
                                        @Override
                                        public void done(byte[] data, ParseException e) {
                                            if (data != null) {
                                                BitmapFactory.Options options = new BitmapFactory.Options();
                                                options.inMutable = true;
                                                options.inSampleSize = 1;
                                                generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                                        alartMessage, UPDATE_NOTIFICATION, BitmapFactory.decodeByteArray(data, 0, data.length, options));
                                            } else {
                                                generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                                        alartMessage, UPDATE_NOTIFICATION, defaultIcon);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            } else

            {
                // A value with no dot is treated as a contact id, and the contact's stored image
                // becomes the picture.
                ParseApi.getContact(packageName, new SimpleCallback<ParseContact>() {
                    @Override
                    public void onDone(ParseContact contact) {
                        if (contact != null) {
                            if (contact.getImageFile() != null) {
                                contact.getImageFile().getDataInBackground(new GetDataCallback() {
                                    @Override
                                    public void done(byte[] data, ParseException e) {
                                        if (data != null) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inMutable = true;
                                            options.inSampleSize = 1;
                                            generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                                    alartMessage, UPDATE_NOTIFICATION, BitmapFactory.decodeByteArray(data, 0, data.length, options));
                                        } else {
                                            generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                                    alartMessage, UPDATE_NOTIFICATION, defaultIcon);
                                        }
                                    }
                                });
                            } else {
                                generateNotification(mContext, mContext.getString(R.string.wiser_updated), result.getUsername(),
                                        alartMessage, UPDATE_NOTIFICATION, defaultIcon);
                            }

                        }
                    }
                });
            }
        } else {
            // With no package or contact, the sender's own "image" file is downloaded as the
            // picture.
            ParseFile imageFile = result.getParseFile("image");
            if (imageFile != null) {
                imageFile.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] data, ParseException e) {
                        if (data != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            options.inSampleSize = 1;
                            generateNotification(mContext,
                                    mContext.getString(R.string.wiser_updated), result.getUsername(), alartMessage,
                                    UPDATE_NOTIFICATION, BitmapFactory.decodeByteArray(data, 0, data.length, options));
                        } else {
                            generateNotification(mContext,
                                    mContext.getString(R.string.wiser_updated), result.getUsername(), alartMessage,
                                    UPDATE_NOTIFICATION, defaultIcon);
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws any drawable at its intrinsic size into a new bitmap; the result is null if memory
     * runs out, and callers then use the default icon.
     */
    private Bitmap getBitmapFromVector(Drawable drawable) {
        try {
            // ARGB_8888 takes four bytes per pixel, so a 432 by 432 drawable needs 746,496 bytes.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError outOfMemoryError) {
            return null;
        }
    }


    /**
     * Runs when a tap on an app install notification comes back through onReceive; it shows the
     * guide pop up and then opens the store listing for the package.
     */
    private void handleNotificationAppInstallClick(Context context, String pakage) {
        Intent intent;
        Log.d("app install", "package name: " + pakage);
        // The market scheme is handled by a store app on the device; the catch block below
        // switches to the web listing.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pakage));
        // The pop up is created and shown before the store activity starts.
        showInstallAppPopUpApproval(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context here is a receiver context, not an
        // activity.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app installed, fall back to the web page
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pakage));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Posts an install offer whose tap is delivered to this receiver instead of opening an
     * activity.
     */
    private void generateAppInstallNotification(Context context, String pakageName, Bitmap bitmap) {
        // Clicking the notification sends this push payload back to the receiver
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        // The payload mirrors a real push: type 6 plus the "clicked" key, which is what sends the
        // tap to handleNotificationAppInstallClick in onReceive.
        JSONObject json = new JSONObject();
        try {
            json.put("updateRequestType", 6);
            json.put("clicked", pakageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        intent.putExtra("com.parse.Data", json.toString());
        // The cast keeps only the low 32 bits of the time; for example 5,000,000,000 ms becomes
        // 705,032,704, and larger values can come out negative.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent contentIntent = null;
        // Using the same number as the request code gives each install notification its own
        // PendingIntent, so a new one does not overwrite an earlier tap payload unless both are
        // made in the same millisecond.
        contentIntent = PendingIntent.getBroadcast(context, notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel has to exist before notify on Android O and later, or the notification is
        // not shown.
        createChannel(manager);
        // Unlike the update and invite notifications, this one sets no priority, sound or
        // vibration defaults.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL).setSmallIcon(R.drawable.wiser_icon).setLargeIcon(icon).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(context.getResources().getString(R.string.companion_app_request)).setContentText(alartMessage).setAutoCancel(true);
        if (bitmap != null) {
            // The bitmap is scaled to exactly 96 by 96 without filtering, so a 192 by 128 icon is
            // stretched rather than kept in proportion.
            bitmap = Bitmap.createScaledBitmap(
                    bitmap, 96, 96, false);
            builder.setLargeIcon(bitmap);
        }
        builder.setContentIntent(contentIntent);
        manager.notify(notificationId, builder.build());
    }

    /**
     * The message argument is not placed in the text; the shown text is the name and screenName
     * joined by a space, for example "user1 wifi", and the big text adds a final period.
     */
    private void generateNotification(Context context, String title, String name,
                                      String message, int notificationId, Bitmap bitmap) {
        // Intent to go to the home page
        Intent intent = new Intent(context, NewHomeActivity.class);
        // The notification id is passed as notificationType, so update notifications pass their
        // negative ids to NewHomeActivity.
        intent.putExtra("notificationType", notificationId);
        // A time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not replace the extras of an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification Manager used to create a notification in the status bar
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager);
        // Maximum priority together with DEFAULT_ALL gives heads-up style behavior on older
        // versions; on Android O and later the channel importance decides this instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL).setSmallIcon(R.drawable.wiser_icon)
                .setTicker(title).setWhen(0).setLargeIcon(icon).setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX).setContentTitle(title).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(name + " " + screenName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(name + " " + screenName + "."))
                .setAutoCancel(true);
        // The same text is kept in the field, saved to preferences and sent as an analytics event.
        fullMessage = name + " " + screenName;
        // commit writes synchronously on the calling thread, which may be a background callback
        // thread.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("full_message", fullMessage).commit();
        // Only update notifications send analytics; the invite and app install builders do not.
        sendAnalytics(fullMessage);
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);

            builder.setLargeIcon(bitmap);
        }
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Posting with an id that is already showing replaces that notification; because callers
        // decrement the counter, successive updates use ids such as -2 and -3 and stack up.
        manager.notify(notificationId, notification);

    }

    /**
     * On Android O and later creates the shared channel; creating it again with the same id does
     * not change the importance of an existing channel, and older versions skip this entirely.
     */
    private void createChannel(NotificationManager notificationManager) {
        // NotificationChannel exists only from API 26, so the version check is what keeps older
        // devices from reaching it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The channel name shown in system settings is fixed here, and all notifications in
            // this class use this one channel.
            NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL, "Wiser", importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Channel id passed to every NotificationCompat builder in this class.
     */
    public static final String PRIMARY_CHANNEL = "default";

    /**
     * Used for invite replies: looks up the sender, prefixes the message with the sender's email,
     * optionally downloads the sender's image, then posts through generateInviteNotification.
     */
    private void buildInviteNotificationWithPic(final Context context) {

        ParseApi.getParseUser(sentBy, new SimpleCallback<ParseUser>() {
            @Override
            public void onDone(final ParseUser result) {
                if (result == null) {
                    return;
                }
                // On a failed lookup the username comes from the error result object and the
                // message keeps its original text.
                if (result.getObjectId().equals("error")) {
                    Log.d(TAG, "error: " + result.getUsername());
                    generateInviteNotification(context, result.getUsername(), context.getString(R.string
                            .new_companion_invitation), alartMessage, null);
                } else {
                    // The field itself is changed, so the prefixed text is what later code,
                    // including the dialog extras, sees.
                    alartMessage = result.getEmail() + " " + alartMessage;
                    ParseFile imageFile = result.getParseFile("image");
                    if (imageFile != null) {
                        imageFile.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                // When the download fails the error is only logged and no invite
                                // notification is posted.
                                if (e == null) {
                                    if (data != null) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inMutable = true;
                                        options.inSampleSize = 1;
                                        generateInviteNotification(context, result.getUsername(),
                                                context.getString(R.string.new_companion_invitation),
                                                alartMessage, BitmapFactory.decodeByteArray(data, 0, data.length, options));
                                    } else {
                                        generateInviteNotification(context, result.getUsername(),
                                                context.getString(R.string.new_companion_invitation),
                                                alartMessage, null);
                                    }
                                } else {
                                    // Logging covers both local output and Crashlytics; no
                                    // fallback notification follows.
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        });
                    } else {
                        generateInviteNotification(context, result.getUsername(),
                                context.getString(R.string.new_companion_invitation),
                                alartMessage, null);
                    }
                }
            }
        });
    }

    /**
     * Same lookup and download flow as buildInviteNotificationWithPic, but it ends in the variant
     * that adds dialog extras for the home screen.
     */
    private void buildInviteNotificationWithPicAndDialog(final Context context) {
        ParseApi.getParseUser(sentBy, new SimpleCallback<ParseUser>() {
            @Override
            public void onDone(final ParseUser result) {
                if (result == null) {
                    return;
                }
                if (result.getObjectId().equals("error")) {
                    Log.d(TAG, "error: " + result.getUsername());
                    generateInviteNotificationAndDialog(context, result.getUsername(), context.getString(R.string
                            .new_companion_invitation), alartMessage, null);
                } else {
                    // The email-prefixed text also becomes the "message" extra read in
                    // generateInviteNotificationAndDialog.
                    alartMessage = result.getEmail() + " " + alartMessage;
                    ParseFile imageFile = result.getParseFile("image");
                    if (imageFile != null) {
                        imageFile.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                if (e == null) {
                                    if (data != null) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inMutable = true;
                                        options.inSampleSize = 1;
                                        generateInviteNotificationAndDialog(context, result.getUsername(),
                                                context.getString(R.string.new_companion_invitation),
                                                alartMessage, BitmapFactory.decodeByteArray(data, 0, data.length, options));
                                    } else {
                                        generateInviteNotificationAndDialog(context, result.getUsername(),
                                                context.getString(R.string.new_companion_invitation),
                                                alartMessage, null);
                                    }
                                } else {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            }
                        });
                    } else {
                        generateInviteNotificationAndDialog(context, result.getUsername(),
                                context.getString(R.string.new_companion_invitation),
                                alartMessage, null);
                    }
                }
            }
        });
    }

    /**
     * Invite notifications use an increasing counter, so each one gets a new positive id starting
     * from 2 and none replaces another.
     */
    private void generateInviteNotification(Context context, String name, String title, String message, Bitmap bitmap) {
        // Incremented before use, and the same value serves as both the notificationType extra and
        // the notification id.
        INVITE_NOTIFICATION++;
        // Intent to go to the home page
        Intent intent = new Intent(context, NewHomeActivity.class);
        // Unlike the dialog variant, only the notification type is passed to NewHomeActivity.
        intent.putExtra("notificationType", INVITE_NOTIFICATION);

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Notification Manager used to create a notification in the status bar

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL).setSmallIcon(R.drawable.wiser_icon)
                .setTicker(title).setWhen(0).setLargeIcon(icon).setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX).setContentTitle(title).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        // Stored format is invite id, sender id and text separated by slashes; for example
        // "i1/u2/name text".
        fullMessage = mInviteId + "/" + sentBy + "/" + name + " " + message;
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("full_message", fullMessage).commit();
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);

            builder.setLargeIcon(bitmap);
        }
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(INVITE_NOTIFICATION, notification);

    }

    /**
     * Like generateInviteNotification, but the tap intent carries invite id, sender and message so
     * the home screen can act on the invite.
     */
    private void generateInviteNotificationAndDialog(Context context, String name, String title, String message, Bitmap bitmap) {
        INVITE_NOTIFICATION++;
        // Intent to go to the home page
        Intent intent = new Intent(context, NewHomeActivity.class);

        // The type extra is the fixed DIALOG_NOTIFICATION value, not the counter, while the
        // counter still sets the notification id.
        intent.putExtra("notificationType", DIALOG_NOTIFICATION);
        intent.putExtra("invite_id", mInviteId);
        intent.putExtra("sentBy", sentBy);
        // Reads the alartMessage field instead of the message argument; on the success paths the
        // callers pass that same field, so the two match.
        intent.putExtra("message", alartMessage);

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel(manager);
        // Notification Manager used to create a notification in the status bar
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL).setSmallIcon(R.drawable.wiser_icon)
                .setTicker(title).setWhen(0).setLargeIcon(icon).setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX).setContentTitle(title).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        // Unlike generateInviteNotification, the stored text leaves out the sender's name.
        fullMessage = mInviteId + "/" + sentBy + "/" + message;
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("full_message", fullMessage).commit();

        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, false);
            builder.setLargeIcon(bitmap);
        }
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        manager.notify(INVITE_NOTIFICATION, notification);

    }

    /**
     * Shows the app install guide pop up as a system alert window.
     *
     * @param context app context
     */
    public static void showInstallAppPopUpApproval(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, because the view is attached to the dialog through setView
        // below.
        View layout = inflater.inflate(R.layout.app_install_guide_pop_up, null);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be closed with back or by touching outside, so the yes button is the
        // only way to dismiss it.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        // The zero spacing lets the custom layout fill the dialog without extra padding.
        alertDialog.setView(layout, 0, 0, 0, 0);
        CustomTextView install_yes = (CustomTextView) layout.findViewById(R.id.app_install_pop_up_yes);

        install_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The system alert window type lets the dialog appear from a non-activity context such as
        // this receiver; it needs the overlay permission granted to the app.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        alertDialog.show();
    }

    /**
     * Sends a Google Analytics event whose action is "event " followed by the given text; it needs
     * mContext to be set by onReceive first.
     */
    protected void sendAnalytics(String targetUrl) {

        // The cast assumes the application class is WiserApp, which supplies the shared tracker.
        WiserApp wiserApp = (WiserApp) mContext.getApplicationContext();
        Tracker t = wiserApp.getDefaultTracker();
        // A null tracker skips the event silently.
        if (t != null) {


            t.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("event " + targetUrl)
                    .build());
        }
    }
}
