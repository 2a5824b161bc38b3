package com.valtazo.home.home.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.database.DBManager;
import com.valtazo.home.home.database.DBHelper;

/**
 * Static access to application_slides, the apps shown on the local applications and settings
 * slides, through the database held by DBManager. A row belongs to one slide by its slide id.
 */
public class ApplicationSlideManager {

    /**
     * Adds the app to the slide unless that slide already holds its package.
     */
    public static void insertItem(App app, String slideId, Context context) {
        Cursor cursor = DBManager.getInstance(context).getDb().query(DBHelper.TBL_FAV_APPS, null,
                DBHelper.COL_APP_PKG_NAME + " = ? AND " + DBHelper.COL_APP_SLIDE_ID + " = ?",
                new String[]{app.getPackageName(), slideId}, null, null, null);
        boolean isRepeated = cursor.getCount() > 0;
        cursor.close();
        if (!isRepeated) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.COL_APP_PKG_NAME, app.getPackageName());
            values.put(DBHelper.COL_APP_NAME, app.getLabel());
            values.put(DBHelper.COL_APP_CLASS, app.getString(App.PARAM_CLASS));
            // getCursorforAppsInSlide orders the rows by this time.
            values.put(DBHelper.COL_APP_TIME_ADDED, System.currentTimeMillis());
            values.put(DBHelper.COL_APP_SLIDE_ID, slideId);
            DBManager.getInstance(context).getDb().insert(DBHelper.TBL_FAV_APPS, null, values);
        }
    }

    public static void deleteItem(String packageName, Context context, String slideId) {
        DBManager.getInstance(context).getDb().delete(DBHelper.TBL_FAV_APPS,
                DBHelper.COL_APP_PKG_NAME + " = ? AND " + DBHelper.COL_APP_SLIDE_ID + " = ?",
                new String[]{packageName, slideId});
    }

    /**
     * The slide's rows, oldest first, with the package_name, app_name and app_class columns that
     * App.buildFromDb reads.
     */
    public static Cursor getCursorforAppsInSlide(Context context, String slideId) {
        return DBManager.getInstance(context).getDb().query(DBHelper.TBL_FAV_APPS, null,
                DBHelper.COL_APP_SLIDE_ID + " = ?", new String[]{slideId}, null, null,
                DBHelper.COL_APP_TIME_ADDED);
    }
}
