/*
 * Static helpers that read, insert and delete entries in the Android contacts provider and map
 * them to and from Contact objects. Reads find a contact by its lookup key, sometimes combined
 * with its numeric id in a lookup URI, and gather display name, phone numbers, email, name parts
 * and photo fields through ContentResolver queries. addAndroidContact writes one raw contact plus
 * its data rows in a single batch and returns the id and lookup key that the read methods and
 * deleteAndroidContact take. Most failures are caught and logged, then turned into null, "-1" or
 * partly filled results instead of being thrown.
 */
package com.valtazo.home.home.utilities;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.people.utilities.ImageFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Contact Utils
 */

public class ContactUtils {


    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "ContactUtils";

    /**
     * Get Contact Photo ID
     *
     * @param mContext
     * @param contact
     * @return string
     */
    public static String getContactPhotoId(Context mContext, Contact contact) {
        // Returned unchanged when the lookup yields no cursor or no row, so callers get "-1"
        // rather than null for a contact that cannot be found.
        String photoID = "-1";
        final String[] PHOTO_BITMAP_PROJECTION = new String[]{
                ContactsContract.Contacts.Photo.PHOTO_ID
        };


        // The URI combines the numeric id with the lookup key; Long.valueOf throws
        // NumberFormatException for a non-numeric id, and nothing in this method catches it.
        Uri photoUri = ContactsContract.Contacts.getLookupUri(Long.valueOf(contact.getAndroidID()), contact.getLookupKey());
        Cursor cursor = mContext.getContentResolver().query(
                photoUri,
                PHOTO_BITMAP_PROJECTION,
                null,
                null,
                null);
        // Only the first row is read, and the cursor is closed afterwards whether or not a row was
        // found.
        if (cursor != null && cursor.moveToNext()) {
            photoID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_ID));
        }
        if (cursor != null) {
            cursor.close();
        }

        return photoID;

    }

    public static Uri getUriById(String photoId) {
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(photoId));
    }

    /**
     * Returns null unless the Data table holds at least one photo row for this contact, and only
     * then builds the contact's photo directory URI; the query serves purely as an existence
     * check.
     */
    public static Uri getPhotoUri(Context context, long contactId) {
        ContentResolver contentResolver = context.getContentResolver();

        try {
            // Matches rows of this contact whose MIME type is the photo item type; all columns are
            // fetched but only whether a first row exists matters.
            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null; // no photo
                }
                cursor.close();
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            // Any query failure is logged and treated the same as having no photo.
            Crashlytics.logException(e);
            e.printStackTrace();
            return null;
        }

        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }


    /**
     * Resolves a media URI to the file path held in its DATA column; the result is null when there
     * is no cursor or no row.
     */
    public static String getGalleryPhotoPath(Context mContext, Uri uri) {
        String pathUri = null;
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column_index = 0;
                // A NullPointerException while reading the column is logged and leaves the path
                // null; other exceptions are not caught here.
                try {
                    column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    pathUri = cursor.getString(column_index);
                } catch (NullPointerException e) {
                    Crashlytics.logException(e);
                }
            }
            cursor.close();
        }
        return pathUri;
    }

    /**
     * Add Contact to Android
     *
     * @param mContext
     * @param mContact
     * @return String array containing android ID at position 0 and lookup key at position 1
     */

    public static String[] addAndroidContact(Context mContext, Contact mContact) {
        // Filled only on success: index 0 gets the contact id and index 1 its lookup key, each
        // "-1" when the new contact cannot be read back.
        final String[] assignedIds = new String[2];

        String firstName = mContact.getFirstName();
        String familyName = mContact.getFamilyName();
        String givenName = mContact.getDisplayName();
        String mobileNumber = mContact.getMobileNumber();
        String homeNumber = mContact.getHomeNumber();
        String email = mContact.getEmail();
        String photoID = mContact.getPhotoID();

        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        // Must stay at index 0: every data row below uses withValueBackReference(..., 0), which
        // fills RAW_CONTACT_ID with the id this insert produces when the batch runs. Null account
        // type and name create a contact tied to no sync account.
        contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        // add name
        if (!TextUtils.isEmpty(givenName)) {
            // Added only when the display name is non-empty, so first and family names are dropped
            // when it is empty.
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, givenName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName)
                    .build());
        }
        // add mobile number
        if (!TextUtils.isEmpty(mobileNumber)) {
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobileNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        // add home number
        if (!TextUtils.isEmpty(homeNumber)) {
            // Same shape as the mobile row except for TYPE, which updateContactFromDb later uses
            // to tell the two numbers apart.
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, homeNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());
        }

        // add email
        if (!TextUtils.isEmpty(email)) {
            // Stored as TYPE_HOME, the type updateContactFromDb prefers when it reads emails back.
            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                    .build());
        }

        // add image
        if (!TextUtils.isEmpty(photoID)) {
            // The value is decoded as base64 image data and re-encoded as PNG bytes for the PHOTO
            // column.
            Bitmap bitmap = ImageFactory.getInstance().base64ToBitmapDecode(photoID);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            contentProviderOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray())
                    .build());
        }

        //execute operation
        try {
            // Results come back in the same order as the operations, so results[0] belongs to the
            // raw contact insert.
            ContentProviderResult[] results = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
            if (results != null) {
                Uri contactUri = results[0].uri; // this should be the raw contact id, as the operation was the first element of the batch
                String androidContactID = contactUri.getPath().substring(14);

                //build contact from uri raw contact string
                Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, Long.valueOf(androidContactID));
                // Maps the raw contact to its aggregate contact, whose _ID and LOOKUP_KEY are the
                // values the read methods and deleteAndroidContact expect.
                Uri contactLookupUri = ContactsContract.RawContacts.getContactLookupUri(mContext.getContentResolver(), rawContactUri);
                String[] PROJECTION_CONTACT = new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.LOOKUP_KEY

                };
                Cursor c = mContext.getContentResolver().query(contactLookupUri, PROJECTION_CONTACT, null, null, null);
                c.moveToFirst();


                // These defaults are kept when the aggregate contact cannot be found, so the array
                // never holds nulls on the success path.
                String androidID = "-1";
                String lookupKey = "-1";
                if (c.getCount() > 0) {
                    androidID = c.getString(0);
                    lookupKey = c.getString(1);
                }

                assignedIds[0] = androidID; // populate return string array with the androidID that was created and its lookup key
                assignedIds[1] = lookupKey; // populate return string array with the androidID that was created and its lookup key

                return assignedIds;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.d(TAG, "Exception - " + e.getMessage());
        }
        return null;
    }

    /**
     * Build a contact from the db
     *
     * @param androidId, lookupKey
     * @return Contact
     */
    public static Contact buildContactFromDb(String androidId, String lookupKey, Context mContext) {
        // All reading is delegated to updateContactFromDb on a fresh Contact, so a failed read
        // gives a contact with null fields.
        Contact c = new Contact();
        updateContactFromDb(c, androidId, lookupKey, mContext);
        return c;
    }

    /**
     * UpdateContact Info of the Contacts Models in the Adapter
     *
     * @param contact,    androidId, lookupKey
     * @return Contact
     */
    public static Contact updateContactFromDb(Contact contact, String androidId, String lookupKey, Context mContext) {


        // Fills the given contact in place and returns the same object; all lookups go by
        // lookupKey, while androidId is stored as given.
        ContentResolver contentResolver = mContext.getContentResolver();
        // Each field stays null unless a query below supplies it, and the setters at the end
        // always run, so a failed read overwrites earlier values on the contact with null.
        String familyName = null;
        String firstName = null;
        String middleName = null;
        String mobileNumber = null;
        String homeNumber = null;
        String email = null;

        String displayName = null;
        String photoId = null;
        String photoUri = null;

        // All four queries share this try, so an exception in one skips the remaining ones and
        // leaves their fields null.
        try {
            String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY};
            String selection = ContactsContract.Contacts.LOOKUP_KEY + "=?";
            // The first matching Contacts row supplies display name, photo id and photo URI.
            Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, selection, new String[]{lookupKey}, null);

            if (cursor != null && cursor.moveToNext()) {
                displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                photoId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_ID));
                String androidID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            } else {
                Log.e(TAG, "Could not load contact from db " + lookupKey);
            }

            cursor.close();

            // query contact info
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.Data.LOOKUP_KEY + "=?", new String[]{lookupKey}, ContactsContract.CommonDataKinds.Phone.TYPE + " ASC");
            // Rows are sorted by TYPE ascending, so TYPE_CUSTOM (0) comes before TYPE_HOME (1) and
            // TYPE_MOBILE (2), whose explicit rows then overwrite any fallback the custom row set;
            // work, fax, pager and other rows (3 and up) come later and only fill gaps.
            final int phoneNumberType = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Fallback trace: with both fields null, a custom "555" becomes homeNumber and,
                // being equal to it, leaves mobileNumber null; a second custom "777" keeps home at
                // "555" and fills mobileNumber.
                switch (cursor.getInt(phoneNumberType)) {
                    case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                        homeNumber = phoneNumber;
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                        mobileNumber = phoneNumber;
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                        homeNumber = getValueIfEmpty(homeNumber, phoneNumber);
                        mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNumber);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                        homeNumber = getValueIfEmpty(homeNumber, phoneNumber);
                        mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNumber);
                        break;

                    case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                        homeNumber = getValueIfEmpty(homeNumber, phoneNumber);
                        mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNumber);
                        break;

                    // Pager and other fall through to the work case and share its fallback
                    // handling.
                    case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:

                    case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:

                    case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                        homeNumber = getValueIfEmpty(homeNumber, phoneNumber);
                        mobileNumber = getValueIfEmpty(homeNumber, mobileNumber, phoneNumber);
                        break;

                    // Types not listed, e.g. TYPE_MAIN, are ignored.
                    default:
                        break;
                }
            }

            cursor.close();

            // Get info for email address
            projection = new String[]{
                    ContactsContract.CommonDataKinds.Email.DATA,
                    ContactsContract.CommonDataKinds.Email.TYPE
            };
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + "=?", new String[]{lookupKey}, null);
            while (cursor.moveToNext()) {
                String emailAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                // A home address always replaces the current value, while any other type is taken
                // only if nothing is stored yet, so a later home address replaces an earlier work
                // one but not the reverse.
                if (type == ContactsContract.CommonDataKinds.Email.TYPE_HOME || TextUtils.isEmpty(email)) {
                    email = emailAddress;
                }
            }
            cursor.close();

            // get contact name info
            projection = new String[]{
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME
            };
            // Limits Data rows to the structured-name kind for this lookup key.
            selection = ContactsContract.Data.LOOKUP_KEY + "=? AND " + ContactsContract.Data.MIMETYPE + " =? ";
            String[] selectionArgs = new String[]{lookupKey, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            cursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
            // Across several name rows, the last non-empty value of each part wins, and an empty
            // value never clears an earlier one.
            while (cursor.moveToNext()) {
                String tempName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                if (!TextUtils.isEmpty(tempName)) {
                    familyName = tempName;
                }
                String tempFirstName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                if (!TextUtils.isEmpty(tempFirstName)) {
                    firstName = tempFirstName;
                }
                String tempMiddleName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
                if (!TextUtils.isEmpty(tempMiddleName)) {
                    middleName = tempMiddleName;
                }
            }
            cursor.close();

        } catch (Exception e) {
            // Errors are logged but not rethrown; execution continues to the setters with whatever
            // was read.
            Crashlytics.logException(e);
            Log.e(TAG, "Could not load contact from db " + lookupKey + " " + e.getMessage());
        }

        // set all the details from above to Contact object
        contact.setLookupKey(lookupKey);
        contact.setDisplayName(displayName);
        contact.setPhotoID(photoId);
        contact.setAndroidID(androidId);
        contact.setHomeNubmer(homeNumber);
        contact.setMobileNumber(mobileNumber);
        contact.setFamilyName(familyName);
        contact.setFirstName(firstName);
        contact.setEmail(email);
        contact.setMiddleName(middleName);
        contact.setPhotoUri(photoUri);
        Log.e(TAG, "_______________________");
        Log.e(TAG, "RETURNING CONTACT: " + contact.getFirstName());
        Log.e(TAG, "lookup id: " + contact.getLookupKey());
        Log.e(TAG, "numbre: " + contact.getHomeNumber());
        Log.e(TAG, "_______________________");


        return contact;
    }

    /**
     * Returns a contact is faster way with minimal read to the database
     *
     * @param lookupKey ,  androidId
     * @return Contact
     */
    public static Contact buildContactFromDbForHomePeopleSlide(String lookupKey, String androidId, Context mContext) {
        // Uses a single query on the lookup URI built from androidId and lookupKey, instead of the
        // several queries updateContactFromDb makes.
        Contact contact = new Contact();
        String name = null;
        String number = null;
        String photoUri = null;
        String androidID = null;

        final String[] PROJECTION_CONTACT = {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts._ID,
        };

        Cursor cursor = null;

        try {
            // A non-numeric androidId throws here; the outer catch logs it and the setters below
            // still run, leaving only lookupKey set.
            Uri lookupUri = ContactsContract.Contacts.getLookupUri(Long.valueOf(androidId), lookupKey);
            cursor = mContext.getContentResolver().query(
                    lookupUri,
                    null,
                    null,
                    null,
                    null
            );

            // Without a cursor the contact comes back blank, without even the lookup key.
            if (cursor == null) {
                return contact;
            }
            if (cursor.moveToNext()) {
                // Each column is read in its own try, so one failing read leaves only that field
                // null and the rest are still read.
                try {
                    int name_col = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    name = cursor.getString(name_col);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    int phone_col = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    number = cursor.getString(phone_col);

                } catch (Exception e) {
                }

                try {
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    androidID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                Log.e(TAG, "Could not load contact from db " + lookupKey);
                // No matching row also returns the blank contact; the finally block still closes
                // the cursor on this early return.
                return contact;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Could not load contact from db " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        contact.setLookupKey(lookupKey);
        contact.setDisplayName(name);
        contact.setMobileNumber(number);
        contact.setAndroidID(androidID);
        contact.setPhotoUri(photoUri);
        return contact;
    }

    /**
     * Returns a contact is faster way with minimal read to the database
     *
     * @param lookupKey
     * @param androidId
     * @param mContext
     * @return
     */
    public static Contact buildContactFromDbForHomeSOSSlide(String lookupKey, String androidId, Context mContext) {
        // Finds the contact through the phone table by lookup key, so a contact without any phone
        // number comes back blank.
        ContentResolver contentResolver = mContext.getContentResolver();
        Contact contact = new Contact();
        String name = null;
        String number = null;
        String photoUri = null;
        String androidID = null;

        final String[] PROJECTION_CONTACT = {
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.Contacts.PHOTO_URI,
                ContactsContract.Contacts._ID,
        };
        Cursor cursor = null;

        try {
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.Data.LOOKUP_KEY + "=?", new String[]{lookupKey}, null);
            // Only the first phone row is read; with several numbers the provider's order decides,
            // since no sort order is given.
            if (cursor.moveToNext()) {
                try {
                    int name_col = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    name = cursor.getString(name_col);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    int phone_col = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    number = cursor.getString(phone_col);

                } catch (Exception e) {
                }

                try {
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    androidID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                Log.e(TAG, "Could not load contact from db " + lookupKey);
                return contact;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Could not load contact from db " + e.getMessage());
            // Unlike the people-slide variant, failures here are also reported to Crashlytics.
            Crashlytics.logException(e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        contact.setLookupKey(lookupKey);
        contact.setDisplayName(name);
        contact.setMobileNumber(number);
        contact.setAndroidID(androidID);
        contact.setPhotoUri(photoUri);
        return contact;
    }

    /**
     * Deletes contact from android database
     *
     * @param mContext
     * @param contact
     */
    public static void deleteAndroidContact(Context mContext, Contact contact) {
        // Deletes through the lookup URI built from id and key; a non-numeric id or a provider
        // error is logged, and the method returns normally either way.
        try {
            Uri lookupUri = ContactsContract.Contacts.getLookupUri(Long.valueOf(contact.getAndroidID()), contact.getLookupKey());
            mContext.getContentResolver().delete(lookupUri, null, null);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    // if the previous string is empty then return the second string otherwise return the previous
    private static String getValueIfEmpty(String row, String number) {
        return TextUtils.isEmpty(row) ? number : row;
    }

    // if number equals row keep row2, otherwise return number when row2 is empty and row2 when it is not
    private static String getValueIfEmpty(String row, String row2, String number) {
        // Comparing against the home number just chosen keeps one phone number from filling both
        // fields: if this number has just become homeNumber, mobile is left as it was.
        if (number.equals(row)) {
            return row2;
        } else {
            return TextUtils.isEmpty(row2) ? number : row2;
        }
    }
}
