/*
 * One row of a contact editing screen: it inflates a layout holding an edit pane (label plus
 * current value) and an add pane (prompt plus optional photo), and setViewType shows one of them
 * with strings for the chosen mode. The mode is stored so that a tap on the row can route without
 * reading the views back: text modes open the contact details screen with that mode, the picture
 * mode opens the photo picker.
 */
package com.valtazo.home.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.R;
import com.valtazo.home.activities.ContactDetailsActivity;
import com.valtazo.home.activities.ContactPhotoPickerActivity;
import com.valtazo.home.people.utilities.ContactPhotoLoader;

public class EditContactItem extends LinearLayout implements View.OnClickListener{
    private static final String TAG = "EditContactName";
    /**
     * Mode codes given to setViewType and forwarded as the "detail_state" extra; since mModeType
     * starts at 0, a row tapped before setViewType acts as MODE_MOBILE.
     */
    public static final int MODE_HOME = 1;
    public static final int MODE_MOBILE = 0;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_NAME = 3;
    public static final int MODE_PICTURE = 4;

    private int mModeType;
    private CustomTextView mEditItemName;
    private CustomTextView mEditItemValue;
    private CustomTextView mNewItemTitle;
    private SimpleDraweeView mPictureItem;
    private View mEditLayoutMode;
    private View mNewLayoutMode;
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

    /**
     * Shared by all constructors: the layout is inflated straight into this view (attach true), so
     * the ids are found under it, and the whole row becomes its own click listener.
     */
    private void initFields(){
        View v = LayoutInflater.from(getContext()).inflate(R.layout.contact_list_detail_item, this, true);
        mEditLayoutMode = v.findViewById(R.id.edit_mode_layout);
        mNewLayoutMode = v.findViewById(R.id.new_mode_layout);
        mEditItemName = (CustomTextView) v.findViewById(R.id.edit_contact_item_title);
        mEditItemValue = (CustomTextView) v.findViewById(R.id.edit_contact_item_name);
        mPictureItem = (SimpleDraweeView) v.findViewById(R.id.edit_contact_item_picture);
        mNewItemTitle = (CustomTextView) v.findViewById(R.id.edit_contact_add_item);
        mPhotoLoder = new ContactPhotoLoader(null, getContext(), R.drawable.default_avatar);
        this.setOnClickListener(this);
    }

    /**
     * For the four text modes, a non-empty value shows the edit pane with an "edit" label and the
     * value, while null or "" shows the add pane with an "add" prompt. A type outside the five
     * codes changes no view but is still stored for onClick.
     */
    public void setViewType(int type, String value){
        mModeType = type;
        switch (type){
            case MODE_MOBILE:
                if (!TextUtils.isEmpty(value)){
                    mEditLayoutMode.setVisibility(VISIBLE);
                    mNewLayoutMode.setVisibility(GONE);
                    mEditItemName.setText(R.string.contact_edit_mobile_number);
                    mEditItemValue.setText(value);
                }
                else {
                    mEditLayoutMode.setVisibility(GONE);
                    mNewLayoutMode.setVisibility(VISIBLE);
                    mNewItemTitle.setText(R.string.contact_add_mobile_number);
                }
                break;
            case MODE_HOME:
                if (!TextUtils.isEmpty(value)){
                    mEditLayoutMode.setVisibility(VISIBLE);
                    mNewLayoutMode.setVisibility(GONE);
                    mEditItemName.setText(R.string.contact_edit_home_number);
                    mEditItemValue.setText(value);
                }
                else {
                    mEditLayoutMode.setVisibility(GONE);
                    mNewLayoutMode.setVisibility(VISIBLE);
                    mNewItemTitle.setText(R.string.contact_add_home_number);
                }
                break;
            case MODE_EMAIL:
                if (!TextUtils.isEmpty(value)){
                    mNewLayoutMode.setVisibility(GONE);
                    mEditLayoutMode.setVisibility(VISIBLE);
                    mEditItemName.setText(R.string.contact_edit_email);
                    mEditItemValue.setText(value);
                }
                else {
                    mEditLayoutMode.setVisibility(GONE);
                    mNewLayoutMode.setVisibility(VISIBLE);
                    mNewItemTitle.setText(R.string.contact_add_email);
                }
                break;
            case MODE_NAME:
                if (!TextUtils.isEmpty(value)){
                    mEditLayoutMode.setVisibility(VISIBLE);
                    mNewLayoutMode.setVisibility(GONE);
                    mEditItemName.setText(R.string.contact_edit_name);
                    mEditItemValue.setText(value);
                }
                else {
                    mEditLayoutMode.setVisibility(GONE);
                    mNewLayoutMode.setVisibility(VISIBLE);
                    mNewItemTitle.setText(R.string.contact_add_name);
                }
                break;
            // The picture mode always uses the add pane; a non-empty value must be a decimal
            // contact id, since Long.valueOf throws NumberFormatException otherwise, e.g. "42"
            // loads the photo for id 42. The picture view's visibility is only changed when a
            // value is given.
            case MODE_PICTURE:
                mNewLayoutMode.setVisibility(VISIBLE);
                mEditLayoutMode.setVisibility(GONE);
                if (!TextUtils.isEmpty(value)){
                    mPictureItem.setVisibility(VISIBLE);
                    mNewItemTitle.setText(R.string.contact_edit_picture);
                    mPhotoLoder.loadPhoto(mPictureItem, Long.valueOf(value));
                }
                else
                    mNewItemTitle.setText(R.string.contact_add_picture);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Text modes open ContactDetailsActivity with "new_contact" false and the mode code, e.g.
        // MODE_EMAIL sends "detail_state" 2; the picture mode opens the photo picker with no
        // extras.
        if (mModeType != MODE_PICTURE){
            intent = new Intent(getContext(), ContactDetailsActivity.class);
            intent.putExtra("new_contact", false);
            intent.putExtra("detail_state", mModeType);
        }
        else
            intent = new Intent(getContext(), ContactPhotoPickerActivity.class);
        getContext().startActivity(intent);
    }
}
