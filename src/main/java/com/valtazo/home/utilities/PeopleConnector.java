/*
 * Reads and updates contact rows in a content provider through one shared instance that caches a
 * single contact's fields. Each load method queries the provider's contacts URI and copies columns
 * of the first matching row into the instance fields, which the getters then return. Fields
 * persist between calls: a load overwrites only the fields it reads, so values from an earlier
 * contact can remain until clearDetails resets them. notifyContactInHomeScreen is the one write
 * path, setting the in_home_screen column.
 */
package com.valtazo.home.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class PeopleConnector {
    //SINGLETON
    private static PeopleConnector sPeopleConnector;

    private String mPhoto = null;
    private String mFirstName = null;
    private String mLastName = null;
    private String mDisplayName = null;
    private String mHomeNumber = null;
    private String mMobileNumber = null;
    private String mFormatedMobileNumber = null;
    private String mFormatedPhoneNumber = null;
    private String mEmailAddress = null;
    private String mId = null;
    /**
     * -1 here and "-1" for mLookupKey mark a contact not yet loaded; clearDetails restores both,
     * and only loadContactById sets them.
     */
    private long mAndroidId = -1;
    private String mLookupKey = "-1";

    private PeopleConnector() {

    }

    public static PeopleConnector getInstance() {
        if (sPeopleConnector == null) {
            sPeopleConnector = new PeopleConnector();
        }
        return sPeopleConnector;
    }

    // CONTACT PROVIDER
    private static final String AUTHORITY = "com.uiu.people.contentprovider";

    // CONTACT TABLE
    private static final String BASE_PATH = "contacts";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_FIRST_NAME = "first_name";
    public static final String COLUMN_LAST_NAME = "last_name";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_PHONE_NUMBER = "phone_number";
    public static final String COLUMN_MOBILE_NUMBER = "mobile_number";
    public static final String COLUMN_FORMATED_MOBILE_NUMBER = "formated_mobile_number";
    public static final String COLUMN_FORMATED_PHONE_NUMBER = "formated_phone_number";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_PHOTO = "photo";
    public static final String COLUMN_IN_HOMESCREEN = "in_home_screen";
    public static final String COLUMN_ANDROID_ID = "android_id";
    public static final String COLUMN_ANDROID_LOOKUP_KEY = "android_lookup_key";
    /**
     * Not a column: passing this value as the contactId to notifyContactInHomeScreen clears the
     * flag on every row.
     */
    public static final String CLEAR_CONTACTS_IN_HOMESCREEN = "clear_contacts";

    /**
     * Looks up one row by _id, binding the id as a selection argument, and returns whether any row
     * matched. On a match it copies eleven columns into the fields, storing null where a column is
     * null, and leaves mId unchanged. With no match or a null cursor the fields keep their
     * previous values.
     */
    public boolean loadContactById(Context context, String id) {
        ContentResolver contentResolver = context.getContentResolver();


        String projection[] = {COLUMN_FIRST_NAME,
                COLUMN_LAST_NAME,
                COLUMN_DISPLAY_NAME,
                COLUMN_PHONE_NUMBER,
                COLUMN_MOBILE_NUMBER,
                COLUMN_EMAIL,
                COLUMN_PHOTO,
                COLUMN_FORMATED_MOBILE_NUMBER,
                COLUMN_FORMATED_PHONE_NUMBER,
                COLUMN_ANDROID_ID,
                COLUMN_ANDROID_LOOKUP_KEY
        };
        String selection = COLUMN_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        boolean hasResults = false;
        Cursor cursor = contentResolver.query(Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH), projection, selection, selectionArgs, null);
        if (cursor != null) {
            // Columns are read only when the count is above zero, so moving first is harmless on
            // an empty cursor; with several matches only the first row is used.
            cursor.moveToFirst();
            hasResults = (cursor.getCount() > 0);
            if (hasResults) {
                mFirstName = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME));
                mLastName = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME));
                mDisplayName = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
                mHomeNumber = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NUMBER));
                mMobileNumber = cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_NUMBER));
                mEmailAddress = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
                mPhoto = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO));
                mFormatedMobileNumber = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATED_MOBILE_NUMBER));
                mFormatedPhoneNumber = cursor.getString(cursor.getColumnIndex(COLUMN_FORMATED_PHONE_NUMBER));
                mAndroidId = cursor.getLong(cursor.getColumnIndex(COLUMN_ANDROID_ID));
                mLookupKey = cursor.getString(cursor.getColumnIndex(COLUMN_ANDROID_LOOKUP_KEY));
            }
            cursor.close();
        } else {
            Log.e("PeopleConnector", "Cursor is null");
        }
        return hasResults;
    }

    /**
     * Refreshes only the four name and photo fields for the row with this _id, leaving numbers,
     * email, ids and lookup key as an earlier load left them. The else branch runs both for a null
     * cursor and for an empty result.
     */
    public void loadDisplayDataForFavorite(Context context, String id) {
        ContentResolver contentResolver = context.getContentResolver();

        String projection[] = {COLUMN_FIRST_NAME,
                COLUMN_LAST_NAME,
                COLUMN_DISPLAY_NAME,
                COLUMN_PHOTO

        };
        String selection = COLUMN_ID + " =?";
        String[] selectionArgs = {id};


        Cursor cursor = contentResolver.query(Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH), projection, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            mFirstName = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME));
            mLastName = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME));
            mDisplayName = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
            mPhoto = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO));
            cursor.close();
        } else {
            Log.e("PeopleConnector", "Cursor is null");
        }
    }

    /**
     * Finds the _id of a row whose home, mobile or either formatted number matches under SQL LIKE,
     * with the same pattern bound to all four placeholders. No wildcards are added, so "1234"
     * matches only that exact value while a caller-supplied "%1234" matches any number ending in
     * 1234.
     */
    public String getContactIdByNumber(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();

        String projection[] = {COLUMN_ID};
        String selection = COLUMN_PHONE_NUMBER + " LIKE ? OR " + COLUMN_MOBILE_NUMBER + " LIKE ? " +
                "OR " + COLUMN_FORMATED_PHONE_NUMBER + " LIKE ? OR " + COLUMN_FORMATED_MOBILE_NUMBER + " LIKE ?";
        // String.valueOf turns a null number into the text "null", which then becomes the pattern.
        String numberArg = String.valueOf(number);
        String[] selectionArgs = {numberArg, numberArg, numberArg, numberArg};


        boolean hasResults = false;

        Cursor cursor = contentResolver.query(Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH), projection, selection, selectionArgs, null);
        if (cursor != null) {
            cursor.moveToFirst();
            hasResults = (cursor.getCount() > 0);
            if (hasResults && !cursor.isNull(0)) {
                mId = cursor.getString(0);
            }
            cursor.close();
        } else {
            Log.e("PeopleConnector", "Cursor is null");
        }
        // Returned in every case, so with no match the result is whatever id an earlier call
        // stored, or null after clearDetails; a match also leaves the new id in the shared mId.
        return mId;
    }

    /**
     * Uses the same four-column LIKE match as getContactIdByNumber but reads names, email, photo
     * and _id from the first match. Each field is overwritten only when its column is non-null, so
     * a null column keeps the previous contact's value. Returns whether any row matched.
     */
    public boolean loadContactByNumber(Context context, String number) {
        ContentResolver contentResolver = context.getContentResolver();

        String projection[] = {COLUMN_FIRST_NAME,
                COLUMN_LAST_NAME,
                COLUMN_DISPLAY_NAME,
                COLUMN_EMAIL,
                COLUMN_PHOTO,
                COLUMN_ID,
        };
        String selection = COLUMN_PHONE_NUMBER + " LIKE ? OR " + COLUMN_MOBILE_NUMBER + " LIKE ? " +
                "OR " + COLUMN_FORMATED_PHONE_NUMBER + " LIKE ? OR " + COLUMN_FORMATED_MOBILE_NUMBER + " LIKE ?";
        String numberArg = String.valueOf(number);
        String[] selectionArgs = {numberArg, numberArg, numberArg, numberArg};

        boolean hasResults = false;

        Cursor cursor = contentResolver.query(Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH), projection, selection, selectionArgs, null);
        if (cursor != null) {
            cursor.moveToFirst();
            hasResults = (cursor.getCount() > 0);
            if (hasResults) {
                // The indices 0 to 5 given to isNull follow the projection order, so reordering
                // the projection needs these indices changed with it.
                if (!cursor.isNull(0)) {
                    mFirstName = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME));
                }
                if (!cursor.isNull(1)) {
                    mLastName = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME));
                }
                if (!cursor.isNull(2)) {
                    mDisplayName = cursor.getString(cursor.getColumnIndex(COLUMN_DISPLAY_NAME));
                }
                if (!cursor.isNull(3)) {
                    mEmailAddress = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
                }
                if (!cursor.isNull(4)) {
                    mPhoto = cursor.getString(cursor.getColumnIndex(COLUMN_PHOTO));
                }
                if (!cursor.isNull(5)) {
                    mId = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
                }


            }
            cursor.close();
        } else {
            Log.e("PeopleConnector", "Cursor is null");
        }
        return hasResults;
    }

    /**
     * The sentinel value writes "0" to every row by passing no selection; any other id writes "1"
     * to that row only and leaves other rows' flags as they were. A null contactId throws
     * NullPointerException at equals.
     */
    public void notifyContactInHomeScreen(Context context, String contactId) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
        ContentResolver resolver = context.getContentResolver();


        ContentValues values = new ContentValues();
        if (contactId.equals(CLEAR_CONTACTS_IN_HOMESCREEN)) {
            values.put(COLUMN_IN_HOMESCREEN, "0");
            resolver.update(uri, values, null, null);
        } else {
            // The id is concatenated into the where clause rather than bound, so "42" yields "_id
            // = 42" and the value is read as SQL text.
            String row_id = COLUMN_ID + " = " + contactId;

            values.put(COLUMN_IN_HOMESCREEN, "1");
            resolver.update(uri, values, row_id, null);
        }
    }

    public String getPhoto() {
        return mPhoto;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getHomeNumber() {
        return mHomeNumber;
    }

    public String getMobileNumber() {
        return mMobileNumber;
    }

    public String getFormatedMobileNumber() {
        return mFormatedMobileNumber;
    }

    public String getFormatedPhoneNumber() {
        return mFormatedPhoneNumber;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getId() {
        return mId;
    }

    public long getAndroidId() {
        return mAndroidId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getLookupKey() {
        return mLookupKey;
    }

    /**
     * Restores every field to its declared initial value, including the -1 and "-1" not-loaded
     * markers.
     */
    public void clearDetails() {
        mPhoto = null;
        mFirstName = null;
        mLastName = null;
        mHomeNumber = null;
        mMobileNumber = null;
        mFormatedMobileNumber = null;
        mFormatedPhoneNumber = null;
        mEmailAddress = null;
        mId = null;
        mAndroidId = -1;
        mDisplayName = null;
        mLookupKey = "-1";

    }

}
