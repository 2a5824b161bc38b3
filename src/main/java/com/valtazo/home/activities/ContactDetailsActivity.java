/*
 * Edits one field group of the contact held by CurrentContact (mobile number, home number, email,
 * or first and last name), chosen by the mode passed in EXTRA_DETAIL_STATE. onCreate reads the
 * mode and the new-contact flag, and initFields binds the views and hands off to showAndSetViews,
 * which fills them. The header's right button calls updateDetailContact. That method copies the
 * edited text into the shared contact, fetches the matching remote record through ParseApi and
 * saves it eventually, then calls preformDbOperation, which writes to the Android contacts store
 * and closes the screen. In email mode, isValidEmail can open a dialog whose buttons run that same
 * save themselves.
 */
package com.valtazo.home.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.YesNoDialog;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.util.RuntimePermissionHelper;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseTextView;
import com.valtazo.home.views.CustomEditText;
import com.valtazo.home.views.CustomTextView;

import java.util.ArrayList;

public class ContactDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ContactDetailsActivity";
    /**
     * Contact being edited, read from CurrentContact in showAndSetViews. updateDetailContact and
     * the email dialog write the edits into it, and preformDbOperation then persists it to the
     * Android contacts store.
     */
    private Contact mCurrentContact;
    /**
     * Spinner shown as soon as save is pressed. It is dismissed when preformDbOperation ends, or
     * when validation stops the save.
     */
    private ProgressDialog progressDialog;

    //=============
    // fields
    //=============
    private View mBackButton;
    private View mHeaderButtons;
    private CustomTextView mHeaderTitle;

    /**
     * One of the MODE_ values. It selects the labels and input types in showAndSetViews, the field
     * updateDetailContact saves, and the Android update that preformDbOperation runs.
     */
    private int mDetailsState;
    /**
     * When true, the input fields start empty and preformDbOperation inserts a new Android contact
     * instead of updating an existing one.
     */
    private boolean mNewContact;
    public static final String EXTRA_DETAIL_STATE = "detail_state";
    public static final String EXTRA_NEW_CONTACT = "new_contact";
    /**
     * Values the caller puts in EXTRA_DETAIL_STATE. The same numbers select the Android update
     * branch in preformDbOperation.
     */
    public static final int MODE_MOBILE = 0;
    public static final int MODE_HOME = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_NAME = 3;

    // details fields
    private CustomEditText mFirstDetailEditText;
    private CustomEditText mSecondDetailEditText;
    private CustomTextView mFirstDetailLabel;
    private CustomTextView mSecondDetailLabel;
    private RelativeLayout mTipAreaLayout;
    private CustomTextView mSaveBtn;

    //=============
    // END - fields
    //=============

    //=============
    // lifecycle methods
    //=============

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details);
        sendScreenAnalytics(getClass().getSimpleName());
        // A missing extra reads as 0, so the screen falls back to MODE_MOBILE.
        mDetailsState = getIntent().getIntExtra(EXTRA_DETAIL_STATE, 0);
        mNewContact = getIntent().getBooleanExtra(EXTRA_NEW_CONTACT, false);
        // On API 23 and above, both contact and call-log read permissions are requested if either
        // is missing. onCreate carries on without waiting for the user's answer.
        if (Build.VERSION.SDK_INT >= 23) {
            RuntimePermissionHelper permissionHelper = new RuntimePermissionHelper(this);
            permissionHelper.addRequirePermission(Manifest.permission.READ_CONTACTS);
            permissionHelper.addRequirePermission(Manifest.permission.READ_CALL_LOG);
            if (!permissionHelper.isAllPermissionAvailable()) {
                permissionHelper.setActivity(this);
                permissionHelper.requestPermissionsIfDenied();
            }
        }
        // analytics
        sendEventAnalytics(ContactDetailsActivity.class.getSimpleName());
        // Binds the views and fills them from the current contact, so everything is populated
        // before the first click can arrive.
        this.initFields();

        // The progress dialog is only built here. It is shown later by updateDetailContact.
        progressDialog = new ProgressDialog(this, 3);
        progressDialog.setMessage("Saving...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back, and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    //=============
    // END - lifecycle methods
    //=============

    //=============
    // private methods
    //=============

    private void initFields() {
        // The header container is looked up first because the title and the save button are found
        // inside it rather than in the whole layout.
        mHeaderButtons = findViewById(R.id.details_buttons_header);
        mBackButton = findViewById(R.id.header_btn_left);
        mFirstDetailLabel = (CustomTextView) findViewById(R.id.contact_detail_label1);
        mFirstDetailEditText = (CustomEditText) findViewById(R.id.contact_detail_edittext1);
        mSecondDetailLabel = (CustomTextView) findViewById(R.id.contact_detail_label2);
        mSecondDetailEditText = (CustomEditText) findViewById(R.id.contact_detail_edittext2);
        mTipAreaLayout = (RelativeLayout) findViewById(R.id.details_tip_area);
        mHeaderTitle = (CustomTextView) mHeaderButtons.findViewById(R.id.header_title_text);
        mSaveBtn = (CustomTextView) mHeaderButtons.findViewById(R.id.header_btn_right);
        mSaveBtn.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        // Filling the views needs every field above already bound.
        this.showAndSetViews();


    }

    /**
     * Sets the header title, the label text and the keyboard type for the current mode. For an
     * existing contact it also pre-fills the stored value and puts the cursor at its end.
     */
    private void showAndSetViews() {
        mCurrentContact = CurrentContact.getInstance().getContact();
        // With no current contact the views keep their layout defaults, and the header shows no
        // name.
        if (mCurrentContact == null) return;
        if (mCurrentContact != null && mCurrentContact.getFirstName() != null && !TextUtils.isEmpty(mCurrentContact.getFirstName())) {
            mHeaderTitle.setVisibility(View.VISIBLE);
            mHeaderTitle.setText(mCurrentContact.getFirstName());
        }
        switch (mDetailsState) {
            case MODE_MOBILE:
                mFirstDetailLabel.setText(R.string.contact_mobile_number_label);
                mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                // A new contact, or one with no mobile number, leaves the field blank; only the
                // label and input type are set.
                if (mNewContact || mCurrentContact == null || TextUtils.isEmpty(mCurrentContact.getMobileNumber()))
                    break;
                mFirstDetailEditText.setText(formatPhoneNumber(mCurrentContact.getMobileNumber()));
                // The cursor position uses the length of the raw number, while the field holds the
                // formatted text, whose length can differ. An out-of-range index is caught and
                // ignored, leaving the default cursor.
                try {
                    mFirstDetailEditText.setSelection(mCurrentContact.getMobileNumber().length());
                } catch (IndexOutOfBoundsException e) {
                }
                break;
            case MODE_HOME:
                mFirstDetailLabel.setText(R.string.contact_home_number_label);
                mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                // Same rule as mobile: the field is pre-filled only for an existing contact with a
                // non-empty home number, and the number is shown unformatted.
                if (mNewContact || mCurrentContact == null || mCurrentContact.getHomeNumber() == null || TextUtils.isEmpty(mCurrentContact.getHomeNumber()))
                    break;
                mFirstDetailEditText.setText(mCurrentContact.getHomeNumber());
                mFirstDetailEditText.setSelection(mCurrentContact.getHomeNumber().length());
                break;
            case MODE_EMAIL:
                // The tip area is made visible only in email mode.
                mTipAreaLayout.setVisibility(View.VISIBLE);
                mFirstDetailLabel.setText(R.string.contact_email_label);
                mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (mNewContact || TextUtils.isEmpty(mCurrentContact.getEmail()))
                    break;
                mFirstDetailEditText.setText(mCurrentContact.getEmail());
                mFirstDetailEditText.setSelection(mCurrentContact.getEmail().length());
                break;
            // Name mode is the only mode that shows the second label and field, used for the
            // family name.
            case MODE_NAME:
                mFirstDetailLabel.setText(R.string.contact_first_name_label);
                mSecondDetailLabel.setText(R.string.contact_last_name_label);
                mSecondDetailLabel.setVisibility(View.VISIBLE);
                mSecondDetailEditText.setVisibility(View.VISIBLE);
                mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                mSecondDetailEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                if (mNewContact) break;

                // The first-name field falls back to the display name when the first name is
                // empty. For example, first name "" with display name "Ann Lee" pre-fills "Ann
                // Lee".
                if (!TextUtils.isEmpty(mCurrentContact.getFirstName())) {
                    mFirstDetailEditText.setText(mCurrentContact.getFirstName());
                    mFirstDetailEditText.setSelection(mCurrentContact.getFirstName().length());
                } else if (!TextUtils.isEmpty(mCurrentContact.getDisplayName())) {
                    mFirstDetailEditText.setText(mCurrentContact.getDisplayName());
                    mFirstDetailEditText.setSelection(mCurrentContact.getDisplayName().length());
                }
                if (!TextUtils.isEmpty(mCurrentContact.getFamilyName())) {
                    mSecondDetailEditText.setText(mCurrentContact.getFamilyName());
                    mSecondDetailEditText.setSelection(mCurrentContact.getFamilyName().length());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The left header button cancels; the right header button saves.
        switch (v.getId()) {
            case R.id.header_btn_left:
                onUIUBackPressed();
                break;
            case R.id.header_btn_right:
                this.updateDetailContact();
                break;
        }
    }

    /**
     * The result is set to RESULT_CANCELED before finishing, so the caller receives that result.
     */
    @Override
    public void onUIUBackPressed() {
        this.setResult(RESULT_CANCELED);
        this.finish();
        super.onUIUBackPressed();
    }

    /**
     * Returns true only for non-empty text that does not end in ".con" and matches
     * Patterns.EMAIL_ADDRESS. Empty text returns false with no message. A mismatch shows an alert
     * and returns false.
     */
    private boolean isValidEmail(final String emailAddress) {

        if (!TextUtils.isEmpty(emailAddress)){
            final YesNoDialog emailDialog;
            if (emailAddress.endsWith(".con")) {
                final String parseEmail = emailAddress.substring(0, emailAddress.lastIndexOf(".con"));
                String body = getString(R.string.email_con_error_body, parseEmail, parseEmail);
                String title = getString(R.string.email_con_error_title);
                emailDialog = new YesNoDialog(this, title, body, 2);
                emailDialog.setPositiveButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Positive button: store the ".com" form, push it to the remote record
                        // when the contact has a Parse id, then run the Android write.
                        mCurrentContact.setEmail(parseEmail + ".com");
                        String contactId = CurrentContact.getInstance().getContact().getParseId();
                        CurrentContact.getInstance().getContact().getLookupKey();
                        if(contactId != null) {
                            ParseApi.getContact(contactId, new SimpleCallback<ParseContact>() {
                                @Override
                                public void onDone(ParseContact result) {
                                    if (result != null) {
                                        result.setEmail(mCurrentContact.getEmail());
                                        result.saveEventually(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null && result != null) {
                                                    Log.d(TAG, "update email: " + result.getName() + " : " + result.getLookUpId());
                                                } else {
                                                    Crashlytics.logException(e);
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        // Runs right after the remote fetch is started. It does not wait for the
                        // fetch or for saveEventually.
                        preformDbOperation();
                        emailDialog.dismiss();
                    }
                });
                emailDialog.setNegativeButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Negative button: keep the address exactly as typed, then do the same
                        // remote update and Android write as the positive button.
                        mCurrentContact.setEmail(emailAddress);
                        String contactId = CurrentContact.getInstance().getContact().getParseId();
                        CurrentContact.getInstance().getContact().getLookupKey();
                        if(contactId != null) {
                            ParseApi.getContact(contactId, new SimpleCallback<ParseContact>() {
                                @Override
                                public void onDone(ParseContact result) {
                                    if (result != null) {
                                        result.setEmail(mCurrentContact.getEmail());
                                        result.saveEventually(new SaveCallback() {
                                            @Override
                                            public void done(ParseException e) {
                                                if (e == null && result != null) {
                                                    Log.d(TAG, "update email: " + result.getName() + " : " + result.getLookUpId());
                                                } else {
                                                    Crashlytics.logException(e);
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                        preformDbOperation();
                        emailDialog.dismiss();
                    }
                });
                // The method returns false after this, so updateDetailContact dismisses the
                // spinner. The save resumes only when the user presses one of the dialog buttons.
                emailDialog.show();
            }else {
                if (Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    return true;
                } else {
                    Utils.showAlert(this, this.getString(R.string.email_validation_error), getResources().getColor(R.color.people_slide_title_color));
                }
            }

        }
        // Reached for empty text, for the ".con" dialog, and for a pattern mismatch.
        return false;
    }

    /**
     * Each mode follows the same sequence: read the edited text, set it on mCurrentContact, update
     * the remote record if the contact has a Parse id, then call preformDbOperation. The email and
     * name modes can stop early when validation fails.
     */
    private void updateDetailContact() {
        progressDialog.show();
        // With no current contact nothing is saved, and the spinner shown just before stays up.
        if (CurrentContact.getInstance().getContact() == null) return;
        // A null Parse id skips the remote step, but the Android contact is still written.
        String contactId = CurrentContact.getInstance().getContact().getParseId();
        CurrentContact.getInstance().getContact().getLookupKey();
        switch (mDetailsState) {
            case MODE_HOME:
                // The home number is saved as typed, with no formatting or validation.
                final String homeNumber = mFirstDetailEditText.getText().toString();
                mCurrentContact.setHomeNubmer(homeNumber);
                if (contactId != null){
                    ParseApi.getContact(contactId, new SimpleCallback<ParseContact>() {
                        @Override
                        public void onDone(ParseContact result) {
                            if (result!=null){
                                ArrayList<String> numbers = result.getPhoneNumbers();
                                // The Parse list keeps the home number at index 0 and the mobile
                                // number at index 1 (ParseApi.setPhoneNumbers). The home number
                                // replaces the first entry, e.g. ["x","m"] becomes ["h","m"] and
                                // [] becomes ["h"].
                                if (numbers.isEmpty()) {
                                    numbers.add(homeNumber);
                                } else {
                                    numbers.set(0, homeNumber);
                                }
                                result.setPhoneNumbers(numbers);
                                result.saveEventually(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if(e == null && result != null){
                                            Log.d(TAG, "update home number: "+result.getName() + " : " + result.getLookUpId());
                                        }else {
                                            Crashlytics.logException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                preformDbOperation();
                break;
            case MODE_MOBILE:
                // Reformats the field's Editable in place before its text is read. The saved
                // mobileNumber is whatever the field holds after this call.
                PhoneNumberUtils.formatJapaneseNumber(mFirstDetailEditText.getText());
                final String mobileNumber = mFirstDetailEditText.getText().toString();
                if (contactId != null){
                    ParseApi.getContact(contactId, new SimpleCallback<ParseContact>() {
                        @Override
                        public void onDone(ParseContact result) {
                            if (result!=null){
                                ArrayList<String> numbers = result.getPhoneNumbers();
                                // The mobile number replaces the entry at 1. With fewer than two
                                // entries it is appended, e.g. ["h"] becomes ["h","m"] and []
                                // becomes ["","m"].
                                if (numbers.size() < 2){
                                    if (numbers.isEmpty()) {
                                        numbers.add("");
                                    }
                                    numbers.add(mobileNumber);
                                }else {
                                    numbers.set(1, mobileNumber);
                                }
                                result.setPhoneNumbers(numbers);
                                result.saveEventually(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if(e == null && result != null){
                                            Log.d(TAG, "update mobile number: "+result.getName() + " : " + result.getLookUpId());
                                        }else{
                                            Crashlytics.logException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // The local contact is updated after the remote fetch has started. The callback
                // uses the captured mobileNumber, so it does not depend on this ordering.
                mCurrentContact.setMobileNumber(mobileNumber);
                preformDbOperation();
                break;
            case MODE_EMAIL:
                String emailText = mFirstDetailEditText.getText().toString();
                // If the email fails validation (or the ".con" dialog takes over), the else branch
                // only dismisses the spinner.
                if (isValidEmail(emailText)) {
                    mCurrentContact.setEmail(emailText);
                    if (contactId != null){
                        ParseApi.getContact(contactId, new SimpleCallback<ParseContact>() {
                            @Override
                            public void onDone(ParseContact result) {
                                if (result != null){
                                    // Reads the email from mCurrentContact at the time the
                                    // callback runs, not at the time the fetch was started.
                                    result.setEmail(mCurrentContact.getEmail());
                                    result.saveEventually(new SaveCallback() {
                                        @Override
                                        public void done(ParseException e) {
                                            if (e==null && result != null){
                                                Log.d(TAG, "update email: "+result.getName()+ " : " + result.getLookUpId());
                                            } else {
                                                Crashlytics.logException(e);
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }

                    preformDbOperation();
                } else {
                    progressDialog.dismiss();
                }
                break;
            case MODE_NAME:
                String firstName = mFirstDetailEditText.getText().toString();
                String familyName = mSecondDetailEditText.getText().toString();
                mCurrentContact.setFirstName(firstName);
                mCurrentContact.setFamilyName(familyName);
                // Built from both fields with one space between them. For example, "Ann" and "Lee"
                // give "Ann Lee", and "Ann" with an empty family name gives "Ann ".
                String displayName = firstName + " " + familyName;
                mCurrentContact.setDisplayName(displayName);
                // This view is the body of the empty-first-name dialog below.
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_empty_field_check, null);

                // An empty first name stops the save before any remote or Android write. The
                // in-memory contact already holds the new empty values.
                if (TextUtils.isEmpty(firstName)) {
                    // The first name is empty here, so this puts the cursor at position 0.
                    mFirstDetailEditText.setSelection(mCurrentContact.getFirstName().length());

                    final Dialog nDialog = Utils.showHeaderDialog(ContactDetailsActivity.this, view);
                    ((BaseTextView)nDialog.findViewById(R.id.dialog_invitation_actions_button_resend)).setText(getString(R.string.first_name));
                    nDialog.findViewById(R.id.no_internet_connection_button_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nDialog.dismiss();
                        }
                    });
                    // Only the spinner is closed; the screen stays open so the user can enter a
                    // first name.
                    progressDialog.dismiss();
                    break;
                }
                if (contactId != null){
                    ParseApi.getContact(contactId, new SimpleCallback<ParseContact>() {
                        @Override
                        public void onDone(ParseContact result) {
                            if (result != null){
                                // The remote record stores the combined display name, not the
                                // first and family names separately.
                                result.setName(mCurrentContact.getDisplayName());
                                result.saveEventually(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e==null && result != null){
                                            Log.d(TAG, "update name: " + result.getName() + " : " + result.getLookUpId());
                                        } else {
                                            Crashlytics.logException(e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                preformDbOperation();
                break;
        }

    }

    /**
     * Persists mCurrentContact to the Android contacts store and closes the screen. It is called
     * from the save path of every mode and from both buttons of the ".con" email dialog.
     */
    private void preformDbOperation(){
        if(mNewContact) {
            Log.d(TAG, "Adding new contact to Android DB");
            // The returned array holds the Android id at index 0 and the lookup key at index 1.
            // Both are copied onto the contact.
            final String[] newContactKeys = AndroidContactsConnector.addAndroidContact(this, mCurrentContact);
            // On a null result, the method returns with the spinner still shown and the screen
            // still open.
            if(newContactKeys == null) return;
            mCurrentContact.setAndroidID(newContactKeys[0]);
            mCurrentContact.setLookupKey(newContactKeys[1]);
            // A new contact continues to the detail list with its new-contact flag set, so that
            // screen shows the done button.
            Intent intent = new Intent(this, ContactDetailsListActivity.class);
            intent.putExtra(ContactDetailsListActivity.EXTRA_NEW_CONTACT, true);
            startActivity(intent);
            finish();
            progressDialog.dismiss();
        } else{
            // An update of an existing contact runs on a separate thread. It picks the Android
            // update method from the same mode that chose the edited field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Updating contact to Android DB");
                    switch (mDetailsState) {
                        case MODE_MOBILE:
                            AndroidContactsConnector.updateContactMobile(ContactDetailsActivity.this, mCurrentContact);
                            break;
                        case MODE_HOME:
                            AndroidContactsConnector.updateContactHome(ContactDetailsActivity.this, mCurrentContact);
                            break;
                        case MODE_EMAIL:
                            AndroidContactsConnector.updateContactEmail(ContactDetailsActivity.this, mCurrentContact);
                            break;
                        case MODE_NAME:
                            AndroidContactsConnector.updateContactName(ContactDetailsActivity.this, mCurrentContact);
                            break;
                    }
                    // The screen is closed and the spinner dismissed once the Android update call
                    // returns.
                    finish();
                    progressDialog.dismiss();
                }
            }).start();
        }
    }
}
