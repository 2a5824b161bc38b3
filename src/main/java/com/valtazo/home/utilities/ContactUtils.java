/*
 * Reads and writes device address-book data through the ContactsContract provider. One method
 * inserts a new raw contact as a single batch and maps the result back to the aggregate contact's
 * id and lookup key. Other methods load a Contact by id and lookup key, either fully (names,
 * phones, email) or only for the home people slide, and another deletes one. Two small
 * getValueIfEmpty helpers decide which phone number fills the home and mobile slots.
 */
package com.valtazo.home.utilities;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.valtazo.datamodel.Contact;
import com.valtazo.people.utilities.ImageFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Utiliy class for contacts. Will handle reading and saving of different fields
 */
public class ContactUtils {

    private static final String TAG = "ContactUtils";
    
    
    /**
     * Returns "-1" when the lookup finds no row or the query returns no cursor; a non-numeric
     * android id makes Long.valueOf throw to the caller.
     */
    public static String getContactPhotoId (Context ctx, Contact contact) {
    	
    	String photoId = "-1";
		String[] projection = { ContactsContract.Contacts.PHOTO_ID };
		Uri contactUri = ContactsContract.Contacts.getLookupUri(Long.valueOf(contact.getAndroidID()), contact.getLookupKey());
		Cursor photoIdCursor = ctx.getContentResolver().query(contactUri, projection, null, null, null);
		if (photoIdCursor != null && photoIdCursor.moveToNext()) {
			photoId = photoIdCursor.getString(photoIdCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
		}
		if (photoIdCursor != null) {
			photoIdCursor.close();
		}
    	
    	return photoId;
    }
    
    /**
     * Get the file path of a photo/image picked from the Gallery
     */
    public static String getGalleryPhotoPath (Context ctx, Uri galleryPhotoUri) {

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor galleryCursor = ctx.getContentResolver().query (galleryPhotoUri, projection, null, null, null );
		String photoPath = null;

		// Reads only the first row; the result stays null when the uri yields no row.
		if (galleryCursor != null &&  galleryCursor.moveToFirst()) {
			photoPath = galleryCursor.getString(galleryCursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}

        if (galleryCursor != null) {
            galleryCursor.close();
        }
        return photoPath;
    }

    
    /**
     * Adding Android contact
     */
    public static String[] addAndroidContact(Context context, Contact newContact) {

        // extracting data from the object
        String firstName = newContact.getFirstName();
        String lastName = newContact.getFamilyName();
        String displayName = newContact.getDisplayName();
        String mobileNumber = newContact.getMobileNumber();
        String homeNumber = newContact.getHomeNumber();
        String email = newContact.getEmail();
        String profilePicture = newContact.getPhotoID();

        // The raw-contact insert must stay at index 0, because every data row uses back reference
        // 0 to take the id that insert produces.
        ArrayList<ContentProviderOperation> insertOperation = new ArrayList<>();

        // Both account fields are null, so the raw contact is created without an account.
        insertOperation.add(ContentProviderOperation
            .newInsert(RawContacts.CONTENT_URI)
            .withValue(RawContacts.ACCOUNT_TYPE, null)
            .withValue(RawContacts.ACCOUNT_NAME, null).build());

        // ------------------------------------------------------ Names
        if (!TextUtils.isEmpty(displayName)) {
            insertOperation.add(ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE,
                    StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName)
                .withValue(StructuredName.GIVEN_NAME, firstName)
                .withValue(StructuredName.FAMILY_NAME, lastName).build());
        }

        // ------------------------------------------------------ Mobile Number
        if (!TextUtils.isEmpty(mobileNumber)) {
            insertOperation.add(ContentProviderOperation
                .newInsert(
                    ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    0)
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    mobileNumber)
                .withValue(
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        }

        // ------------------------------------------------------ Home Numbers
        if (!TextUtils.isEmpty(homeNumber)) {
            insertOperation.add(ContentProviderOperation
                .newInsert(
                    ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                    0)
                .withValue(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    homeNumber)
                .withValue(
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                .build());
        }

        // ------------------------------------------------------ Home Email
        if (!TextUtils.isEmpty(email)) {
            insertOperation.add(ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                    ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                    0)
                .withValue(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA,
                    email)
                .withValue(
                    ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                .build());
        }

        // ------------------------------------------------------ Photo
        if (!TextUtils.isEmpty(profilePicture)) {
            // The photo id is treated as base64 image data, decoded to a bitmap and re-encoded as
            // PNG bytes, so PNG's lossless format makes the quality of 100 irrelevant.
            Bitmap profileBitmap = ImageFactory.getInstance().base64ToBitmapDecode(profilePicture);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            profileBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

            insertOperation.add(ContentProviderOperation
                .newInsert(Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                .withValue(Photo.PHOTO, baos.toByteArray()).build());
        }

        try {
            // The results come back in operation order, so res[0] is the raw-contact insert.
            ContentProviderResult[] res = context.getContentResolver().applyBatch(
                ContactsContract.AUTHORITY, insertOperation);

            if (res != null) {
                // Drops the first 14 characters of the inserted row's path, leaving the text
                // Long.valueOf reads as the raw contact id.
                String rawContactIndex = res[0].uri.getPath().substring(
                    14);

                Uri rawContactUri = ContentUris.withAppendedId(
                    RawContacts.CONTENT_URI,
                    Long.valueOf(rawContactIndex));

                // Maps the new raw contact to the lookup uri of the aggregate contact that holds
                // it.
                Uri contactUri = RawContacts.getContactLookupUri(
                    context.getContentResolver(), rawContactUri);

                Cursor contactCursor = context.getContentResolver()
                    .query(
                        contactUri,
                        new String[] { Contacts._ID,
                                       Contacts.LOOKUP_KEY }, null,
                        null, null);

                contactCursor.moveToFirst();
                String contactIndex = "-1";
                String contactLookupUri = "-1";
                // With no aggregate row, both returned values stay "-1".
                if (contactCursor.getCount() > 0) {

                    contactIndex = contactCursor.getString(0);
                    contactLookupUri = contactCursor.getString(1);

                }
                // The first element holds Contacts._ID and the second holds the LOOKUP_KEY column
                // value.
                return new String[] { contactIndex, contactLookupUri };
            }
        } catch (Exception e) {
            // Any failure in the batch or the follow-up query logs and falls through to null, the
            // same result as a null result array.
            e.printStackTrace();
            Log.d(TAG, "Exception - " + e.getMessage());
        }

        return null;
    }


    /**
     * Loads a contact with its names, numbers and email from the device contacts.
     */
    public static Contact buildContactFromDb(String androidId, String lookupKey, Context ctx) {

        String lookup = null;
        String displayName = null;
        String photoID = null;
        String androidID = null;
        String homeNubmer = null;
        String mobileNumber = null;
        String familyNamePhone = null;
        String firstNamePhone = null;
        String email = null;
        String middleNamePhone = null;
        String photoUri = null;

        // Everything runs in one try, so an exception skips the remaining queries, yet the fields
        // already read are still copied into the returned Contact.
        Contact contact = new Contact();

        ContentResolver cr = ctx.getContentResolver();
        Cursor c = null;

        String[] projection;

        // Get the basic contact info
        try {
            projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.PHOTO_ID,
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY };

            // get the contact data
            Uri contactUri = ContactsContract.Contacts.getLookupUri(Long.valueOf(androidId), lookupKey);
            c = cr.query(contactUri, projection, null, null, null);

            // Only the first matching row is used; with none, the basic fields stay null while the
            // phone, email and name queries still run by lookup key.
            if (c.moveToNext()) {
                lookup = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                photoID = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                androidID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                photoUri = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            } else {
                // no contact
                Log.e(TAG, "Could not load contact from db " + lookupKey);
            }
            c.close();

            // get the phone numbers for this contact
            c = cr.query(Phone.CONTENT_URI, null, Phone.LOOKUP_KEY + "=?", new String[] { lookupKey }, Phone.TYPE + " ASC");

            int typeIdx = c.getColumnIndex(Phone.TYPE);
            while (c.moveToNext()) {
                String number = c.getString(c.getColumnIndex(Phone.NUMBER));
                int type = c.getInt(typeIdx);

                // A home or mobile row overwrites any earlier value, and types missing from the
                // switch are ignored. Example: with only work W and other O, W sets home to W but
                // not mobile, because W equals home; then O fills mobile, since it differs from
                // home and mobile is empty.
                switch (type) {
                case Phone.TYPE_HOME:
                    homeNubmer = number;
                    break;
                case Phone.TYPE_MOBILE:
                    mobileNumber = number;
                    break;
                case Phone.TYPE_CUSTOM:
                case Phone.TYPE_WORK:
                case Phone.TYPE_FAX_WORK:
                case Phone.TYPE_FAX_HOME:
                case Phone.TYPE_PAGER:
                case Phone.TYPE_OTHER:
                    homeNubmer = getValueIfEmpty(homeNubmer, number);
                    mobileNumber = getValueIfEmpty(homeNubmer, mobileNumber, number); // use as a backup
                    break;
                }
            }
            c.close();

            // Get Email
            projection = new String[] { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE };

            c = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + "=?",
                         new String[] { lookupKey }, null);

            while (c.moveToNext()) {
                String currentEmail = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                int type = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));

                // A home address overwrites whatever was found earlier, so the last home one wins;
                // any other type is kept only while no email is set yet.
                switch (type) {
                case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                    // it's home
                    email = currentEmail;
                    break;
                default:
                    if (TextUtils.isEmpty(email)) {
                        email = currentEmail;
                    }
                    break;
                }
            }
            c.close();

            // For structured-name rows, DATA3, DATA2 and DATA5 hold the family, given and middle
            // names.
            projection = new String[] { ContactsContract.Data.DATA3, ContactsContract.Data.DATA2, ContactsContract.Data.DATA5 };

            // get the contact name data
            c = cr.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.CommonDataKinds.StructuredName.LOOKUP_KEY + "=? AND "
                + ContactsContract.Data.MIMETYPE + " =? ", new String[] { lookupKey, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE }, null);

            // Non-empty values from a later name row overwrite those from earlier rows.
            while (c.moveToNext()) {
                String familyName = c.getString(c.getColumnIndex(ContactsContract.Data.DATA3));
                if (!TextUtils.isEmpty(familyName)) {
                    familyNamePhone = familyName;
                }
                String firstName = c.getString(c.getColumnIndex(ContactsContract.Data.DATA2));
                if (!TextUtils.isEmpty(firstName)) {
                    firstNamePhone = firstName;
                }
                String middleName = c.getString(c.getColumnIndex(ContactsContract.Data.DATA5));
                if (!TextUtils.isEmpty(middleName)) {
                    middleNamePhone = middleName;
                }
            }

            c.close();

        } catch (Exception e) {
            Log.e(TAG, "Could not load contact from db " + lookupKey + " " + e.getMessage());
        }

        contact.setLookupKey(lookup);
        contact.setDisplayName(displayName);
        contact.setPhotoID(photoID);
        contact.setAndroidID(androidID);
        contact.setHomeNubmer(homeNubmer);
        contact.setMobileNumber(mobileNumber);
        contact.setFamilyName(familyNamePhone);
        contact.setFirstName(firstNamePhone);
        contact.setEmail(email);
        contact.setMiddleName(middleNamePhone);
        contact.setPhotoUri(photoUri);

        return contact;
    }

    /**
     * Helper method to load the name and contact id information for the placeholders on the home people slide.
     * Only the display name, photo id and contact id are loaded.
     */
    public static Contact buildContactFromDbForHomePeopleSlide(String lookup, String id, Context ctx) {

        String displayName = null;
        String photoID = null;
        String androidID = null;
        Cursor c = null;

        Contact contact = new Contact();

        String[] projection = { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts._ID };
        try {
            Uri contactUri = ContactsContract.Contacts.getLookupUri(Long.valueOf(id), lookup);
            c = ctx.getContentResolver().query(contactUri, projection, null, null, null);
            // With no row, the method returns an empty Contact with no lookup key set; the finally
            // block still closes the cursor.
            if (c.moveToNext()) {
                displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                photoID = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                androidID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
            } else {
                // no contact
                Log.e(TAG, "Could not load contact from db " + lookup);
                return contact;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.WARN, TAG, "Could not load contact from db");
            Crashlytics.logException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        contact.setLookupKey(lookup);
        contact.setDisplayName(displayName);
        contact.setAndroidID(androidID);
        contact.setPhotoID(photoID);

        return contact;
    }

    /**
     * Removes a contact from a devices address book.
     */
    public static void deleteAndroidContact(Context context, Contact contactToDelete) {

        try {
            Uri contactLookup = ContactsContract.Contacts.getLookupUri(Long.valueOf(contactToDelete.getAndroidID()), contactToDelete.getLookupKey());
            // Deleting through the aggregate contact's lookup uri removes the contact from the
            // device, and any exception is only printed.
            context.getContentResolver().delete(contactLookup, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps field when it is non-empty; otherwise returns value.
     */
    private static String getValueIfEmpty(String field, String value) {
        return !TextUtils.isEmpty(field) ? field : value;
    }

    /**
     * Copies value into field only when field is empty and value differs from priorityField, so
     * the same number does not fill both the home and mobile slots.
     */
    private static String getValueIfEmpty(String priorityField, String field, String value) {
        return (!value.equals(priorityField) && TextUtils.isEmpty(field)) ? value : field;
    }

}
