/*
 * Fills a contact record from the current row of a contacts cursor and splits the display name
 * into first, middle and family parts. fromCursor reads the id, display name, photo id, phone flag
 * and lookup key. The getters and setters then expose those values.
 */
package com.valtazo.datamodel;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

public class ContactListData {

    private static final String TAG = "ContactListData";

    /**
     * Stays "-1" until fromCursor reads a row, so a caller can tell an unfilled record by this
     * value.
     */
    private String mAndroidID = "-1";
    private String mLookupKey = null;
    private String mDisplayName = null;
    private boolean mHasPhoneNumber = false;
    private String mPhotoID = null;

    private String mFirstName = "";
    private String mFamilyName = "";
    private String mMiddleName = "";

    public void fromCursor(Cursor cursor) {

        // Reads the row the cursor is already positioned on, so the caller must move it to a row
        // first. A null or empty cursor leaves every field at its default.
        if (cursor != null && cursor.getCount() > 0) {

            try {

                mAndroidID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                mDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                mPhotoID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
                // Only the stored value 1 counts as having a number; 0 or any other value gives
                // false.
                mHasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 1;
                mLookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                if (!TextUtils.isEmpty(mDisplayName)) {

                    // Splits on single spaces and keeps at most three parts. For "Ana Maria Lopez
                    // Diaz" this gives first "Ana", middle "Maria" and family "Lopez", and "Diaz"
                    // is dropped. "Ana Lopez" puts "Lopez" in the middle name and leaves the
                    // family name as "". A double space yields an empty part in its slot.
                    String[] parts = mDisplayName.split(" ");

                    for (int i = 0; i < parts.length; i++) {

                        switch (i) {
                            case 0:
                                mFirstName = parts[i];
                                break;
                            case 1:
                                mMiddleName = parts[i];
                                break;
                            case 2:
                                mFamilyName = parts[i];
                                break;
                        }

                    }
                } else {

                    // Covers a null or empty display name; the middle and family names stay "".
                    mFirstName = "(no name)";

                }

            } catch (Exception e) {
                // The exception is logged and swallowed, so fields read before the failing column
                // keep their new values and the rest keep their defaults.
                Log.w(TAG, "Exception while extracting contact from cursor");
                e.printStackTrace();
            }

        }

    }

    public String getAndroidID() {
        return mAndroidID;
    }

    public void setAndroidID(String androidID) {
        this.mAndroidID = androidID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getPhotoID() {
        return mPhotoID;
    }

    public void setPhotoID(String photoID) {
        this.mPhotoID = photoID;
    }

    public boolean getHasPhoneNumber() {
        return mHasPhoneNumber;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber) {
        this.mHasPhoneNumber = hasPhoneNumber;
    }

    public String getLookupKey() {
        return mLookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.mLookupKey = lookupKey;
    }

}
