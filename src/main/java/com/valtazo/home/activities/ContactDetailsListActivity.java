/*
 * Shows every field of the contact held by CurrentContact as a row of EditContactItem views, and
 * lets the user delete the contact. onResume re-reads the contact and refills the rows each time
 * the screen comes to the front; if there is no contact, the screen finishes. The header depends
 * on EXTRA_NEW_CONTACT: a new contact hides the back button and wires the done button, while an
 * existing contact hides done. Delete asks for confirmation, removes the Android contact and,
 * unless it is the first run, the matching Parse record, then returns RESULT_OK.
 */
package com.valtazo.home.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.YesNoDialog;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.views.CustomTextView;
import com.valtazo.home.views.EditContactItem;

public class ContactDetailsListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ContactDetailsListActivity";
    private EditContactItem mNameContactItem;
    private EditContactItem mPictureContactItem;
    private EditContactItem mMobileContactItem;
    private EditContactItem mHomeContactItem;
    private EditContactItem mEmailContactItem;

    /**
     * Refreshed in every onResume from CurrentContact. The delete dialog uses it for the name in
     * the message and for the lookup key.
     */
    private Contact mContact;

    public static final String EXTRA_NEW_CONTACT = "new_contact";

    private CustomTextView mHeaderTitle;
    private CustomTextView mBackBtn;
    private CustomTextView mDeleteBtn;
    private CustomTextView mDoneBtn;

    /**
     * Set from EXTRA_NEW_CONTACT, which preformDbOperation in ContactDetailsActivity passes as
     * true after inserting a contact.
     */
    private boolean mNewContact;
    //=============
    // lifecycle methods
    //=============

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details_list);
        mNewContact = getIntent().getBooleanExtra(EXTRA_NEW_CONTACT, false);
        this.initFields();
        sendScreenAnalytics(getClass().getSimpleName());
    }


    //=============
    // END - lifecycle methods
    //=============

    //=============
    // private methods
    //=============

    private void initFields() {
        View buttonsHeader = findViewById(R.id.buttons_header);
        mDoneBtn = (CustomTextView) buttonsHeader.findViewById(R.id.header_btn_right);
        mDoneBtn.setText(R.string.header_button_done);
        mBackBtn = (CustomTextView) buttonsHeader.findViewById(R.id.header_btn_left);
        mBackBtn.setOnClickListener(this);
        // The back listener is set in both cases. For a new contact it is only hidden, and done
        // becomes the way out.
        if(mNewContact) {
            mBackBtn.setVisibility(View.INVISIBLE);
            mDoneBtn.setOnClickListener(this);
        }else{
            mDoneBtn.setVisibility(View.INVISIBLE);
        }
        mDeleteBtn = (CustomTextView) findViewById(R.id.delete_button);
        mDeleteBtn.setOnClickListener(this);
        mNameContactItem = (EditContactItem) findViewById(R.id.contact_name_detail);
        mPictureContactItem = (EditContactItem) findViewById(R.id.contact_picture_detail);
        mMobileContactItem = (EditContactItem) findViewById(R.id.contact_mobile_detail);
        mHomeContactItem = (EditContactItem) findViewById(R.id.contact_home_detail);
        mEmailContactItem = (EditContactItem) findViewById(R.id.contact_email_detail);
        mHeaderTitle = (CustomTextView) buttonsHeader.findViewById(R.id.header_title_text);
        mHeaderTitle.setVisibility(View.VISIBLE);
        sendEventAnalytics(ContactDetailsListActivity.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so the rows reflect the contact's current values after
        // returning from an edit screen.
        mContact = CurrentContact.getInstance().getContact();
        if (mContact == null){ finish(); }
        else {
            mHeaderTitle.setText(mContact.getFirstName());
            // The type numbers 0 to 3 equal ContactDetailsActivity's MODE_ constants. The picture
            // row uses 4. Null values are passed as empty strings.
            mNameContactItem.setViewType(3,
            										mContact.getDisplayName() != null ? mContact.getDisplayName() : "");
            mPictureContactItem.setViewType(4,
                    mContact.getPhotoID()!=null?mContact.getPhotoID():"");
            mMobileContactItem.setViewType(0,
                    mContact.getMobileNumber()!=null?formatPhoneNumber(mContact.getMobileNumber()):"");
            mHomeContactItem.setViewType(1,
                    mContact.getHomeNumber()!=null?formatPhoneNumber(mContact.getHomeNumber()):"");
            mEmailContactItem.setViewType(2,
                    mContact.getEmail()!=null?mContact.getEmail():"");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back, and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_btn_left:
                onUIUBackPressed();
                break;
            // The done button logs an analytics event, then leaves the same way as back.
            case R.id.header_btn_right:
                sendEventAnalytics(TAG+" - Clicked back");
                onUIUBackPressed();
                break;
            case R.id.delete_button:
                sendEventAnalytics(TAG+ " - Clicked Delete");
                // The confirmation message includes the contact's display name.
                String message = getString(R.string.delete_contact_dialog_body, mContact.getDisplayName());
                final YesNoDialog YNDialog = new YesNoDialog(this,
                                                             getString(R.string.delete_contact_dialog_title),
                                                             message,
                                                             2);
                YNDialog.show();

                YNDialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Android contact is deleted first, whether or not the remote delete
                        // happens.
                        AndroidContactsConnector.deleteAndroidContact(ContactDetailsListActivity.this, mContact);
                        // The Parse record is removed only when the "isFirstRun" preference exists
                        // and is false. A missing preference counts as true and skips this step.
                        if(!PreferenceManager.getDefaultSharedPreferences(ContactDetailsListActivity.this).getBoolean("isFirstRun", true)) {
                            // The remote record is found by the contact's lookup key. A null
                            // result ends the remote step quietly.
                            ParseApi.getContactByContactId(mContact.getLookupKey(), new SimpleCallback<ParseContact>() {
                                @Override
                                public void onDone(final ParseContact contact) {
                                    if (contact==null){return;}
                                    // The delete result is only logged; nothing on this screen
                                    // waits for it.
                                    ParseApi.deleteContact(contact, new SimpleCallback<String>() {
                                        @Override
                                        public void onDone(String result) {
                                            Log.d("ParseApi", "delete result: " + result);
                                        }
                                    });
                                }
                            });
                        }
                        // The result is set and the screen finishes right away, without waiting
                        // for the remote lookup or delete.
                        setResult(RESULT_OK);
                        YNDialog.dismiss();
                        finish();
                    }
                });
                YNDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YNDialog.dismiss();
                    }
                });
                break;
        }
    }


}
