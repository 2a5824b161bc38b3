/*
 * Stores and reads favourite contacts in the contacts table, using the database returned by
 * DBManager. Each row holds a lookup key, the platform contact id and the time it was inserted.
 * cursorToItem turns rows back into Contact objects, returned either as a list or as a raw cursor
 * ordered by insertion time.
 */
package com.valtazo.home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valtazo.database.DBManager;
import com.valtazo.datamodel.Contact;

import java.util.ArrayList;

public class PeopleSlidesDataBase {
	
	public static Contact insertItem(Contact contact, Context c){
		ContentValues fav_folder_values = new ContentValues();
		fav_folder_values.put(DBHelper.COLUMN_CONTACT_LOOKUP, contact.getLookupKey());
		fav_folder_values.put(DBHelper.COLUMN_CONTACT_ANDROID_ID, contact.getAndroidID()); 
		// This timestamp is the sort key used by getCursorforPeopleInSlide.
		fav_folder_values.put(DBHelper.COLUMN_CONTACT_TIME_ADDED, System.currentTimeMillis()); 
		SQLiteDatabase db = DBManager.getInstance(c).getDb();
		db.insert(DBHelper.TBL_FAV_CONTACTS, null, fav_folder_values);
		// The argument is returned as it came in; the row id generated by insert is not copied
		// into it.
		return contact;
	}
	
	public static void deleteItem(final String conLookUpkey, Context c){
		SQLiteDatabase db = DBManager.getInstance(c).getDb();
		String where = DBHelper.COLUMN_CONTACT_LOOKUP + " = ?";
		// Deletes every row with this lookup key, so any duplicates are removed together.
		db.delete(DBHelper.TBL_FAV_CONTACTS, where , new String[] { String.valueOf(conLookUpkey) });
	}
	
	public static ArrayList<Contact> getAllItemData(Context c){
		ArrayList<Contact> list = new ArrayList<Contact>(); 
		 SQLiteDatabase db = DBManager.getInstance(c).getDb();
	        // No ordering is given, so the list follows whatever order SQLite returns.
	        Cursor cursor = db.query(DBHelper.TBL_FAV_CONTACTS, null,
	            null, null, null, null, null);

	        Contact contact;
	        while  (cursor.moveToNext()) {
	            contact = cursorToItem(cursor);
	            list.add(contact);
	        }
	        cursor.close();
	        return list ;
	}
	public static Contact cursorToItem(Cursor c){
        Contact contact = new Contact();

        // The autoincrement row id becomes the contact's slide id; the time column is not read
        // back.
        contact.setSlideID(c.getLong(c.getColumnIndex(DBHelper.COLUMN_CONTACT_ID)));
        contact.setLookupKey(c.getString(c.getColumnIndex(DBHelper.COLUMN_CONTACT_LOOKUP)));
        contact.setAndroidID(c.getString(c.getColumnIndex(DBHelper.COLUMN_CONTACT_ANDROID_ID)));

        return contact;
    }
	public static Cursor getCursorforPeopleInSlide(Context c){
		 SQLiteDatabase db = DBManager.getInstance(c).getDb();
		 // Returns rows oldest first; the caller owns the cursor and must close it.
		 Cursor cursor = db.query(DBHelper.TBL_FAV_CONTACTS, null,
		            null, null, null, null, DBHelper.COLUMN_CONTACT_TIME_ADDED);
		 return cursor;
	}
}
