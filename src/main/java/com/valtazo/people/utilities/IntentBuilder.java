/*
 * Holds package and activity names for companion apps and builds Intents that open them or
 * standard actions. Activity names are built from their package constants, so changing a package
 * name carries over to its activities. No method starts an activity; each returns an Intent for
 * the caller to launch.
 */
package com.valtazo.people.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentBuilder {
	public final static String PHONE_PACKAGE = "com.uiu.phone";
	public final static String DIALER_ACTIVITY = "com.uiu.phone.UIUDialer";
	public final static String CALL_LOG_ACTIVITY = PHONE_PACKAGE + ".calllog.CallLogActivity";
	
	public final static String PEOPLE_PACKAGE = "com.uiu.people";
	public final static String PEOPLE_ACTIVITY = PEOPLE_PACKAGE + ".activities.UIUPeopleActivity";
	public final static String ACTION_EXIT_PEOPLE = "com.uiu.killpeople";
	public final static String ACTION_UPDATE_CONTACTS_LIST = "com.uiu.people.local";
	
	public final static String MESSAGING_PACKAGE = "com.uiu.messaging";
	public final static String MESSAGING_ACTIVITY = MESSAGING_PACKAGE + ".UIUMessagingActivity";
	public final static String MESSAGE_COMPOSER_ACTIVITY = MESSAGING_PACKAGE + ".MessageComposer";
	public final static String MESSAGE_CHAIN_ACTIVITY = MESSAGING_PACKAGE + ".ContactMessageChain";
	
	public final static String SETTINGS_PACKAGE = "com.uiu.settings";
	public final static String SETTING_VOLUME_ACTIVITY = SETTINGS_PACKAGE + ".volume.UIUVolumeActivity";
	public final static String SETTING_BRIGHTNESS_ACTIVITY = SETTINGS_PACKAGE + ".brightness.UIUBrightenessActivity";
	
	public final static String PHOTOGALLERY_PACKAGE = "com.uiu.photogallery";
	public final static String PHOTOGALLERY_ACTIVITY = PHOTOGALLERY_PACKAGE + ".activities.PhotoGalleryActivity";

	public final static String CAMERA_PACKAGE = "com.uiu.camera";
	public final static String CAMERA_ACTIVITY = CAMERA_PACKAGE + ".CameraActivity";
	
	public final static String BROWSING_PACKAGE = "com.uiu.browsing";
	public final static String BROWSING_ACTIVITY = BROWSING_PACKAGE + ".WebviewActivity";
	public final static String BOOKMARK_SELECTION_ACTIVITY = BROWSING_PACKAGE + ".BookmarkSelectionActivity";

	
	/**
	 * These strings equal Intent.ACTION_MAIN and Intent.CATEGORY_LAUNCHER.
	 */
	public final static String ACTION_MAIN = "android.intent.action.MAIN";
	public final static String CATEGORY_LAUNCHER = "android.intent.category.LAUNCHER";
	public final static String UIU_PREFIX = "com.uiu";

	
	public static Intent enterEmail(String email) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
		String uriText = "mailto:" + Uri.encode(email);
		Uri uri = Uri.parse(uriText);
		emailIntent.setData(uri);
		return emailIntent;
	}

	/**
	 * isCallLog picks the call-log activity, otherwise the dialer. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-Activity context launch the Intent.
	 */
	public static Intent enterPhone(boolean isCallLog) {
		Intent intent = new Intent();
		intent.setClassName(PHONE_PACKAGE, isCallLog? CALL_LOG_ACTIVITY:DIALER_ACTIVITY );
        intent.putExtra("FromHome", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

	public static Intent enterPhoto(Context context) {
		Intent intent = new Intent();
		return intent;
	}
	
	public static Intent enterEditHomeNumber(Context context) {
		Intent intent = new Intent();
		return intent;
	}

	/**
	 * Sets only the pic_mode extra; no flags are added.
	 */
	public static Intent enterPhotoGalleryPickingMode(){
		Intent photoGalleryIntent = new Intent();
		photoGalleryIntent.setClassName(PHOTOGALLERY_PACKAGE, PHOTOGALLERY_ACTIVITY);
		photoGalleryIntent.putExtra("pic_mode", true);
		return photoGalleryIntent;
	}
	
	/**
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission; the number is appended to
	 * tel: without encoding.
	 */
	public static Intent enterCall(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phoneNumber));
        return intent;
    }
	
	/**
	 * The number goes in a one-element String array under a key containing spaces, and the name
	 * goes as a plain String, so the receiver must read the number with getStringArrayExtra.
	 */
	public static Intent enterMessagingChain(String phoneNumber, String contactName) {
		Intent nextIntent = new Intent();
    	nextIntent.setAction(Intent.ACTION_SEND);
    	nextIntent.setClassName(MESSAGING_PACKAGE, MESSAGE_COMPOSER_ACTIVITY);
    	String[] arr = new String[1];
    	arr[0] = phoneNumber;
    	nextIntent.putExtra("contacts phone number", arr);
    	nextIntent.putExtra("contact name", contactName);
    	return nextIntent;
    }
}
