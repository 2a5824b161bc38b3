package com.valtazo.home.dialer;

import android.net.Uri;

/**
 * Data holder for each item in the list
 */
public class CallRecord {

	// types of calls
	public static final int TYPE_KNOWN_CONTACT = 0; // contact item
	public static final int TYPE_KNOWN_NUMBER = 1; // pure number
	public static final int TYPE_UNKNOWN = 2; // unknown number
	public static final int TYPE_SEPERATOR = 3;  // time seperator
	public static final int TYPE_PLACE_HOLDER = 4; //place holder
	
	public String displayName;
	public String phoneNumber;
	public String timeString;
	public String contactId;
	public long photoId;
	/**
	 * Holds one of the TYPE_ constants above, from 0 to 4, including separator and placeholder
	 * rows.
	 */
	public int type;
    public int direction;
	public long timeStamp;

	public Uri photoUri;
	
	
}
