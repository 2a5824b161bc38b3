/*
 * Runs queries against the Android Contacts provider and returns the raw cursors, each sorted by
 * display name with localized collation. The caller owns each returned cursor, and some methods
 * return null instead of a cursor when a search query fails. The picking-mode query first reads
 * the people already stored in slides from PeopleSlidesDataBase and builds a selection that leaves
 * them out.
 */
package com.valtazo.home.people.utilities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.valtazo.home.home.database.PeopleSlidesDataBase;

import java.util.ArrayList;

/**
 * Class that handles queries to android Contacts Provider
 * Load all Android phone contacts
 */
public class AndroidContactLoader {
    private static final String LOG_TAG = "AndroidContactLoader";

    /**
     * This function returns ALL the Contacts Items with a phone number on the device
     *
     * @param context
     * @return Cursor
     */
    public static Cursor getAllContacts(Context context) {
        Uri uri = Contacts.CONTENT_URI;
        // If the query with the last-updated column throws, it is retried without it. Callers
        // must look columns up by name and expect them to be absent.
        try {
            String[] projection = new String[]{
                    Contacts._ID,
                    Contacts.LOOKUP_KEY,
                    Contacts.DISPLAY_NAME,
                    Contacts.HAS_PHONE_NUMBER,
                    Contacts.PHOTO_ID,
                    Contacts.CONTACT_LAST_UPDATED_TIMESTAMP,
                    Contacts.PHOTO_URI
            };

            // Only contacts whose has-phone-number flag is 1 are returned.
            String selection = Contacts.HAS_PHONE_NUMBER + " = '1'";

            // LOCALIZED collation orders names by the device locale's rules rather than by raw
            // character codes.
            String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            ContentResolver crs = context.getContentResolver();
            return crs.query(uri, projection, selection, null, sortOrder);
        } catch (Exception e) {
            // Same columns minus the last-updated timestamp, so PHOTO_URI sits at index 5 here but
            // at index 6 in the first projection.
            String[] projection1 = new String[]{
                    Contacts._ID,
                    Contacts.LOOKUP_KEY,
                    Contacts.DISPLAY_NAME,
                    Contacts.HAS_PHONE_NUMBER,
                    Contacts.PHOTO_ID,
                    Contacts.PHOTO_URI
            };

            String selection1 = Contacts.HAS_PHONE_NUMBER + " = '1'";

            String sortOrder1 = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            ContentResolver crs1 = context.getContentResolver();
            // If this retry also throws, the exception reaches the caller.
            return crs1.query(uri, projection1, selection1, null, sortOrder1);
        }

    }

    /**
     * This function returns the Contacts Items with an empty lookup key
     *
     * @param context
     * @return Cursor
     */
    public static Cursor getLastUpdatedContacts(Context context) {
        Uri uri = Contacts.CONTENT_URI;
        try {
            String[] projection = new String[]{
                    Contacts._ID,
                    Contacts.LOOKUP_KEY,
                    Contacts.DISPLAY_NAME,
                    Contacts.HAS_PHONE_NUMBER,
                    Contacts.PHOTO_ID,
                    Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
            };

            // Equality with an empty string does not match rows whose lookup key is NULL, because
            // SQL comparisons with NULL are never true.
            String selection = Contacts.LOOKUP_KEY + "=''";

            String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            ContentResolver crs = context.getContentResolver();
            return crs.query(uri, projection, selection, null, sortOrder);
        } catch (Exception e) {
            // Unlike getAllContacts, neither projection in this method includes PHOTO_URI.
            String[] projection1 = new String[]{
                    Contacts._ID,
                    Contacts.LOOKUP_KEY,
                    Contacts.DISPLAY_NAME,
                    Contacts.HAS_PHONE_NUMBER,
                    Contacts.PHOTO_ID
            };

            String selection1 = Contacts.LOOKUP_KEY + "=''";

            String sortOrder1 = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            ContentResolver crs1 = context.getContentResolver();
            return crs1.query(uri, projection1, selection1, null, sortOrder1);
        }
    }

    public static Cursor getContactByAndroidId(String androidContactId, Context context) {
        Uri uri = Contacts.CONTENT_URI;

        // The id is bound through the selection argument rather than concatenated, and contacts
        // outside a visible group are filtered out, so a valid id can still give an empty cursor.
        final String c = ContactsContract.Contacts.IN_VISIBLE_GROUP
                + " = '1' AND " + Contacts._ID + " = ?";

        String projection[] = new String[]{
                Contacts._ID,
                Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER,
                Contacts.PHOTO_ID
        };
        String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        ContentResolver crs = context.getContentResolver();
        Cursor cursor = crs
                .query(uri, projection, c, new String[]{androidContactId},
                        sortOrder);

        return cursor;
    }

    public static Cursor getAllContactsForPickingMode(Context context, String searchText) {

        ArrayList<String> pplInSlidesLookupArray = new ArrayList<String>();
        ArrayList<String> pplInSlidesIdArray = new ArrayList<String>();
        // exclude the people that are already in the slides
        Cursor bookMarksCursor = PeopleSlidesDataBase.getCursorforPeopleInSlide(context);
        // Fixed indexes assume the slide cursor returns the lookup key in column 1 and the id in
        // column 2; reordering that query's columns breaks this.
        int lookupKeyCol = 1;
        int id = 2;
        while (bookMarksCursor.moveToNext()) {
            String lookupKeyPpl = bookMarksCursor.getString(lookupKeyCol);
            pplInSlidesLookupArray.add(lookupKeyPpl);
            String idPpl = bookMarksCursor.getString(id);
            pplInSlidesIdArray.add(idPpl);
        }
        // Closed here because its values are already copied into the two lists.
        bookMarksCursor.close();

        String selection = Contacts.HAS_PHONE_NUMBER + " = '1' ";

        // Each stored person adds two clauses, so two people give four extra AND terms; since
        // every term must hold, a contact is dropped when either its lookup key or its id matches
        // any stored person.
        for (int i = 0; i < pplInSlidesLookupArray.size(); i++) {
            selection += " AND " + Contacts.LOOKUP_KEY + " != "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(pplInSlidesLookupArray.get(i)));
            selection += " AND " + Contacts._ID + " != "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(pplInSlidesIdArray.get(i)));
        }

        Cursor cursor = null;

        // A null or empty search lists every remaining contact through the plain contacts URI.
        if (TextUtils.isEmpty(searchText)) {
            String[] projection = new String[]{
                    Contacts._ID,
                    Contacts.LOOKUP_KEY,
                    Contacts.DISPLAY_NAME,
                    Contacts.HAS_PHONE_NUMBER,
                    Contacts.PHOTO_ID
            };

            Uri uri = Contacts.CONTENT_URI;

            String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            ContentResolver crs = context.getContentResolver();

            cursor = crs.query(uri, projection, selection, null, sortOrder);

        } else {
            // Encoding keeps spaces or slashes in the search text inside one path segment of the
            // filter URI.
            final Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
                    Uri.encode(searchText));

            try {
                String[] projection = new String[]{
                        "snippet",
                        Contacts._ID,
                        Contacts.LOOKUP_KEY,
                        Contacts.DISPLAY_NAME,
                        Contacts.HAS_PHONE_NUMBER,
                        Contacts.PHOTO_ID
                };

                // The exclusion clauses built above still apply on this path, and the added
                // condition keeps only rows whose snippet column is null.
                selection += " AND snippet is null";

                String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

                ContentResolver crs = context.getContentResolver();

                // Only SQLiteException is caught here, so other failures still propagate to the
                // caller.
                cursor = crs.query(uri, projection, selection, null, sortOrder);
            } catch (SQLiteException e) {
                // a failed search leaves the cursor null
            }
        }

        // Null when the search query failed; callers must check before use.
        return cursor;
    }

    public static Cursor queryContact(Context context, final String searchText) {

        String[] projection = new String[]{
                Contacts._ID,
                Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER,
                Contacts.PHOTO_ID
        };

        // Unlike the picking-mode search, this one excludes no stored people and requests no
        // snippet column.
        final Uri ur = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                Uri.encode(searchText));
        Cursor cursor = null;
        try {
            // Any SQLiteException is swallowed, so a null return means the filter query failed.
            cursor = context.getContentResolver()
                    .query(ur, projection, "has_phone_number =1 ", null,
                            ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        } catch (SQLiteException e) {
            // a failed search leaves the cursor null
        }
        return cursor;

    }
}
