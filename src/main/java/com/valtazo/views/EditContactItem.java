/*
 * A clickable row for one contact field that shows either an edit layout (field label plus current
 * value) or an add layout (a prompt), depending on whether a value is given. setViewType stores
 * the mode and fills the row. A click then opens the detail editor for that mode, or the photo
 * picker in picture mode. Until setViewType runs, mModeType is 0, so a click acts as MODE_MOBILE.
 */
package com.valtazo.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valtazo.activities.ContactDetailsActivity;
import com.valtazo.activities.ContactPhotoPickerActivity;
import com.valtazo.home.R;
import com.valtazo.people.utilities.ContactPhotoLoader;

public class EditContactItem extends LinearLayout implements View.OnClickListener {
	
	private static final String TAG = "EditContactName";
	
	/**
	 * Mode codes passed to setViewType; the same value is sent to the editor as the detail_state
	 * extra.
	 */
	public static final int MODE_MOBILE = 0;
	public static final int MODE_HOME = 1;
	public static final int MODE_EMAIL = 2;
	public static final int MODE_NAME = 3;
	public static final int MODE_PICTURE = 4;
	private CustomTextView mNewItemTitle;
	private CustomTextView mEditItemName;
	private CustomTextView mEditItemValue;
	private RoundedImageView mPictureItem;
	private View mNewLayoutMode;
	private View mEditLayoutMode;
	private int mModeType;
	private ContactPhotoLoader mPhotoLoder;
	
	public EditContactItem(Context context) {
		super(context);
		initFields();
	}

	public EditContactItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFields();
	}

	public EditContactItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFields();
	}
	
	private void initFields() {
		// With attachToRoot set to true, the inflated views become children of this row, so the
		// findViewById calls below search inside it.
		LayoutInflater.from(getContext()).inflate(
				R.layout.contact_list_detail_item, this, true);
		
		mEditLayoutMode = findViewById(R.id.edit_mode_layout);
		mNewLayoutMode = findViewById(R.id.new_mode_layout);
		mEditItemName = (CustomTextView) findViewById(R.id.edit_contact_item_title);
		mEditItemValue = (CustomTextView) findViewById(R.id.edit_contact_item_name);
		mPictureItem = (RoundedImageView) findViewById(R.id.edit_contact_item_picture);
		mNewItemTitle = (CustomTextView) findViewById(R.id.edit_contact_add_item);
		mPhotoLoder = new ContactPhotoLoader(getContext(),R.drawable.default_avatar);
		
		// The whole row is the click target.
		this.setOnClickListener(this);
	}
	
	public void setViewType(int actionType, String contactDetail) {
		
		mModeType = actionType;
		// For the four text modes, a non-empty value shows the edit layout with a label and the
		// value, while null or "" shows the add layout with a prompt. An unknown actionType
		// matches no case and leaves the views as they were, though mModeType still takes it.
		switch (actionType) {
		case MODE_MOBILE:
			if (!TextUtils.isEmpty(contactDetail)) {
				mEditLayoutMode.setVisibility(View.VISIBLE);
				mNewLayoutMode.setVisibility(View.GONE);
				mEditItemName.setText(R.string.contact_edit_mobile_number);
				mEditItemValue.setText(contactDetail);
			} else {
				mEditLayoutMode.setVisibility(View.GONE);
				mNewLayoutMode.setVisibility(View.VISIBLE);
				mNewItemTitle.setText(R.string.contact_add_mobile_number);
			}
			break;
		case MODE_HOME:
			if (!TextUtils.isEmpty(contactDetail)) {
				mEditLayoutMode.setVisibility(View.VISIBLE);
				mNewLayoutMode.setVisibility(View.GONE);
				mEditItemName.setText(R.string.contact_edit_home_number);
				mEditItemValue.setText(contactDetail);
			} else {
				mEditLayoutMode.setVisibility(View.GONE);
				mNewLayoutMode.setVisibility(View.VISIBLE);
				mNewItemTitle.setText(R.string.contact_add_home_number);
			}
			break;
		case MODE_EMAIL:
			if (!TextUtils.isEmpty(contactDetail)) {
				mNewLayoutMode.setVisibility(View.GONE);
				mEditLayoutMode.setVisibility(View.VISIBLE);
				mEditItemName.setText(R.string.contact_edit_email);
				mEditItemValue.setText(contactDetail);
			} else {
				mEditLayoutMode.setVisibility(View.GONE);
				mNewLayoutMode.setVisibility(View.VISIBLE);
				mNewItemTitle.setText(R.string.contact_add_email);
			}
			break;
		case MODE_NAME:
			if (!TextUtils.isEmpty(contactDetail)) {
				mEditLayoutMode.setVisibility(View.VISIBLE);
				mNewLayoutMode.setVisibility(View.GONE);
				mEditItemName.setText(R.string.contact_edit_name);
				mEditItemValue.setText(contactDetail);
			} else {
				mEditLayoutMode.setVisibility(View.GONE);
				mNewLayoutMode.setVisibility(View.VISIBLE);
				mNewItemTitle.setText(R.string.contact_add_name);
			}
			break;
		// Picture mode always uses the add layout, and only its title switches. The detail is
		// parsed as a long photo ID, so a non-numeric string throws NumberFormatException.
		case MODE_PICTURE:
			mNewLayoutMode.setVisibility(View.VISIBLE);
			mEditLayoutMode.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(contactDetail)) {
				mPictureItem.setVisibility(View.VISIBLE);
				mNewItemTitle.setText(R.string.contact_edit_picture);
				mPhotoLoder.loadPhoto(mPictureItem, Long.valueOf(contactDetail));
			} else {
				mNewItemTitle.setText(R.string.contact_add_picture);
				
			}
			break;
		}
	}

	
	/**
	 * Opens the screen for editing this item.
	 */
	@Override
	public void onClick(View v) {
		
		Intent editContactDetailIntent ;
		// The detail editor receives new_contact=false and the mode; the photo picker receives no
		// extras.
		if (mModeType != MODE_PICTURE) {
			editContactDetailIntent = new Intent(
					getContext(), ContactDetailsActivity.class);
			editContactDetailIntent.putExtra("new_contact", false);
			editContactDetailIntent.putExtra("detail_state", mModeType);
		}else {
			editContactDetailIntent = new Intent(
					getContext(), ContactPhotoPickerActivity.class);
			
		}

		getContext().startActivity(editContactDetailIntent);
	}
}
