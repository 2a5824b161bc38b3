/*
 * Shows one contact's details and lets the user delete it. onCreate reads whether the screen was
 * opened for a new contact and looks up the header and field views once. onResume reloads the
 * contact from the CurrentContact singleton each time the screen comes back, and closes the screen
 * if no contact is set. Clicking delete opens a yes/no dialog whose confirm button removes the
 * contact through AndroidContactsConnector, returns RESULT_OK and closes the activity. The done
 * button gets a listener only for new contacts, and it goes through onUIUBackPressed.
 */
package com.valtazo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valtazo.datamodel.Contact;
import com.valtazo.home.R;
import com.valtazo.home.utilities.YesNoDialog;
import com.valtazo.people.CurrentContact;
import com.valtazo.people.utilities.AndroidContactsConnector;
import com.valtazo.views.CustomTextView;
import com.valtazo.views.EditContactItem;

public class ContactDetailsListActivity extends AppBaseActivity implements
        View.OnClickListener {
    private static final String TAG = "ContactDetailsListActivity";
    /**
     * Intent extra key read in onCreate; a missing extra counts as false, which means an existing
     * contact.
     */
    public static final String EXTRA_NEW_CONTACT = "new_contact";

    private boolean mNewContact;
    /**
     * Set in onResume and read by the delete handlers, so the dialog and the deletion use whatever
     * contact was current when the screen last resumed.
     */
    private Contact mContact;

    private EditContactItem mNameContactItem;
    private EditContactItem mPictureContactItem;
    private EditContactItem mMobileContactItem;
    private EditContactItem mHomeContactItem;
    private EditContactItem mEmailContactItem;
    private CustomTextView mHeaderTitle;
    private CustomTextView mDoneBtn;
    private CustomTextView mDeleteBtn;
    private CustomTextView mBackBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details_list);

        mNewContact = getIntent().getBooleanExtra(EXTRA_NEW_CONTACT, false);

        initFields();
    }

    /**
     * This method will set the field every contact can have to the header and
     * the fields
     */
    private void initFields() {
        View headerButtons = findViewById(R.id.buttons_header);
        mDoneBtn = (CustomTextView) headerButtons
                .findViewById(R.id.header_btn_right);
        mDoneBtn.setText(R.string.header_button_done);
        mBackBtn = (CustomTextView) headerButtons
                .findViewById(R.id.header_btn_left);
        // A new contact hides back and makes done clickable; an existing contact hides done and
        // gives it no listener, so only back and delete remain active.
        if (mNewContact) {
            mBackBtn.setVisibility(View.INVISIBLE);
            mDoneBtn.setOnClickListener(this);
        } else {
            mDoneBtn.setVisibility(View.INVISIBLE);
        }

        // Delete is wired in both modes, so new and existing contacts can be removed alike.
        mDeleteBtn = (CustomTextView) findViewById(R.id.delete_button);
        mDeleteBtn.setOnClickListener(this);

        mNameContactItem = (EditContactItem) findViewById(R.id.contact_name_detail);
        mPictureContactItem = (EditContactItem) findViewById(R.id.contact_picture_detail);
        mMobileContactItem = (EditContactItem) findViewById(R.id.contact_mobile_detail);
        mHomeContactItem = (EditContactItem) findViewById(R.id.contact_home_detail);
        mEmailContactItem = (EditContactItem) findViewById(R.id.contact_email_detail);

        mHeaderTitle = (CustomTextView) headerButtons
                .findViewById(R.id.header_title_text);
        mHeaderTitle.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read here rather than in onCreate so edits made on other screens show up when this one
        // returns.
        mContact = CurrentContact.getInstance().getContact();
        if (mContact == null) {
            // With no current contact there is nothing to show, so the screen closes instead of
            // showing blank fields.
            finish();
        } else {
            // The header uses the first name, while the name row below uses the display name.
            mHeaderTitle.setText(mContact.getFirstName());

            // setting values for each field
            mNameContactItem.setViewType(
                    3,
                    (mContact.getDisplayName() != null) ? mContact
                            .getDisplayName() : "");
            // Each item gets a fixed view type code and one field; null fields become "" so
            // setViewType never receives null.
            mPictureContactItem.setViewType(
                    4,
                    (mContact.getPhotoID() != null) ? mContact.getPhotoID()
                            : "");
            mMobileContactItem.setViewType(
                    0,
                    (mContact.getMobileNumber() != null) ? mContact
                            .getMobileNumber() : "");
            mHomeContactItem.setViewType(
                    1,
                    (mContact.getHomeNumber() != null) ? mContact
                            .getHomeNumber() : "");
            mEmailContactItem.setViewType(
                    2,
                    (mContact.getEmail() != null) ? mContact.getEmail() : "");
        }

    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
        case (R.id.delete_button): {
            // The dialog body inserts the contact's display name into the string resource.
            String dialogBodyMsg = getString(R.string.delete_contact_dialog_body,
                    mContact.getDisplayName());
            final YesNoDialog YNDialog = new YesNoDialog(this,
                    getString(R.string.delete_contact_dialog_title), dialogBodyMsg,
                    2);
            YNDialog.show();
            YNDialog.setPositiveButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Deletion runs only from the positive button, so dismissing or declining
                    // leaves the contact untouched.
                    AndroidContactsConnector.deleteAndroidContact(
                            ContactDetailsListActivity.this, mContact);
                    // The result is set before finish so the calling activity receives RESULT_OK
                    // and knows the contact is gone.
                    setResult(Activity.RESULT_OK);
                    YNDialog.dismiss();
                    finish();
                }
            });
            YNDialog.setNegativeButtonListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Declining only closes the dialog and leaves the screen and contact as they
                    // were.
                    YNDialog.dismiss();
                }
            });
        }
            break;

        case (R.id.header_btn_right): {
            // Done uses the base class's back handling rather than finishing directly.
            onUIUBackPressed(v);
        }
            break;
        // Any other view id is ignored.
        default:
            break;
        }
    }

}
