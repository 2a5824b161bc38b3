/*
 * Stores slide reminders in the reminder table through the database DBManager holds. insertItem
 * checks the time-ordered cursor for an existing entry before inserting. deleteItem selects rows
 * by their time text and slide id, and updateItem rewrites the editable fields of the row with a
 * given id within a slide. buildFromDb maps a positioned row back into a Reminder. Insert and
 * delete tell rows apart by the reminder_time column, but update uses _id.
 */
package com.valtazo.home.home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.valtazo.home.ParseTools.ParseObjects.Reminder;
import com.valtazo.home.database.DBManager;

public class ReminderSildesDataBase {


    /*
    * inserts in the reminder slide database
    * */
    public static Reminder insertItem(Reminder reminder, String slideID, Context context) {

        Cursor cursor = getCursorforReminderInSlide(context);
        boolean isRepeated = false;
        Log.e("updatingLocal", "Cursor size: " + cursor.getCount());

        while (cursor.moveToNext()) {

            if (cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_TIME)) != null) {
                if (cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_TIME)).equals(reminder.getReminderId())) {

                    isRepeated = true;
                    break;
                }
            }
        }
        cursor.close();
        if (!isRepeated) {
            ContentValues args = new ContentValues();

            args.put(DBHelper.COLUMN_REMINDER_TITLE, reminder.getTitle());
            args.put(DBHelper.COLUMN_REMINDER_DATA, reminder.getDate());
            args.put(DBHelper.COLUMN_REMINDER_TIME, reminder.getTime());
            args.put(DBHelper.COLUMN_REMINDER_NOTE, reminder.getNote());
            args.put(DBHelper.COLUMN_REMINDER_REPEAT, reminder.getRepeat());
            args.put(DBHelper.COLUMN_REMINDER_TIME_ADDED, System.currentTimeMillis());
            args.put(DBHelper.COL_REMINDER_SLIDE_ID, slideID);

            DBManager
                    .getInstance(context).getDb().insert(DBHelper.TBL_REMINDER, null, args);
            return reminder;

        } else return null;
    }


    /*
    * deletes item from the reminder slide database
    * */
    public static void deleteItem(String name, Context mContext, String slideID) {

        // The name parameter is matched against the stored time text, not the title. Both values
        // are bound, and every row with that time in the slide is removed.
        String List_STMT = "DELETE FROM " + DBHelper.TBL_REMINDER + " WHERE " + DBHelper.COLUMN_REMINDER_TIME + " = ?" + " AND " + DBHelper.COL_REMINDER_SLIDE_ID + " = ?";
        DBManager
                .getInstance(mContext).getDb().execSQL(List_STMT, new Object[]{name, slideID});

    }

    /**
     * Binds seven values in placeholder order: title, time, date, repeat and note, then the row id
     * and slide id for the WHERE clause. Reordering either list silently writes values into the
     * wrong columns. A row whose id exists only under another slide is left unchanged, and the
     * insertion time and slide id are never modified.
     */
    public static void updateItem(Reminder reminder, Context mContext, String slideID) {
        String List_STMT = "UPDATE " + DBHelper.TBL_REMINDER + " SET "
                + DBHelper.COLUMN_REMINDER_TITLE + " = ?"
                + " , " + DBHelper.COLUMN_REMINDER_TIME + " = ?"
                + " , " + DBHelper.COLUMN_REMINDER_DATA + " = ?"
                + " , " + DBHelper.COLUMN_REMINDER_REPEAT + " = ?"
                + " , " + DBHelper.COLUMN_REMINDER_NOTE + " = ?"
                + " WHERE " + DBHelper.COLUMN_REMINDER_ID + " = ?"
                + " AND " + DBHelper.COL_REMINDER_SLIDE_ID + " = ?"
                + " ";
        DBManager
                .getInstance(mContext).getDb().execSQL(List_STMT, new Object[]{reminder.getTitle(), reminder.getTime(),
                reminder.getDate(), reminder.getRepeat(), reminder.getNote(), reminder.getId(), slideID});
    }

    /**
     * Reads the current row, so the cursor must already be positioned. Both cursor methods select
     * all columns, which this method needs.
     */
    public static Reminder buildFromDb(Cursor cursor) {


        Reminder reminder = new Reminder();
        reminder.setId(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_ID)));
        reminder.setReminderTitle(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_TITLE)));
        reminder.setDate(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_DATA)));
        reminder.setTime(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_TIME)));
        reminder.setNote(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_NOTE)));
        reminder.setRepeat(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_REMINDER_REPEAT)));
        reminder.setSlideID(cursor.getString(cursor.getColumnIndex(DBHelper.COL_REMINDER_SLIDE_ID)));
        return reminder;
    }


    /**
     * Returns every reminder ordered by insertion time, or null on a NullPointerException;
     * insertItem relies on it to find existing entries.
     */
    public static Cursor getCursorforReminderInSlide(Context mContext) {

        try {
            return DBManager.getInstance(mContext).getDb().query(DBHelper.TBL_REMINDER, null, null, null, null, null, DBHelper.COLUMN_REMINDER_TIME_ADDED);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * The slide id is bound as a query argument, and a null slidesid becomes the text null through
     * String.valueOf. The caller must close the cursor.
     */
    public static Cursor getCursorforReminderInSlide(Context mContext, String slidesid) {

        String query = "SELECT * FROM " + DBHelper.TBL_REMINDER + " WHERE " + DBHelper.COL_REMINDER_SLIDE_ID + " = ?";
        Cursor cursor = DBManager.getInstance(mContext).getDb()
                .rawQuery(query, new String[]{String.valueOf(slidesid)});

        return cursor;
    }

}
