/*
 * Queries the Android contacts provider and returns raw Cursors for callers to read and close.
 * Each query sorts by display name with localized collation, and most keep only contacts in
 * visible groups. The picking-mode query first reads the stored SOS contacts through
 * SOSSlidesDataBase and adds two inequality conditions per stored contact, so contacts already
 * chosen are left out. Two queries retry with a smaller projection when the first attempt throws,
 * so which columns the returned cursor has depends on which attempt succeeded.
 */
package com.valtazo.home.people.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.valtazo.home.home.database.SOSSlidesDataBase;

import java.util.ArrayList;

public class SOSContactLoader {

	private static final String TAG = "AndroidContactLoader";

	/**
	 * Returns null if both attempts fail. The retry catches only IllegalArgumentException, so
	 * other errors from the second query reach the caller. Look columns up by name: the retry
	 * drops CONTACT_LAST_UPDATED_TIMESTAMP, so PHOTO_URI moves from index 7 to index 6.
	 */
	public static Cursor getAllContacts(Context context) {
		Cursor cursor = null;
		try {
			String[] projection = new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Phone.NUMBER, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP, ContactsContract.Contacts.PHOTO_URI};
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection, Contacts.IN_VISIBLE_GROUP + " = '1'", null, "display_name COLLATE LOCALIZED ASC");
		} catch (RuntimeException e) {
			// retry without the last-updated timestamp column
			try {
				String[] projection = new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Phone.NUMBER, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.PHOTO_URI};
				cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection, Contacts.IN_VISIBLE_GROUP + " = '1'", null, "display_name COLLATE LOCALIZED ASC");
			} catch (IllegalArgumentException exception) {

			}

		}
		return cursor;
	}

	/**
	 * No visible-group condition is applied here. If the first query throws, the retry drops
	 * CONTACT_LAST_UPDATED_TIMESTAMP and is not wrapped, so a second failure reaches the caller.
	 */
	public static Cursor getLastUpdatedContacts(Context context) {
		Cursor cursor = null;
		try {
			String[] projection = new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Phone.NUMBER, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP};
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection, Contacts.LOOKUP_KEY + "=''", null, "display_name COLLATE LOCALIZED ASC");
		} catch (Exception e) {
			String[] projection = new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, Phone.NUMBER, ContactsContract.Contacts.PHOTO_ID};
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection, Contacts.LOOKUP_KEY + "=''", null, "display_name COLLATE LOCALIZED ASC");
		}
		return cursor;
	}


	/**
	 * The id is bound as a selection argument rather than joined into the SQL. The visible-group
	 * condition still applies, so an id outside visible groups gives no rows.
	 */
	public static Cursor getContactByAndroidId(String androidId, Context context) {
		Cursor cursor = null;
		String[] projection = new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Phone.NUMBER, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID};
		cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection, Contacts.IN_VISIBLE_GROUP + " = '1' AND " + Contacts._ID + " = ?", new String[]{androidId}, "display_name COLLATE LOCALIZED ASC");
		return cursor;
	}

	/**
	 * Builds the exclusion conditions before querying. With a null or empty query, every visible
	 * contact with a phone number is listed. Otherwise the contacts filter URI matches the text
	 * and "snippet is null" is added. For example, two stored SOS contacts add four conditions and
	 * four arguments, in the order lookup key, id, lookup key, id, matching the order of the ?
	 * placeholders.
	 */
	public static Cursor getAllContactsForPickingMode(Context context, String query) {
		ArrayList<String> sosContactsLookUp = new ArrayList<String>();
		ArrayList<String> sosContactsIds = new ArrayList<String>();
		ArrayList<String> selectionArgs = new ArrayList<String>();

		Cursor cursor;
		// SOS contacts are texted and called: like the people picker, only contacts with a number
		String selection = Contacts.IN_VISIBLE_GROUP + " = \'1\' AND " + Contacts.HAS_PHONE_NUMBER + " = '1' ";

		// Column 1 of the SOS cursor is read as the lookup key and column 2 as the id. The cursor
		// is closed before the contacts query runs.
		Cursor sosCursor = SOSSlidesDataBase.getCursorforSOSInSlide(context);
		while (sosCursor.moveToNext()) {
			String lookupKey = sosCursor.getString(1);
			String id = sosCursor.getString(2);
			sosContactsLookUp.add(lookupKey);
			sosContactsIds.add(id);
		}
		sosCursor.close();
		// exclude contacts already used as SOS contacts
		for (int i = 0; i < sosContactsLookUp.size(); i++) {
			// Each placeholder is appended together with its argument, so positions stay paired.
			// Because every condition must hold, a contact is left out when either its lookup key
			// or its id equals a stored SOS entry.
			selection += " AND " + Contacts.LOOKUP_KEY + " != ?";
			selectionArgs.add(sosContactsLookUp.get(i));
			selection += " AND " + Contacts._ID + " != ?";
			selectionArgs.add(sosContactsIds.get(i));
		}
		// An empty list becomes null, so when no SOS contacts are stored the provider gets no
		// arguments and the selection has no placeholders.
		String[] args = selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);

		if (TextUtils.isEmpty(query)) {
			// query all contacts
			String[] projection = new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID};
			cursor = context.getContentResolver().query(Contacts.CONTENT_URI, projection, selection, args, "display_name COLLATE LOCALIZED ASC");

		} else {
			// query specific contacts
			String[] projection = new String[]{"snippet", Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID};
			selection += " AND snippet is null";
			// Uri.encode escapes the typed text, so characters such as a space or a slash stay
			// inside one path segment of the filter URI.
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(query));
			cursor = context.getContentResolver().query(uri, projection, selection, args, "display_name COLLATE LOCALIZED ASC");
		}

		return cursor;
	}

	/**
	 * Free-text search with no SOS exclusion. The visible-group value is bound as the argument
	 * "1", and, unlike the picking-mode search, Phone.NUMBER is in the projection.
	 */
	public static Cursor queryContact(Context context, String query) {
		String[] projection = new String[]{"snippet", Contacts._ID, Contacts.LOOKUP_KEY, Phone.NUMBER, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID};
		Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(query));
		return context.getContentResolver().query(uri, projection, Contacts.IN_VISIBLE_GROUP + " =? AND snippet is null", new String[]{"1"}, "display_name COLLATE LOCALIZED ASC");

	}
}
