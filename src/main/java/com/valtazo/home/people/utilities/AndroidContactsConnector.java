package com.valtazo.home.people.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;

import java.io.ByteArrayOutputStream;

/**
 * Writes the contact screens' edits to the phone book (ContactsContract). The contact is found by
 * its android id (the aggregate contact id).
 */
public class AndroidContactsConnector {

    /**
     * @return {android id, lookup key} of the new contact, or null when the phone book refused it
     */
    public static String[] addAndroidContact(Context context, Contact contact) {
        return ContactUtils.addAndroidContact(context, contact);
    }

    public static void deleteAndroidContact(Context context, Contact contact) {
        ContactUtils.deleteAndroidContact(context, contact);
    }

    public static void updateContactMobile(Context context, Contact contact) {
        updatePhone(context, contact, Phone.TYPE_MOBILE, contact.getMobileNumber());
    }

    public static void updateContactHome(Context context, Contact contact) {
        updatePhone(context, contact, Phone.TYPE_HOME, contact.getHomeNumber());
    }

    /**
     * Writes the home e-mail, the kind addAndroidContact writes and ContactUtils reads first.
     */
    public static void updateContactEmail(Context context, Contact contact) {
        ContentValues values = new ContentValues();
        values.put(Email.DATA, contact.getEmail());
        values.put(Email.TYPE, Email.TYPE_HOME);
        updateData(context, contact, Email.CONTENT_ITEM_TYPE, String.valueOf(Email.TYPE_HOME), values);
    }

    public static void updateContactName(Context context, Contact contact) {
        ContentValues values = new ContentValues();
        values.put(StructuredName.DISPLAY_NAME, contact.getDisplayName());
        values.put(StructuredName.GIVEN_NAME, contact.getFirstName());
        values.put(StructuredName.FAMILY_NAME, contact.getFamilyName());
        updateData(context, contact, StructuredName.CONTENT_ITEM_TYPE, null, values);
    }

    /**
     * Stores the picture file at the contact's photo path as its phone-book photo.
     */
    public static void updateContactPhoto(Context context, Contact contact) {
        Bitmap bitmap = BitmapFactory.decodeFile(contact.getPhotoPath());
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        ContentValues values = new ContentValues();
        values.put(Photo.PHOTO, stream.toByteArray());
        updateData(context, contact, Photo.CONTENT_ITEM_TYPE, null, values);
    }

    private static void updatePhone(Context context, Contact contact, int type, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        updateData(context, contact, Phone.CONTENT_ITEM_TYPE, String.valueOf(type), values);
    }

    /**
     * Updates the contact's rows of this kind (and type, in data2, when given); when it has none,
     * adds one to its first raw contact.
     */
    private static void updateData(Context context, Contact contact, String mimeType, String type,
                                   ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        String where = Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
        String[] args = {contact.getAndroidID(), mimeType};
        if (type != null) {
            where += " AND " + Data.DATA2 + " = ?";
            args = new String[]{contact.getAndroidID(), mimeType, type};
        }
        try {
            if (resolver.update(Data.CONTENT_URI, values, where, args) == 0) {
                Cursor rawContact = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                        RawContacts.CONTACT_ID + " = ?", new String[]{contact.getAndroidID()}, null);
                if (rawContact.moveToFirst()) {
                    values.put(Data.RAW_CONTACT_ID, rawContact.getLong(0));
                    values.put(Data.MIMETYPE, mimeType);
                    resolver.insert(Data.CONTENT_URI, values);
                }
                rawContact.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }
}
