/*
 * Reads and writes direction slide rows in the table DBHelper defines, through the database
 * DBManager hands out. insertItem scans the unfiltered cursor to refuse a direction whose name is
 * already stored. deleteItem and the slide-filtered cursor select rows by slide id, and
 * buildFromDb turns a positioned row from either cursor back into a Direction. Callers own the
 * returned cursors and must close them.
 */
package com.valtazo.home.home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.database.DBManager;

public class DirectionSlideDataBase {

    /*
    * inserts in the direction slide database
    * */
    public static Direction insertItem(Direction direction, String slideID, Context context) {

        Cursor cursor = getCursorforDirectionInSlide(context);
        boolean isRepeated = false;
        Log.e("updatingLocal", "Cursor size: " + cursor.getCount());

        while (cursor.moveToNext()) {

            if (cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_NAME)) != null) {
                if (cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_NAME)).equals(direction.getName())) {

                    isRepeated = true;
                    break;
                }
            }
        }
        cursor.close();
        if (!isRepeated) {
            ContentValues args = new ContentValues();
            args.put(DBHelper.COLUMN_DIRECTION_ADDRESS, direction.getAddress());
            args.put(DBHelper.COLUMN_DIRECTION_NAME, direction.getName());
            args.put(DBHelper.COLUMN_DIRECTION_LATITUDE, direction.getLat());
            args.put(DBHelper.COLUMN_DIRECTION_LONGITUDE, direction.getLong());
            args.put(DBHelper.COLUMN_DIRECTION_SLIDE_ID, slideID);

            DBManager dbManager = DBManager.getInstance(context);
            SQLiteDatabase db = dbManager.getDb();

            db.insert(DBHelper.TBL_DIRECTION, null, args);
            return direction;

        } else return null;
    }


    /*
    * deletes item from the direction slide database
    * */
    public static void deleteItem(int id, Context mContext, String slideID) {

        // The row id is concatenated as a quoted literal, which SQLite converts when comparing
        // with the integer _id column, while the slide id is bound. A row is removed only if both
        // match, so an id that belongs to another slide deletes nothing.
        String List_STMT = "DELETE FROM " + DBHelper.TBL_DIRECTION + " WHERE " + DBHelper.COLUMN_DIRECTION_ID + " = '" + id + "'" + " AND " + DBHelper.COLUMN_DIRECTION_SLIDE_ID + " = ?";
        DBManager.getInstance(mContext).getDb().execSQL(List_STMT, new Object[]{slideID});

    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it first. It
     * needs every direction column, which both cursor methods here select.
     */
    public static Direction buildFromDb(Cursor cursor) {


        Direction direction = new Direction();
        direction.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_ID)));
        direction.setName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_NAME)));
        direction.setAddress(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_ADDRESS)));
        direction.setLat(cursor.getDouble(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_LATITUDE)));
        direction.setLon(cursor.getDouble(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_LONGITUDE)));
        direction.setSlideID(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_DIRECTION_SLIDE_ID)));
        return direction;

    }


    /**
     * Returns every direction row ordered by time added, or null if a NullPointerException occurs
     * while getting the database or querying.
     */
    public static Cursor getCursorforDirectionInSlide(Context mContext) {

        try {
            return DBManager.getInstance(mContext).getDb().query(DBHelper.TBL_DIRECTION, null, null, null, null, null, DBHelper.COL_DIRECTION_TIME_ADDED);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * String.valueOf turns a null slideID into the text null, so such a call matches only rows
     * whose slide id is that text.
     */
    public static Cursor getCursorforDirectionInSlide(Context mContext, String slideID) {

        String query = "SELECT * FROM " + DBHelper.TBL_DIRECTION + " WHERE " + DBHelper.COLUMN_DIRECTION_SLIDE_ID + " = ?";
        Cursor cursor = DBManager.getInstance(mContext).getDb().rawQuery(query, new String[]{String.valueOf(slideID)});

        return cursor;
    }

}
