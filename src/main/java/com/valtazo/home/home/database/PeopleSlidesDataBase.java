/*
 * Keeps the people-slide contacts in the contacts table, storing only each contact's lookup key,
 * Android id and insertion time. insertItem scans the time-ordered cursor from
 * getCursorforPeopleInSlide to refuse a lookup key that is already stored. deleteItem removes rows
 * by that key, and getAllItemData maps every row through cursorToItem. All calls go through the
 * database DBManager holds.
 */
package com.valtazo.home.home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.valtazo.home.database.DBManager;
import com.valtazo.home.datamodel.Contact;

import java.util.ArrayList;

public class PeopleSlidesDataBase {


    /*
    * inserts in the people slide database
    * */
    public static Contact insertItem(Contact contact, Context mContext) {

        // Checks for duplicates by lookup key across all rows. This cursor is null if the query
        // method caught an exception.
        Cursor cursor = getCursorforPeopleInSlide(mContext);
        if (cursor == null) return null;
        boolean isRepeated = false;
        Log.e("updatingLocal", "Cursor size: " + cursor.getCount());
        while (cursor.moveToNext()) {

            Log.i("updatingLocal", "contact: " + contact.getDisplayName()
            );
            Log.i("updatingLocal", "contact lookup: " + contact.getLookupKey());
            Log.i("updatingLocal", "cur.getString(cur.getColumnIndex(DBHelper.COLUMN_CONTACT_LOOKUP)): " + cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_CONTACT_LOOKUP)));
            Log.i("updatingLocal", "cursor: " + cursor);

            if (cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_CONTACT_LOOKUP)) != null) {
                if (cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_CONTACT_LOOKUP)).equals(contact.getLookupKey())) {
                    isRepeated = true;
                    break;
                }
            }
        }
        cursor.close();
        if (!isRepeated) {
            ContentValues args = new ContentValues();
            args.put(DBHelper.COLUMN_CONTACT_LOOKUP, contact.getLookupKey());
            args.put(DBHelper.COLUMN_CONTACT_ANDROID_ID, contact.getAndroidID());
            args.put(DBHelper.COLUMN_CONTACT_TIME_ADDED, System.currentTimeMillis());

            DBManager dbManager = DBManager.getInstance(mContext);
            SQLiteDatabase db = dbManager.getDb();

            db.insert(DBHelper.TBL_FAV_CONTACTS, null, args);
            return contact;
        } else return null;
    }

    /*
    * deletes item from the people slide database
    * */
    public static void deleteItem(String name, Context mContext) {
        // The name parameter is matched against the lookup key column as a bound argument; every
        // row with that key is removed, and an unknown key removes nothing.
        DBManager.getInstance(mContext).getDb().delete(DBHelper.TBL_FAV_CONTACTS,
                DBHelper.COLUMN_CONTACT_LOOKUP
                        + " = ?", new String[]{name});
    }

    /*
    * gets all data from the people slide database
    * */

    public static ArrayList<Contact> getAllItemData(Context mContext) {
        // The query has no ordering, so the list follows SQLite's row order rather than the
        // insertion-time order that getCursorforPeopleInSlide uses.
        ArrayList<Contact> contactsList = new ArrayList<>();
        SQLiteDatabase dataBase = DBManager.getInstance(mContext).getDb();
        Cursor cursor = dataBase.query(DBHelper.TBL_FAV_CONTACTS, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Contact catSlide = cursorToItem(cursor);
            contactsList.add(catSlide);
        }
        cursor.close();
        return contactsList;
    }

    /**
     * The row's _id goes into the contact's slide id. The display name is not stored in this table
     * and is not set here.
     */
    public static Contact cursorToItem(Cursor cursor) {

        Contact contact = new Contact();
        contact.setSlideID(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_CONTACT_ID)));
        contact.setLookupKey(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_CONTACT_LOOKUP)));
        contact.setAndroidID(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_CONTACT_ANDROID_ID)));
        return contact;
    }

    /**
     * The locked-database exception is caught before SQLiteException because it is a subclass of
     * it, and the reverse order would not compile. Each of the three errors gives null, which
     * insertItem treats as a failed insert.
     */
    public static Cursor getCursorforPeopleInSlide(Context mContext) {

        try {
            return DBManager.getInstance(mContext).getDb().query(DBHelper.TBL_FAV_CONTACTS, null, null, null, null, null, DBHelper.COLUMN_CONTACT_TIME_ADDED);
        } catch (NullPointerException e) {
            return null;
        } catch (SQLiteDatabaseLockedException e) {
            return null;
        } catch (SQLiteException e) {
            return null;
        }
    }
}
