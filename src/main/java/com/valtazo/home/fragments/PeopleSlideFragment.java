/*
 * Keeps a slide of favourite contacts stored in PeopleSlidesDataBase, built on the editable-slide
 * base class. The add button opens ContactListActivity in pick mode, and onActivityResult stores
 * the picked contact and reloads. loadItemsInBg turns each stored row into an item with a
 * first-name title and a bundle holding the photo id, Android id and lookup key. A tap either
 * deletes the shortcut (edit toggle checked) or opens the contact, and configureViewItem draws the
 * photo or a shared default avatar from that bundle.
 */
package com.valtazo.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.valtazo.activities.ContactListActivity;
import com.valtazo.activities.SingleContactActivity;
import com.valtazo.datamodel.Contact;
import com.valtazo.home.R;
import com.valtazo.home.database.PeopleSlidesDataBase;
import com.valtazo.home.utilities.ContactUtils;
import com.valtazo.people.utilities.ContactPhotoLoader;
import com.valtazo.views.RoundedImageWithText;

import java.util.ArrayList;

public class PeopleSlideFragment extends EditableHomeSFragment  {
	
	public static final String PEOPLE = "people";
	public static final String CONTACT = "contact";
	
	private EasyTracker mTracker;

	public static final String TAG = PeopleSlideFragment.class.toString();
	
	/**
	 * Request code for the contact picker; onActivityResult ignores results carrying any other
	 * code.
	 */
	private static final int PEOPLE_PICK_MODE = 0;
	/**
	 * Created in initSlide, which runs from onCreateView, so configureViewItem depends on the view
	 * having been created first.
	 */
	private ContactPhotoLoader loader;
	private static final String PARAM_LOOKUP_ID = "lookup_key";
	private static final String PARAM_ANDROID_ID = "android_id";
	private static final String PARAM_PHOTO_ID = "photo_id";
	
	public PeopleSlideFragment() {}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initSlide();
		return mRootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In edit mode a tap deletes a shortcut, so unchecking the toggle first means the next tap
		// opens the new contact instead of removing it.
		if (resultCode == Activity.RESULT_OK && requestCode == PEOPLE_PICK_MODE) {
			if(mEditToggleButton.isChecked()){
				mEditToggleButton.setChecked(false);
			}
			// The picker returns the key under "lookup", while this slide's bundles and
			// SingleContactActivity use "lookup_key".
			String strLookUp = data.getStringExtra("lookup");
			String strAndroidId = data.getStringExtra("android_id");
			Contact contact = ContactUtils.buildContactFromDbForHomePeopleSlide(strLookUp, strAndroidId, getActivity());
			PeopleSlidesDataBase.insertItem(contact, mContext);
			mTipTextView.setVisibility(View.GONE);
			mEditToggleButton.setVisibility(View.VISIBLE);
			sendAnalytics("shortcut_added");
			super.reloadItemsFromDb();
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mTracker = EasyTracker.getInstance(activity);
	}
	
	private class Item implements EditableHomeItem{
		public String title;
		public Bundle bundle;
		@Override
		public String getTitle() {
			return title;
		}
		@Override
		public Bundle getExtra() {
			return bundle;
		}
	}
	
	@Override
	protected ArrayList<EditableHomeItem> loadItemsInBg() {
		ArrayList<EditableHomeItem> res = null;
		if (getActivity() != null) {
			Cursor c= PeopleSlidesDataBase.getCursorforPeopleInSlide(mContext);
			res = new ArrayList<EditableHomeItem>(c.getCount());
			Item item;
			while(c.moveToNext()){
				Contact contact = PeopleSlidesDataBase.cursorToItem(c);
				// The stored key is kept because the rebuilt contact can come back with a null
				// lookup key, and the stale row must be deleted by the key it was stored under.
				String storedLookupKey = contact.getLookupKey();
				contact = ContactUtils.buildContactFromDbForHomePeopleSlide(contact.getLookupKey(), contact.getAndroidID(), mContext);
				if(contact.getLookupKey() == null){
					// the stored contact could not be resolved, drop it from the slide
					PeopleSlidesDataBase.deleteItem(storedLookupKey, mContext);
				}else{
					item = new Item();
					String displayName = contact.getDisplayName();						
					// Only the first word is shown: "Ana Maria" becomes "Ana". A name without a
					// space, or one starting with a space (index 0), is kept whole.
					if (!TextUtils.isEmpty(displayName) &&
						displayName.indexOf(" ") > 0) {
						displayName = displayName.substring(0, displayName.indexOf(" "));
					}
					item.title = displayName;
					Bundle b = new Bundle();
					b.putString(PARAM_PHOTO_ID, contact.getPhotoID());
					b.putString(PARAM_ANDROID_ID, contact.getAndroidID());
					b.putString(PARAM_LOOKUP_ID, contact.getLookupKey());
					item.bundle = b;
					res.add(item);
				}
			}
			c.close();
		}
		// Returns an empty list, never null, when the fragment has no activity.
		if(res == null){
			res = new ArrayList<EditableHomeItem>();
		}
		return res;
	}

	@Override
	protected void onAddClicked() {
		Intent intent = new Intent(mContext, ContactListActivity.class);
		intent.putExtra("pick_mode",true);
		startActivityForResult(intent, PEOPLE_PICK_MODE);
		sendAnalytics("add_clicked");
	}
	
	@Override
	protected void onItemsClicked(Bundle data) {
		// In edit mode a tap removes the shortcut and reloads instead of opening the contact.
		if (mEditToggleButton.isChecked()) {
			PeopleSlidesDataBase.deleteItem(data.getString("lookup_key"), mContext);
			reloadItemsFromDb();
			sendAnalytics("shortcut_removed");
		}else {
			Intent intent = new Intent(mContext, SingleContactActivity.class);
			intent.putExtra("lookup_key", data.getString(PARAM_LOOKUP_ID));
			intent.putExtra("android_id", data.getString(PARAM_ANDROID_ID));
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			sendAnalytics("shortcut_clicked");
		}
	}

	@Override
	protected void configureViewItem(RoundedImageWithText view) {
		if(!isDetached()){
			try {
				view.getImage().setRoundBackground(false);
				// The tag is the bundle built in loadItemsInBg. A missing tag or a non-numeric
				// photo id throws, and the catch below logs it instead of crashing.
				String photoId = ((Bundle)view.getTag()).getString(PARAM_PHOTO_ID);
				if (!TextUtils.isEmpty(photoId)) {
					loader.loadPhoto(view.getImage(), Long.valueOf(photoId));
				} else {
					// The default avatar is decoded once and reused for every contact without a
					// photo.
					if (mDefaultAvatar == null) {
						mDefaultAvatar = BitmapFactory.decodeResource(view.getResources(), R.drawable.avatar_male2);
					}
					view.getImage().setImageBitmap(mDefaultAvatar);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}

	private Bitmap mDefaultAvatar;
	
	private void sendAnalytics(String event) {
		if (mTracker != null) {
			mTracker.send(MapBuilder.createEvent("ui_action",
					"people_slide", event, null).build());
		}
	}

	private void initSlide() {
		mTitle.setText(R.string.favorite_people);
		setHeaderBackground(R.color.people_slide_title_color);
		if (loader == null) {
			loader = new ContactPhotoLoader(getActivity(), R.drawable.avatar_male2);
		}
	}

	@Override
	protected String getToolTipText() {
		// Returns an empty string while detached, because getResources needs an attached fragment.
		return isDetached() ? "" : getResources().getString(R.string.tool_tip_people_slide);
	}
}
