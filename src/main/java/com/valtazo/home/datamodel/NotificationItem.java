/*
 * Holds one notification entry: source package, count, message text, row ID and the caller's
 * photo, number and name, plus a type code taken from the TYPE_ constants.
 */
package com.valtazo.home.datamodel;

public class NotificationItem {

	private String mPackageName;

	private int mCount = 0;
	private String mClassName;
	private int mType = 0;

	/**
	 * Each constant is cast to byte and widened back to int, so the four values stay 0 to 3.
	 */
	public static final int TYPE_OTHER = (byte) 0;
	public static final int TYPE_MISSED_CALL = (byte) 1;
	public static final int TYPE_SMS = (byte) 2;
	public static final int TYPE_VOICEMAIL = (byte) 3;

	
	public String getPackageName() {
		return mPackageName;
	}
	
	/**
	 * Assigned only by the constructor; no setter exists.
	 */
	private int mRowID;

	public int getRowID() {
		return mRowID;
	}

	
	public void setPackageName(String packagename) {
		mPackageName = packagename;
	}
	
	public int getCount() {
		return mCount;
	}
	
	public void setCount(int i) {
		mCount = i;
	}
	
	public String getClassName() {
		return mClassName;
	}
	
	public void setClassName(String cn) {
		mClassName = cn;
	}
	
	public int getType() {
		return mType;
	}
	
	public void setType(int i) {
		mType = i;
	}
	public String getmFullMsg() {
		return mFullMsg;
	}

	public void setmFullMsg(String mFullMsg) {
		this.mFullMsg = mFullMsg;
	}

	private String mFullMsg;


private String photo;
private String phoneNumber;
private String callerName;
	/**
	 * Every item starts as TYPE_OTHER whatever the arguments, so setType must follow to mark a
	 * missed call, SMS or voicemail; the class name is not set here and stays null until
	 * setClassName.
	 */
	public NotificationItem(String packageName,String photo,String phoneNumber , String callerName, int count, String fullMsg, int rowID) {
	mPackageName = packageName;
	mCount = count;
	mType = TYPE_OTHER;
	mFullMsg = fullMsg;
	mRowID = rowID;
		this.photo=photo;
		this.phoneNumber=phoneNumber;

	this.callerName = callerName;
}

	public String getPhoto() { return photo; }
	public void setPhoto(String photo) { this.photo = photo; }
	public String getPhoneNumber() { return phoneNumber; }
	public void setPhoneNumbero(String phno) { this.phoneNumber = phno; }
	public void setCallerName(String name)
	{
		this.callerName = name;
	}
	public String getCallerName()
	{
		return callerName;
	}



}
