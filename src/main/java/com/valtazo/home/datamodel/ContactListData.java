/*
 * Holds one device contact, filled from the current cursor row by fromCursor or field by field
 * through the setters. fromCursor reads the ID, display name, photo ID, phone flag and lookup key,
 * then splits the display name into first, middle and family parts.
 */
package com.valtazo.home.datamodel;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class ContactListData
{
	private final static String TAG = "ContactListData";

	private String mAndroidID = "-1";	
	private String mLookupKey = null;
	private String mDisplayName = null;
	private boolean mHasPhoneNumber = false;
	private String mPhotoID = null;
	private String mFirstName = "";
	private String mFamilyName = "";
	private String mMiddleName = "";
		
	/**
	 * Returns without change unless the cursor sits on a real row, so a null, empty, before-first
	 * or after-last cursor leaves every field as it was.
	 */
	public void fromCursor(Cursor c) 
	{
		// check if this is a valid cursor
		if (c == null || c.getPosition() <= -1 || c.getCount() <= 0 || c.getPosition() >= c.getCount()) {
			return;
		}		
					
		try {
			
			// Android ID
			mAndroidID = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
			mDisplayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			mPhotoID = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
			// Only the integer 1 counts as having a phone number; any other value gives false.
			mHasPhoneNumber = c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 1 ? true : false;
			mLookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			if (!TextUtils.isEmpty(mDisplayName)) {				
				// Splits on single spaces: "Ana Maria Lopez Ruiz" gives first Ana, middle Maria,
				// family Lopez and drops Ruiz, while "Ana Lopez" puts Lopez in the middle name and
				// leaves the family name empty.
				String[] name = mDisplayName.split(" ");				
				for (int i = 0; i < name.length; i++) {
					switch (i) {
						case 0:
							mFirstName = name[i];
							break;
						case 1:
							mMiddleName = name[i];
							break;
						case 2:
							mFamilyName = name[i];
							break;						
					}					
				}
			}
			else {
				// Middle and family names keep their previous values here.
				mFirstName = "(no name)";
			}

		}
		catch (Exception e) {
			// Failures are logged and reported to Crashlytics rather than thrown, so fields read
			// before the failure keep their new values.
			Log.w(TAG, "Exception while extracting contact from cursor");
			e.printStackTrace();
			Crashlytics.logException(e);		
		}		

	}
	public String getAndroidID() {
		return mAndroidID;
	}
	public void setAndroidID(String androidID) {
		mAndroidID = androidID;
	}
	public String getDisplayName() {
		return mDisplayName;
	}
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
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
		mHasPhoneNumber = hasPhoneNumber;
	}
	public String getLookupKey() {
		return mLookupKey;
	}

	public void setLookupKey(String mLookupKey) {
		this.mLookupKey = mLookupKey;
	}	

}
