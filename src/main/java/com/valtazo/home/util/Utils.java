/*
 * Static helpers for an Android app: a connectivity check, time and density conversions, list
 * copies, top-anchored dialogs, Fresco image loading into SimpleDraweeView, contact lookups, and
 * checks on running services, foreground state and overlay permission. Every dialog method builds
 * its window through showHeaderDialog, which shows the dialog immediately. The subscription
 * dialogs store their Activity and Dialog in the static activity and dialog fields. The shared
 * subscription and cancel listeners read those fields only when clicked, so a newer subscription
 * dialog changes what an older one's buttons act on.
 */
package com.valtazo.home.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.R;
import com.valtazo.home.Services.WiserHomeService;
import com.valtazo.home.activities.SubscriptionActivity;
import com.valtazo.home.views.BaseTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static android.content.ContentValues.TAG;

public class Utils {
    /**
     * Last Activity passed to a subscription dialog method; the subscription listener starts
     * SubscriptionActivity from it.
     */
    private static Activity activity;
    /**
     * Last subscription dialog shown; both shared listeners dismiss whatever this holds when
     * clicked, not the dialog they were attached to.
     */
    private static Dialog dialog;
    static boolean isActivityFound;

    /**
     * Scans every network the ConnectivityManager reports and returns true on the first one in
     * CONNECTED state. A null context, a missing manager or a null array all yield false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
                if (netInfo != null) {
                    for (int i = 0; i < netInfo.length; i++) {
                        if (netInfo[i].getState() == (NetworkInfo.State.CONNECTED)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Splits millis into whole minutes and leftover seconds: 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, so "02 min, 05 sec". Minutes are not capped at 60, so 3723000 ms gives "62
     * min, 03 sec".
     */
    public static String getTime(long millis) {
        String time = String.format("%02d min, %02d sec",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
        return time;
    }

    /**
     * True from API 16 upward.
     */
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Builds new App objects that carry only the label and package name of each entry. A null
     * label becomes "No Label" and a null package name becomes "No Description". A null list
     * returns an empty list rather than null.
     */
    public static CopyOnWriteArrayList<App> convertAppDescriptionListToAppList(CopyOnWriteArrayList<App> list) {
        CopyOnWriteArrayList<App> appList = new CopyOnWriteArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                App app = new App();
                if (list.get(i).getLabel() != null) {
                    app.setLabel(list.get(i).getLabel());
                } else
                    app.setLabel("No Label");

                if (list.get(i).getPackageName() != null) {
                    app.setPackageName(list.get(i).getPackageName());
                } else {
                    app.setPackageName("No Description");
                }
                appList.add(app);
            }
        }
        return appList;
    }

    /**
     * Scales dp by densityDpi / 160 and truncates toward zero: 10 dp at 480 dpi gives 10 * 3 = 30
     * px, and 3 dp at 240 dpi gives 4.5, returned as 4. Uses system resources, so no Context is
     * needed.
     */
    public static int dpToPx(float dp) {
        float px = dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Shallow copy: the new list holds the same App instances. A null list throws
     * NullPointerException from the for-each.
     */
    public static ArrayList<App> copyAppList(ArrayList<App> list) {
        ArrayList<App> appList = new ArrayList<>();
        for (App arr : list) {
            appList.add(arr);
        }
        return appList;
    }


    /**
     * Shallow copy of the contacts, with the same null behaviour as copyAppList.
     */
    public static ArrayList<ParseContact> copyContactList(ArrayList<ParseContact> list) {
        ArrayList<ParseContact> appList = new ArrayList<>();
        for (ParseContact arr : list) {
            appList.add(arr);
        }
        return appList;
    }

    /**
     * Base for every dialog here: a title-less, full-screen-flagged dialog in PauseDialog style
     * with v as its content, placed at the top at full width and content height on a transparent
     * background. It is already showing when returned, so callers only wire up views.
     */
    public static Dialog showHeaderDialog(final Activity activity, View v) {
        Log.i(TAG, "showFooterDialog");
        final Dialog dialog = new Dialog(activity, R.style.PauseDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(v);

        // Edits the window's attribute object in place to pin the dialog to the top edge.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dialog.getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        return dialog;
    }

    /**
     * The cancel button and the top frame take the caller's colour. The local dialog is captured
     * by the listener, so this dialog does not touch the static dialog field.
     */
    public static void showNoInternetConnectionDialog(Activity activity, int color) {
        View v = LayoutInflater.from(activity).inflate(R.layout.no_internet_connection_dialog, null);
        final Dialog dialog = showHeaderDialog(activity, v);
        v.findViewById(R.id.no_internet_connection_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        v.findViewById(R.id.topFrame).setBackgroundColor(color);
        v.findViewById(R.id.no_internet_connection_button_cancel).setBackgroundColor(color);
        dialog.show();
    }

    /**
     * Shows msg in the view with the dialog_invitation_actions_button_resend id and tints the
     * header and button with color. Views are looked up through the dialog, which works because
     * showHeaderDialog already set v as content.
     */
    public static void showAlert(Activity activity, String msg, int color) {
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_empty_field_check, null);
        final Dialog dialog = showHeaderDialog(activity, v);

        BaseTextView btnDialogInvCancel = (BaseTextView) dialog.findViewById(R.id.dialog_invitation_actions_button_resend);

        btnDialogInvCancel.setText(msg);
        dialog.findViewById(R.id.topFrame).setBackgroundColor(color);
        dialog.findViewById(R.id.no_internet_connection_button_cancel).setBackgroundColor(color);
        dialog.findViewById(R.id.no_internet_connection_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Dismisses the static dialog, then opens SubscriptionActivity from the static activity. Both
     * fields are read at click time, so they must still hold the dialog's own values.
     */
    private static View.OnClickListener subscription = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, SubscriptionActivity.class));
        }
    };

    /**
     * Dismisses the dialog held in the static field at click time.
     */
    private static View.OnClickListener cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };

    /**
     * The statics must be assigned before the shared listeners are attached, because those
     * listeners read them when clicked. Only the title text and header colour are customised; the
     * rest comes from the layout.
     */
    public static void showWiserPLUSGeneralDialog(Activity activity, String msg, int color) {
        Utils.activity = activity;
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_general_subscription, null);
        dialog = showHeaderDialog(activity, v);

        BaseTextView title = (BaseTextView) dialog.findViewById(R.id.tvReminderTitle);

        title.setText(msg);
        dialog.findViewById(R.id.topFrame).setBackgroundColor(color);
        dialog.findViewById(R.id.btnSubscribe).setOnClickListener(subscription);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancel);
    }


    /**
     * Uses the subscription layout with its default texts, dots and colours, changing only the
     * button actions.
     */
    public static void showAddSlideWiserPLUSHomeDialog(Activity a) {
        activity = a;
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_subscription, null);
        dialog = showHeaderDialog(activity, v);
        dialog.findViewById(R.id.btnSubscribe).setOnClickListener(subscription);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancel);
    }

    /**
     * Fills the title and three description lines with the remove texts and keeps the layout's dot
     * and header styling.
     */
    public static void showRemoveSlideWiserPLUSHomeDialog(Activity a) {
        activity = a;
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_subscription, null);
        dialog = showHeaderDialog(activity, v);

        BaseTextView title = (BaseTextView) dialog.findViewById(R.id.tvReminderTitle);
        title.setText(activity.getString(R.string.home_remove_wiser_plus_desc));

        BaseTextView desc1 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc1);
        desc1.setText(activity.getString(R.string.remove_multiple_directions));

        BaseTextView desc2 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc2);
        desc2.setText(activity.getString(R.string.remove_multiple_sos_numbers));

        BaseTextView desc3 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc3);
        desc3.setText(activity.getString(R.string.remove_multiple_reminders));
        dialog.findViewById(R.id.btnSubscribe).setOnClickListener(subscription);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancel);
    }

    /**
     * The three description lines and coloured dots name the other features, home, SOS and
     * reminders. The header takes the directions colour.
     */
    public static void showWiserPLUSDirectionDialog(Activity a) {
        activity = a;
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_subscription, null);
        dialog = showHeaderDialog(activity, v);

        BaseTextView title = (BaseTextView) dialog.findViewById(R.id.tvReminderTitle);
        title.setText(activity.getString(R.string.direction_add_wiser_plus_desc));

        BaseTextView desc1 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc1);
        desc1.setText(activity.getString(R.string.general_wiser_plus_desc));

        BaseTextView desc2 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc2);
        desc2.setText(activity.getString(R.string.add_multiple_sos_numbers));

        BaseTextView desc3 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc3);
        desc3.setText(activity.getString(R.string.add_multiple_reminders));

        dialog.findViewById(R.id.btnDot1).setBackground(activity.getResources().getDrawable(R.drawable.circular_home_dot));
        dialog.findViewById(R.id.btnDot2).setBackground(activity.getResources().getDrawable(R.drawable.circular_sos_dot));
        dialog.findViewById(R.id.btnDot3).setBackground(activity.getResources().getDrawable(R.drawable.circular_reminder_dot));

        dialog.findViewById(R.id.topFrame).setBackgroundColor(activity.getResources().getColor(R.color.directions_slide_title_color));

        dialog.findViewById(R.id.btnSubscribe).setOnClickListener(subscription);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancel);
    }

    /**
     * Same structure as the direction dialog, with the SOS title and colour and the direction dot
     * in second place.
     */
    public static void showWiserPLUSSOSDialog(Activity a) {
        activity = a;
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_subscription, null);
        dialog = showHeaderDialog(activity, v);

        BaseTextView title = (BaseTextView) dialog.findViewById(R.id.tvReminderTitle);
        title.setText(activity.getString(R.string.sos_wiser_plus_desc));

        BaseTextView desc1 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc1);
        desc1.setText(activity.getString(R.string.general_wiser_plus_desc));

        BaseTextView desc2 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc2);
        desc2.setText(activity.getString(R.string.add_multiple_directions));

        BaseTextView desc3 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc3);
        desc3.setText(activity.getString(R.string.add_multiple_reminders));

        dialog.findViewById(R.id.btnDot1).setBackground(activity.getResources().getDrawable(R.drawable.circular_home_dot));
        dialog.findViewById(R.id.btnDot2).setBackground(activity.getResources().getDrawable(R.drawable.circular_direction_dot));
        dialog.findViewById(R.id.btnDot3).setBackground(activity.getResources().getDrawable(R.drawable.circular_reminder_dot));

        dialog.findViewById(R.id.topFrame).setBackgroundColor(activity.getResources().getColor(R.color.sos_slide_title_color));

        dialog.findViewById(R.id.btnSubscribe).setOnClickListener(subscription);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancel);
    }

    /**
     * Same structure, with the reminder title and colour and dots for home, directions and SOS.
     */
    public static void showWiserPLUSReminderDialog(Activity a) {
        activity = a;
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_subscription, null);

        dialog = showHeaderDialog(activity, v);
        BaseTextView title = (BaseTextView) dialog.findViewById(R.id.tvReminderTitle);
        title.setText(activity.getString(R.string.reminder_wiser_plus_desc));

        BaseTextView desc1 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc1);
        desc1.setText(activity.getString(R.string.general_wiser_plus_desc));

        BaseTextView desc2 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc2);
        desc2.setText(activity.getString(R.string.add_multiple_directions));

        BaseTextView desc3 = (BaseTextView) dialog.findViewById(R.id.tvReminderDesc3);
        desc3.setText(activity.getString(R.string.add_multiple_sos_numbers));

        dialog.findViewById(R.id.btnDot1).setBackground(activity.getResources().getDrawable(R.drawable.circular_home_dot));
        dialog.findViewById(R.id.btnDot2).setBackground(activity.getResources().getDrawable(R.drawable.circular_direction_dot));
        dialog.findViewById(R.id.btnDot3).setBackground(activity.getResources().getDrawable(R.drawable.circular_sos_dot));

        dialog.findViewById(R.id.topFrame).setBackgroundColor(activity.getResources().getColor(R.color.reminder_slide_title_color));

        dialog.findViewById(R.id.btnSubscribe).setOnClickListener(subscription);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(cancel);
    }

    /**
     * Untyped shallow copy by index. A null list throws NullPointerException.
     */
    public static ArrayList copyList(ArrayList list) {
        ArrayList newList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            newList.add(list.get(i));
        }
        return newList;
    }

    /**
     * A null uri returns early and leaves the view's current image as it is.
     */
    public static void setImageURI(Uri uri, SimpleDraweeView simpleDraweeView) {
        if (uri == null) {
            return;
        }
        // Allows a full network fetch, uses the default cache and asks Fresco to decode down to
        // about 500x500 to limit memory.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setResizeOptions(new ResizeOptions(500, 500))
                .build();
        // Animated images are not started automatically.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(false)
                .build();
        simpleDraweeView.setController(controller);
        // Clips the image to a circle and shows ic_loader until the request finishes.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.ic_loader);
        simpleDraweeView.invalidate();
        simpleDraweeView.setController(controller);
    }

    /**
     * Same as setImageURI(Uri, ...) except that the placeholder is the caller's resId.
     */
    public static void setImageURIPlaceHolder(Uri uri, SimpleDraweeView simpleDraweeView, int resId) {
        if (uri == null) {
            return;
        }
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setResizeOptions(new ResizeOptions(500, 500))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(false)
                .build();
        simpleDraweeView.setController(controller);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
        simpleDraweeView.getHierarchy().setPlaceholderImage(resId);
        simpleDraweeView.invalidate();
        simpleDraweeView.setController(controller);
    }

    /**
     * Same request, but no RoundingParams are set, so the hierarchy's existing rounding stays in
     * place.
     */
    public static void setImageURINoCircle(Uri uri, SimpleDraweeView simpleDraweeView) {
        if (uri == null) {
            return;
        }
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setResizeOptions(new ResizeOptions(500, 500))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(false)
                .build();
        simpleDraweeView.setController(controller);
        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.ic_loader);
        simpleDraweeView.invalidate();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a drawable resource by id through the same pipeline and circle crop. An int cannot be
     * null, so there is no early return.
     */
    public static void setImageURI(int id, SimpleDraweeView simpleDraweeView) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithResourceId(id)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setResizeOptions(new ResizeOptions(500, 500))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(false)
                .build();
        simpleDraweeView.setController(controller);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.ic_loader);
        simpleDraweeView.invalidate();
        simpleDraweeView.setController(controller);
    }

    /**
     * Resource-id variant without circle rounding.
     */
    public static void setImageURINoCircle(int id, SimpleDraweeView simpleDraweeView) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithResourceId(id)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                .setResizeOptions(new ResizeOptions(500, 500))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(false)
                .build();
        simpleDraweeView.setController(controller);
        simpleDraweeView.getHierarchy().setPlaceholderImage(R.drawable.ic_loader);
        simpleDraweeView.invalidate();
        simpleDraweeView.setController(controller);
    }

    public static void inviteUser(final Activity a, String appLabel,
                                  String productId, final String category,
                                  final String targetLabel) {
    }

    public static Uri getPhotoUri(Context context, long contactId) {
        ContentResolver contentResolver = context.getContentResolver();
        try {

            Cursor cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                    + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return null; // no photo
                }
            } else {
                return null; // no cursor
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Built only after a photo row was found, so callers get null rather than a URI with
        // nothing behind it.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Resolves a phone number through PhoneLookup, encoding the number into the filter URI. It
     * returns "" when the cursor is null or has no rows.
     */
    public static String getContactIdFromNumber(Context context, String contactNumber) {
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};
        Uri contactUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contactNumber));
        Cursor cursor =
                context.getContentResolver().query(
                        contactUri,
                        projection,
                        null, null, null);
        String contactId = "";
        if (cursor != null) {
            // Walks every match and keeps overwriting contactId, so when several contacts share
            // the number, the id from the last row wins.
            if (cursor.moveToFirst()) {
                do {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return contactId;
    }

    /**
     * Compares the fully qualified class name against every running service reported, since
     * Integer.MAX_VALUE sets no cap on the count.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the process named after this app's package name is reported with foreground
     * importance.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Holds the latest pending stop task. Each stopWiserService call replaces it, and the task
     * uses the field to remove itself.
     */
    private static Runnable runnable;

    /**
     * Stops WiserHomeService one second later on the Handler of the calling thread, which
     * therefore needs a Looper. Each call posts its own delayed stop.
     */
    public static void stopWiserService(Context context) {
        final Handler handler = new Handler();
        final Context ctx = context;
        runnable = new Runnable() {
            @Override
            public void run() {

                ctx.stopService(new Intent(ctx, WiserHomeService.class));
                handler.removeCallbacks(runnable);

            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Below API 23 overlay drawing is not a runtime permission, so this returns true. From API 23
     * it reflects Settings.canDrawOverlays and asks for nothing.
     */
    public static boolean isLayoutOverlayPermissionGranted(Activity context) {

        Log.v(TAG, "Granting Layout Overlay Permission..");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Log.v(TAG, "Permission is denied");
            return false;
        }
        Log.v(TAG, "Permission is granted");

        return true;
    }


}
