/*
 * Stores and reads the setting types placed on slides in the local "setting_slides" table, reached
 * through the shared DBManager database. Each row holds a setting type, the slide id it belongs to
 * and the time it was added. insertItem scans every row before inserting so that a type is added
 * only once, and deleteItem removes a type from one slide. The remaining methods either map the
 * current cursor row to a setting object or return cursors that the caller must close.
 */
package com.valtazo.home.home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valtazo.home.ParseTools.ParseObjects.UserSetting;
import com.valtazo.home.database.DBManager;
import com.valtazo.home.datamodel.Setting;

import java.util.ArrayList;

public class SettingsOnSlidesDataBase {




    /**
     * The scan covers rows of every slide, not only the given slide. A type already placed on
     * slide "A" blocks adding it to slide "B", and in that case null is returned instead of the
     * setting.
     */
    public static UserSetting insertItem(UserSetting Setting, String slide, Context context) {
        boolean devicePresent = false;
        Cursor cursor = getCursorforSettingInSlide(context);
        Log.e("updatingLocal", "Cursor size: " + cursor.getCount());
        while ((cursor.moveToNext())) {
            if (cursor.getString(cursor.getColumnIndex("setting_type")) != null) {
                if (cursor.getString(cursor.getColumnIndex("setting_type")).equals(Setting.getType())) {
                    devicePresent = true;
                    break;
                }
            }
        }
        cursor.close();
        if (!devicePresent) {
            ContentValues newValues = new ContentValues();
            newValues.put("setting_type", Setting.getType());
            // The insert time is what the unfiltered cursor sorts on.
            newValues.put("setting_time_added", System.currentTimeMillis());
            newValues.put("setting_slide_id", slide);
            DBManager.getInstance(context).getDb().insert("setting_slides", null, newValues);
            return Setting;
        } else {
            return null;
        }
    }


    public static void deleteItem(String settingtype, Context context, String slideID) {
        // Both the type and the slide id must match, so the same type on another slide is left in
        // place.
        String Query = "DELETE FROM " + "setting_slides" + " WHERE " + "setting_type" + " = ?" + " AND " + "setting_slide_id" + " = ?";
        DBManager.getInstance(context).getDb().execSQL(Query, new Object[]{String.valueOf(settingtype), slideID});
    }

    /**
     * Reads only the type column of the row the cursor is already on. The caller must have moved
     * the cursor to a row first.
     */
    public static Setting buildFromDb(Cursor cursor) {
        Setting bd = new Setting();
        bd.setType(cursor.getString(cursor.getColumnIndex("setting_type")));
        return bd;
    }

    public static UserSetting buildFromLocalDb(Cursor cursor) {
        UserSetting bd = new UserSetting();
        bd.setType(cursor.getString(cursor.getColumnIndex("setting_type")));
        return bd;
    }

    /**
     * Returns every row of every slide, in the order the query yields them. An empty table gives
     * an empty list.
     */
    public static ArrayList<Setting> getAllItemData(Context context) {
        ArrayList<Setting> Settingsform = new ArrayList<>();
        Cursor cursor = DBManager.getInstance(context).getDb().query("setting_slides",
                null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Setting item = cursorToItem(cursor);
            Settingsform.add(item);
        }
        // Make sure to close the cursor
        cursor.close();
        return Settingsform;
    }

    public static Setting cursorToItem(Cursor cursor) {
        Setting bd = new Setting();
        bd.setType(cursor.getString(cursor.getColumnIndex("setting_type")));
        return bd;
    }

    /**
     * Rows come back oldest first by setting_time_added. The result may be null, and the caller
     * owns the cursor and must close it.
     */
    public static Cursor getCursorforSettingInSlide(Context context) {
        Cursor c = null;
        try {
            c = DBManager.getInstance(context).getDb().query("setting_slides", null, null, null, null, null, "setting_time_added");
        } catch (NullPointerException e) {
            // no database available; fall through with a null cursor
        }


        return c;
    }

    /**
     * Returns only the rows of one slide, with no ordering. The caller must close the cursor.
     */
    public static Cursor getCursorforSettingInSlide(Context context, String slideName) {
        String sql = "SELECT * FROM setting_slides WHERE setting_slide_id = ?";
        return DBManager.getInstance(context).getDb().rawQuery(sql, new String[]{String.valueOf(slideName)});
    }


}
