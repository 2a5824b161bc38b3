/*
 * Shows one contact's card. The card shows the mobile number, home number or email, depending on
 * the selected tab, and offers call, SMS, email or add-detail actions. onCreate builds the contact
 * from the device database using the lookup key and Android id extras, then stores it in the
 * CurrentContact singleton. The contact is re-read from that singleton on resume and written back
 * on pause, so edits made by the detail, photo and edit screens show up on return. The call, SMS
 * and email actions use the text currently shown in mDetails.
 */
package com.valtazo.home.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.views.CustomTextView;

public class SingleContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both extras must be non-empty; if either is missing, no contact is built and the first
     * updateScreenState call finishes the activity.
     */
    public static final String EXTRA_LOOKUP_ID = "lookup_key";
    public static final String EXTRA_ANDROID_ID = "android_id";
    public static final int TAB_MODE_MOBILE = 0;
    public static final int TAB_MODE_HOME = 1;
    public static final int TAB_MODE_EMAIL = 2;
    public static final int REQUEST_CODE_ADD_NEW_DETAIL = 100;
    public static final int REQUEST_CODE_DELETE_CONTACT = 200;

    private static final String TAG = "SingleContactActivity";

    private Contact mContact;

    private TextView mName;
    private TextView mDetails;
    private ImageView mEmailBtn;
    private ImageView mCallBtn;
    private ImageView mMsgBtn;
    private TextView mAddNumberBtn;
    private SimpleDraweeView mPicture;

    /**
     * Selects which detail the card shows. onCreate may change it from the default, onTabChanged
     * changes it, and it is passed to the detail editor.
     */
    private int mTabMode = TAB_MODE_MOBILE;

    private View mButtonsHeader;

    private CustomTextView mEditBtn;
    private CustomTextView mBackBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_contact);

        initFields();

        // Get Intent
        String lookupKey = getIntent().getStringExtra(EXTRA_LOOKUP_ID);
        String androidID = getIntent().getStringExtra(EXTRA_ANDROID_ID);

        // When a contact cannot be built, mContact stays null, and the updateScreenState call in
        // onResume then finishes the activity.
        if(!TextUtils.isEmpty(lookupKey) && !TextUtils.isEmpty(androidID)) {

            mContact = ContactUtils.buildContactFromDb(androidID, lookupKey, this);

            if(mContact != null) {

                // The online people/SOS tiles name the contact's server copy, which the editors update
                mContact.setParseId(getIntent().getStringExtra("parseId"));

                // Set contact to Model
                CurrentContact.getInstance().setContact(mContact);

                // Handle the tab mode
                if (TextUtils.isEmpty(mContact.getMobileNumber())) {
                    // The starting tab falls back in order: mobile if set, else home if set, else
                    // email if set, else it stays on mobile. For example, with no mobile number,
                    // no home number and an email present, the card opens on the email tab.
                    if (!TextUtils.isEmpty(mContact.getHomeNumber())) {
                        mTabMode = TAB_MODE_HOME;
                    } else if (!TextUtils.isEmpty(mContact.getEmail())) {
                        mTabMode = TAB_MODE_EMAIL;
                    }
                }

                // Update UI
                updateScreenState();

            } else {

                Log.w(TAG, "Could not find contact with ID: "+ androidID);

            }
        }
    }

    /**
     * Must run after setContentView, because it looks the views up in the inflated layout. The
     * back and edit buttons are found inside the header view rather than the whole layout.
     */
    private void initFields() {

        mName = findViewById(R.id.single_contact_text_name);
        mDetails = findViewById(R.id.single_contact_contact_details);
        mCallBtn = findViewById(R.id.single_contact_call_btn);
        mMsgBtn = findViewById(R.id.single_contact_sms_btn);
        mEmailBtn = findViewById(R.id.single_contact_email_btn);
        mAddNumberBtn = findViewById(R.id.single_contact_add_number_btn);
        mPicture = findViewById(R.id.single_contact_avatar);

        mButtonsHeader = findViewById(R.id.buttons_header);
        mBackBtn = mButtonsHeader.findViewById(R.id.header_btn_left);
        mEditBtn = mButtonsHeader.findViewById(R.id.header_btn_right);
        mEditBtn.setText(R.string.header_button_edit);

        // Assign Listeners
        mCallBtn.setOnClickListener(this);
        mMsgBtn.setOnClickListener(this);
        mEmailBtn.setOnClickListener(this);
        mAddNumberBtn.setOnClickListener(this);
        mPicture.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mEditBtn.setOnClickListener(this);

    }

    @Override
    protected void onResume() {

        super.onResume();

        // The contact is refreshed only when onCreate found one; otherwise mContact stays null and
        // updateScreenState below closes the card.
        if(mContact != null) {
            mContact = CurrentContact.getInstance().getContact();
            // Set here, not only once in onCreate, so a photo picked in ContactPhotoPickerActivity
            // shows when the card returns.
            udpateUserAvatar();
        }

        updateScreenState();

    }

    @Override
    protected void onPause() {

        super.onPause();

        // Writes this card's contact back to the singleton, even when it is null, so the singleton
        // matches what this card shows.
        CurrentContact.getInstance().setContact(mContact);

    }

    /**
     * Takes the clicked tab view. An id other than the three tabs leaves the mode unchanged but
     * still redraws the card.
     */
    public void onTabChanged(View view) {

        int viewID = view.getId();

        switch (viewID) {
            case R.id.single_contact_image_button_tab_mobile:
                mTabMode = TAB_MODE_MOBILE;
                break;
            case R.id.single_contact_image_button_tab_home:
                mTabMode = TAB_MODE_HOME;
                break;
            case R.id.single_contact_image_button_tab_email:
                mTabMode = TAB_MODE_EMAIL;
                break;
            default:
                break;
        }

        updateScreenState();
    }

    /**
     * For the current tab, an empty detail shows the add button and puts that field's label into
     * mDetails. A filled detail shows the matching action buttons and the value itself.
     */
    private void updateScreenState() {

        if (mContact == null) {

            Crashlytics.log("my Contact is null - aborting");
            finish();

        } else {

            mName.setText(mContact.getDisplayName());

            switch (mTabMode) {
                case TAB_MODE_MOBILE:
                    if (TextUtils.isEmpty(mContact.getMobileNumber())) {
                        showAddNumberButton(R.string.add_number);
                        mDetails.setText(R.string.mobile_number);
                    } else {
                        showCallAndSMSButtons();
                        mDetails.setText(mContact.getMobileNumber());
                    }
                    updateTabBackground(R.id.single_contact_image_button_tab_mobile);
                    break;

                case TAB_MODE_HOME:
                    if (TextUtils.isEmpty(mContact.getHomeNumber())) {
                        showAddNumberButton(R.string.add_number);
                        mDetails.setText(R.string.home_number);
                    } else {
                        showCallAndSMSButtons();
                        mDetails.setText(mContact.getHomeNumber());
                    }
                    updateTabBackground(R.id.single_contact_image_button_tab_home);
                    break;

                case TAB_MODE_EMAIL:
                    // The order matters: if the email is empty, showAddNumberButton runs after
                    // showEmailButton and hides the email button again with GONE.
                    showEmailButton();
                    if (TextUtils.isEmpty(mContact.getEmail())) {
                        showAddNumberButton(R.string.add_email);
                        mDetails.setText(R.string.email_address);
                    } else {
                        showEmailButton();
                        mDetails.setText(mContact.getEmail());
                    }
                    updateTabBackground(R.id.single_contact_image_button_tab_email);
                    break;

            }

        }

    }

    /**
     * The photo id must be a decimal string, because Long.valueOf parses it. A null id shows the
     * default avatar.
     */
    private void udpateUserAvatar() {

        if(mContact.getPhotoID() != null) {

            // By the photo id, which ContactPhotoPickerActivity sets to the new photo's (it
            // leaves the photo URI as it was).
            new ContactPhotoLoader(this, this, R.drawable.wiser_avatar).loadPhoto(mPicture, Long.valueOf(mContact.getPhotoID()));

        } else {

            mPicture.setImageResource(R.drawable.wiser_avatar);

        }

    }

    /**
     * Clears all three tabs before selecting one, so only the current tab is shown as selected.
     */
    private void updateTabBackground(int viewID) {

        findViewById(R.id.single_contact_image_button_tab_mobile).setSelected(false);
        findViewById(R.id.single_contact_image_button_tab_home).setSelected(false);
        findViewById(R.id.single_contact_image_button_tab_email).setSelected(false);

        findViewById(viewID).setSelected(true);
    }

    private void showAddNumberButton(int stringID) {

        // Call and SMS become INVISIBLE, so their space is kept, while the email button becomes
        // GONE.
        findViewById(R.id.single_contact_call_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.single_contact_sms_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.single_contact_email_btn).setVisibility(View.GONE);
        mAddNumberBtn.setText(stringID);
        mAddNumberBtn.setVisibility(View.VISIBLE);

    }

    private void showEmailButton() {

        findViewById(R.id.single_contact_call_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.single_contact_sms_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.single_contact_add_number_btn).setVisibility(View.GONE);
        findViewById(R.id.single_contact_email_btn).setVisibility(View.VISIBLE);

    }

    private void showCallAndSMSButtons() {

        findViewById(R.id.single_contact_add_number_btn).setVisibility(View.GONE);
        findViewById(R.id.single_contact_email_btn).setVisibility(View.GONE);
        findViewById(R.id.single_contact_call_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.single_contact_sms_btn).setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {

        int viewID = view.getId();

        switch(viewID) {

            case R.id.header_btn_left:
                onUIUBackPressed();
                break;

            case R.id.single_contact_avatar:

                // Started without a result; a new photo reaches this card through CurrentContact
                // when onResume runs.
                Intent pickintent = new Intent(this, ContactPhotoPickerActivity.class);
                startActivity(pickintent);

                break;

            case R.id.single_contact_call_btn:
                callContact();
                break;

            case R.id.single_contact_sms_btn:
                sendMessage();
                break;

            case R.id.single_contact_add_number_btn:

                Intent detailsIntent = new Intent(this, ContactDetailsActivity.class);
                // Passes the current tab mode so the editor knows which detail to add; new_contact
                // is false because the contact already exists.
                detailsIntent.putExtra("detail_state", mTabMode);
                detailsIntent.putExtra("new_contact", false);
                startActivityForResult(detailsIntent, REQUEST_CODE_ADD_NEW_DETAIL);

                break;

            case R.id.single_contact_email_btn:

                sendEmail();

                break;

            case R.id.header_btn_right:
                Intent editModeIntent = new Intent(this, ContactDetailsListActivity.class);
                // A RESULT_OK from this screen closes the card in onActivityResult.
                startActivityForResult(editModeIntent, REQUEST_CODE_DELETE_CONTACT);
                break;

            default:

                break;
        }
    }

    private void callContact() {

        // Dials the text shown in mDetails, which is the current tab's number. A missing dialer
        // and a refused call permission are both caught and reported with a toast.
        if(!TextUtils.isEmpty(mDetails.getText())) {

            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:" + mDetails.getText()));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no phone clients installed.", Toast.LENGTH_SHORT).show();
            } catch (SecurityException ex) {
                Toast.makeText(this, "Permission to make calls has not been granted.", Toast.LENGTH_SHORT).show();
            }

        }

    }

    private void sendMessage() {

        if(!TextUtils.isEmpty(mDetails.getText())) {

            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            // Opens the messaging app through an sms: URI with ACTION_VIEW, using the same
            // mDetails text as callContact.
            sendIntent.setData(Uri.parse("sms:" + mDetails.getText()));

            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no sms clients installed.", Toast.LENGTH_SHORT).show();
            }

        }

    }

    private void sendEmail() {

        if(!TextUtils.isEmpty(mDetails.getText())) {

            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email. The shown
            // address is passed as the single recipient.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mDetails.getText().toString()});
            try {
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, and unknown request codes, are ignored.
        if(resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_ADD_NEW_DETAIL:
                    updateScreenState();
                    break;
                case REQUEST_CODE_DELETE_CONTACT:
                    finish();
                    break;
            }

        }

    }

}
