package com.valtazo.home.managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Telephony;
import android.support.v4.app.NotificationManagerCompat;

import com.valtazo.home.R;
import com.valtazo.home.database.DBManager;
import com.valtazo.home.datamodel.NotificationItem;
import com.valtazo.home.home.database.DBHelper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The notifications waiting on the notifications slide, kept in notification_tbl of the slides
 * database: those the notification listener was given and the missed calls CallReceiver saw.
 */
public class NotificationManger {

    private static NotificationManger sInstance;
    private final Context mContext;

    private NotificationManger(Context context) {
        mContext = context.getApplicationContext();
    }

    public static NotificationManger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationManger(context);
        }
        return sInstance;
    }

    /**
     * Whether the user gave this app notification access (Android's list of enabled notification
     * listeners).
     */
    public boolean isNotificationPermissionGranted() {
        return NotificationManagerCompat.getEnabledListenerPackages(mContext).contains(mContext.getPackageName());
    }

    /**
     * Stores a notification. A repeat from the same package and number (none for app
     * notifications) adds one to that row's count and takes the new photo, name and message.
     */
    public void onNotificationPosted(String packageName, String photo, String number, String name, String message) {
        SQLiteDatabase db = DBManager.getInstance(mContext).getDb();
        String where = "pkg_name = ? AND " + (number == null ? "number IS NULL" : "number = ?");
        String[] args = number == null ? new String[]{packageName} : new String[]{packageName, number};
        ContentValues values = new ContentValues();
        values.put("photo", photo);
        values.put("noti_name", name);
        values.put("message", message);
        values.put("last_modified", System.currentTimeMillis());
        Cursor cursor = db.query(DBHelper.TBL_NOTIFICATION, new String[]{"_id", "count"}, where, args, null, null, null);
        if (cursor.moveToFirst()) {
            values.put("count", cursor.getInt(1) + 1);
            db.update(DBHelper.TBL_NOTIFICATION, values, "_id = ?", new String[]{cursor.getString(0)});
        } else {
            values.put("pkg_name", packageName);
            values.put("number", number);
            values.put("count", 1);
            db.insert(DBHelper.TBL_NOTIFICATION, null, values);
        }
        cursor.close();
    }

    /**
     * Newest first. Rows of the default SMS app are SMS items; all others are shown by package.
     */
    public CopyOnWriteArrayList<NotificationItem> getNotifications() {
        CopyOnWriteArrayList<NotificationItem> items = new CopyOnWriteArrayList<>();
        String smsPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
        Cursor cursor = DBManager.getInstance(mContext).getDb().query(DBHelper.TBL_NOTIFICATION, null,
                null, null, null, null, "last_modified DESC");
        while (cursor.moveToNext()) {
            NotificationItem item = new NotificationItem(
                    cursor.getString(cursor.getColumnIndex("pkg_name")),
                    cursor.getString(cursor.getColumnIndex("photo")),
                    cursor.getString(cursor.getColumnIndex("number")),
                    cursor.getString(cursor.getColumnIndex("noti_name")),
                    cursor.getInt(cursor.getColumnIndex("count")),
                    cursor.getString(cursor.getColumnIndex("message")),
                    cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_ID)));
            if (item.getPackageName().equals(smsPackage)) {
                item.setType(NotificationItem.TYPE_SMS);
            }
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Removes the row with this id (a tapped row of the slide) or the rows of this package (a
     * notification the listener saw removed).
     */
    public void clearNotifications(String id) {
        DBManager.getInstance(mContext).getDb().delete(DBHelper.TBL_NOTIFICATION,
                DBHelper.COLUMN_NOTIFICATION_ID + " = ? OR pkg_name = ?", new String[]{id, id});
    }

    /**
     * The plural that counts a package's notifications ("%d new messages").
     */
    public static int getStringIdForPackage(String packageName) {
        return R.plurals.sms;
    }
}
