package com.valtazo.home.people.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Static factory for intents that open the companion apps by explicit package and class name. Each
 * call builds and returns a new Intent.
 */
public class IntentBuilder {

	// Package names
	public static final String PHONE_PACKAGE = "com.uiu.phone";
	public static final String PEOPLE_PACKAGE = "com.uiu.people";
	public static final String MESSAGING_PACKAGE = "com.uiu.messaging";
	public static final String SETTINGS_PACKAGE = "com.uiu.settings";
	public static final String CAMERA_PACKAGE = "com.uiu.camera";
	public static final String PHOTOGALLERY_PACKAGE = "com.uiu.photogallery";
	public static final String BROWSING_PACKAGE = "com.uiu.browsing";
	
	// Package path names
	public static final String CALL_LOG_ACTIVITY = "com.uiu.phone.calllog.CallLogActivity";

	/**
	 * setClassName needs the fully qualified class name, so each string must match the class in
	 * the target app. Some of these spell out the package literally, so changing a package
	 * constant does not update them.
	 */
	public static final String PEOPLE_ACTIVITY = "com.uiu.people"
			+ ".activities.UIUPeopleActivity";
	public static final String DIALER_ACTIVITY = "com.uiu.phone"
			+ ".UIUDialer";
	public static final String SETTING_VOLUME_ACTIVITY = "com.uiu.settings"
			+ ".volume.UIUVolumeActivity";
	public static final String SETTING_BRIGHTNESS_ACTIVITY = "com.uiu.settings"
			+ ".brightness.UIUBrightenessActivity";
	public static final String PHOTOGALLERY_ACTIVITY = PHOTOGALLERY_PACKAGE
			+ ".activities.PhotoGalleryActivity";
	public static final String BOOKMARK_SELECTION_ACTIVITY = BROWSING_PACKAGE
			+ ".BookmarkSelectionActivity";
	public static final String CAMERA_ACTIVITY = CAMERA_PACKAGE
			+ ".CameraActivity";
	public static final String MESSAGING_ACTIVITY = MESSAGING_PACKAGE
			+ ".UIUMessagingActivity";
	public static final String MESSAGE_COMPOSER_ACTIVITY = MESSAGING_PACKAGE
			+ ".MessageComposer";
	public static final String MESSAGE_CHAIN_ACTIVITY = MESSAGING_PACKAGE
			+ ".ContactMessageChain";
	public static final String BROWSING_ACTIVITY = BROWSING_PACKAGE
			+ ".WebviewActivity";

	// Intent strings
	public static final String ACTION_EXIT_PEOPLE = "com.uiu.killpeople";
	public static final String ACTION_UPDATE_CONTACTS_LIST = "com.uiu.people.local";
	public static final String CATEGORY_LAUNCHER = "android.intent.category.LAUNCHER";
	public static final String ACTION_MAIN = "android.intent.action.MAIN";
	public static final String UIU_PREFIX = "com.uiu";

	/**
	 * Builds an intent for writing an e-mail to the given address
	 * 
	 * @param email
	 *            The recipient address
	 */
	public static Intent enterEmail(String email) {
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:" + Uri.encode(email)));
		return i;
	}

	/**
	 * Builds an intent for the phone app's dialer or call log
	 * 
	 * @param callLog
	 *            Whether to open the call log instead of the dialer
	 */
	public static Intent enterPhone(boolean callLog) {
		Intent i = new Intent();
		i.setClassName(PHONE_PACKAGE, callLog ? CALL_LOG_ACTIVITY
				: DIALER_ACTIVITY);
		// The phone app reads this key, and launches from here always pass false.
		i.putExtra("FromHome", false);
		// NEW_TASK is required when the intent is started from a non-Activity context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	/**
	 * Returns an empty intent
	 * 
	 * @param con
	 *            The context
	 */
	public static Intent enterPhoto(Context con) {
		Intent i = new Intent();
		return i;
	}

	/**
	 * Returns an empty intent
	 * 
	 * @param con
	 *            The context
	 */
	public static Intent enterEditHomeNumber(Context con) {
		Intent i = new Intent();
		return i;
	}

	/**
	 * Builds an intent for the photo gallery in picking mode
	 */
	public static Intent enterPhotoGalleryPickingMode() {
		Intent i = new Intent();
		i.setClassName(PHOTOGALLERY_PACKAGE, PHOTOGALLERY_ACTIVITY);
		// The gallery reads the "pic_mode" key, so renaming it on either side turns off picking
		// mode.
		i.putExtra("pic_mode", true);
		return i;
	}

	

	/**
	 * Builds a CALL_ACTION intent to the specified phone number
	 * 
	 * @param phoneNum
	 *            The phone number to call
	 */
	public static Intent enterCall(String phoneNum) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		// ACTION_CALL dials directly rather than opening the dialer, and needs the CALL_PHONE
		// permission.
		intent.setData(Uri.parse("tel:" + phoneNum));
		return intent;
	}
	
	
	/**
	 * Builds an intent for the message composer
	 * 
	 * @param phoneNum
	 *            The contact's phone number
	 * @param contactName
	 *            The contact's name
	 */
	public static Intent enterMessagingChain(
			String phoneNum, String contactName) {
		Intent i = new Intent();
		// The explicit class below picks the target, and the composer sees the SEND action.
		i.setAction(Intent.ACTION_SEND);
		i.setClassName(MESSAGING_PACKAGE, MESSAGE_COMPOSER_ACTIVITY);
		// The number goes in as a one-element array. The receiver must read a String[] under this
		// exact key, including its spaces.
		i.putExtra("contacts phone number", new String[] { phoneNum });
		i.putExtra("contact name", contactName);
		return i;
	}
}
