/*
 * Edits one detail of the contact taken from CurrentContact: mobile number, home number, email, or
 * first and last name, chosen by the detail state extra with mobile as the default.
 * showAndSetViews sets labels, input types and visibility for that mode and fills in the current
 * value unless a new contact is being created. Pressing save runs updateDetailContact, which
 * writes the edited value into the contact object and calls preformDbOperation. For a new contact
 * that adds it to the Android contacts, updates call log names and opens
 * ContactDetailsListActivity; for an existing one it writes only the edited field on a background
 * thread. An email ending in ".con" defers saving to a yes/no dialog.
 */
package com.valtazo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valtazo.datamodel.Contact;
import com.valtazo.home.R;
import com.valtazo.home.utilities.YesNoDialog;
import com.valtazo.managers.CallLogManager;
import com.valtazo.people.CurrentContact;
import com.valtazo.people.utilities.AndroidContactsConnector;
import com.valtazo.views.CustomEditText;
import com.valtazo.views.CustomTextView;
import com.valtazo.views.UiuCustomToast;

public class ContactDetailsActivity extends AppBaseActivity implements OnClickListener{

	
	private static final String TAG = "ContactDetailsActivity";
	
	/**
	 * Mode values for EXTRA_DETAIL_STATE; showAndSetViews, updateDetailContact and the background
	 * update all switch on them.
	 */
	public static final int MODE_MOBILE = 0;
	public static final int MODE_HOME = 1;
	public static final int MODE_EMAIL = 2;
	public static final int MODE_NAME = 3;
	/**
	 * A missing extra gives 0, which is MODE_MOBILE.
	 */
	public static final String EXTRA_DETAIL_STATE = "detail_state";
	/**
	 * When true, fields start empty and saving adds a contact instead of updating one.
	 */
	public static final String EXTRA_NEW_CONTACT = "new_contact";
	
	private CustomEditText mFirstDetailEditText;
	private CustomEditText mSecondDetailEditText;
	private CustomTextView mFirstDetailLabel;
	private CustomTextView mSecondDetailLabel;
	private CustomTextView mHeaderTitle;
	private CustomTextView mSaveBtn;
	private View mHeaderButtons;
	private RelativeLayout mTipAreaLayout;
	
	private int mDetailsState;
	/**
	 * Set in showAndSetViews; the setters in updateDetailContact and the email dialog change it
	 * before it is written out.
	 */
	private Contact mCurrentContact;
	private boolean mNewContact;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_details);
		mDetailsState = getIntent().getIntExtra(EXTRA_DETAIL_STATE, 0);
		mNewContact = getIntent().getBooleanExtra(EXTRA_NEW_CONTACT, false);
		// Must follow setContentView and reading both extras, because initFields looks up views
		// and showAndSetViews uses mDetailsState and mNewContact.
		initFields();

	}
	
	
	private void initFields()
	{
		mHeaderButtons = (View) findViewById(R.id.details_buttons_header);
		mSaveBtn = (CustomTextView) mHeaderButtons.findViewById(R.id.header_btn_right);
		mFirstDetailLabel = (CustomTextView) findViewById(R.id.contact_detail_label1);
		mFirstDetailEditText = (CustomEditText) findViewById(R.id.contact_detail_edittext1);
		mSecondDetailLabel = (CustomTextView) findViewById(R.id.contact_detail_label2);
		mSecondDetailEditText = (CustomEditText) findViewById(R.id.contact_detail_edittext2);
		mTipAreaLayout = (RelativeLayout) findViewById(R.id.details_tip_area);
		mHeaderTitle = (CustomTextView) mHeaderButtons.findViewById(R.id.header_title_text);
		mSaveBtn = (CustomTextView) mHeaderButtons.findViewById(R.id.header_btn_right);
		
		mSaveBtn.setOnClickListener(this);
		showAndSetViews();
	}
	
	
	private void showAndSetViews()
	{
		
		// Must not be null: getFirstName is called on it straight away.
		mCurrentContact = CurrentContact.getInstance().getContact(); 
		// The header title appears only when the first name is non-empty; otherwise it keeps the
		// visibility the layout gives it.
		if(!TextUtils.isEmpty(mCurrentContact.getFirstName()))
		{
			mHeaderTitle.setVisibility(View.VISIBLE);
			mHeaderTitle.setText(mCurrentContact.getFirstName());
		}
		switch (mDetailsState) {
		case MODE_MOBILE:
			
			mFirstDetailLabel.setText(R.string.contact_mobile_number_label);
			// A stored value is filled in, with the cursor at its end, only when editing an
			// existing contact whose value is non-empty.
			mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			//if the number is already exists
			if(!mNewContact && !TextUtils.isEmpty(mCurrentContact.getMobileNumber()))
			{
				mFirstDetailEditText.setText(mCurrentContact.getMobileNumber());
				mFirstDetailEditText.setSelection(mCurrentContact.getMobileNumber().length());
			}
			
			break;
			
			
		case MODE_HOME:
			
			mFirstDetailLabel.setText(R.string.contact_home_number_label);
			mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			
			//if the home number is already exists
			if(!mNewContact && !TextUtils.isEmpty(mCurrentContact.getHomeNumber()))
			{
				mFirstDetailEditText.setText(mCurrentContact.getHomeNumber());
				mFirstDetailEditText.setSelection(mCurrentContact.getHomeNumber().length());
			}
			
			break;
			
			
		case MODE_EMAIL:
			// The tip area is shown in email mode only.
			mTipAreaLayout.setVisibility(View.VISIBLE);
			mFirstDetailLabel.setText(R.string.contact_email_label);
			mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			//if the email is already exists
			if(!mNewContact  && !TextUtils.isEmpty(mCurrentContact.getEmail()))
			{
				mFirstDetailEditText.setText(mCurrentContact.getEmail());
				mFirstDetailEditText.setSelection(mCurrentContact.getEmail().length());
			}
			break;
			
			
		case MODE_NAME:
			mFirstDetailLabel.setText(R.string.contact_first_name_label);
			mSecondDetailLabel.setText(R.string.contact_last_name_label);
			// Only name mode shows the second label and field; the other modes use just the first
			// pair.
			mSecondDetailLabel.setVisibility(View.VISIBLE);
			mSecondDetailEditText.setVisibility(View.VISIBLE);
			mFirstDetailEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			mSecondDetailEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			
			
			if(!mNewContact)
			{
			
				// Falls back to the display name when the first name is empty; for example an
				// empty first name and display name "Ann Lee" put "Ann Lee" in the first field.
				if(!TextUtils.isEmpty(mCurrentContact.getFirstName()))
				{
					mFirstDetailEditText.setText(mCurrentContact.getFirstName());
					mFirstDetailEditText.setSelection(mCurrentContact.getFirstName().length());
				}
				else if(!TextUtils.isEmpty(mCurrentContact.getDisplayName()))
				{
					mFirstDetailEditText.setText(mCurrentContact.getDisplayName());
					mFirstDetailEditText.setSelection(mCurrentContact.getDisplayName().length());
				}
				
				if(!TextUtils.isEmpty(mCurrentContact.getFamilyName()))
				{
					mSecondDetailEditText.setText(mCurrentContact.getFamilyName());
					mSecondDetailEditText.setSelection(mCurrentContact.getFamilyName().length());
				}
			}
			break;
			
			
		default:
			break;
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Only the header save button is wired to this listener.
		case R.id.header_btn_right:
			updateDetailContact();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onUIUBackPressed(View view) {
		// Marks the result cancelled before the base class finishes the activity.
		setResult(RESULT_CANCELED);
		super.onUIUBackPressed(view);
	}
	
	
	/**
	 * Returns true only for non-empty input that does not end in ".con" and matches
	 * Patterns.EMAIL_ADDRESS. Empty input returns false with no message, so nothing is saved and
	 * the activity stays open.
	 */
	private boolean isValidEmail(String emailAddress) {
		if(!TextUtils.isEmpty(emailAddress))
		{
			//fix email .con world glitch
			if(emailAddress.endsWith(".con"))
			{
				final String parseEmail = emailAddress.substring(0,emailAddress.indexOf(".con"));
				String title = getString(R.string.email_con_error_title);
				String body = getString(R.string.email_con_error_body,parseEmail,parseEmail);
				final YesNoDialog emailDialog = new YesNoDialog(this,title,body,2);
				
				emailDialog.setPositiveButtonListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mCurrentContact.setEmail(parseEmail+".com");
						preformDbOperation();
						emailDialog.dismiss();
					}
				});
				emailDialog.setNegativeButtonListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mCurrentContact.setEmail(emailAddress);
						preformDbOperation();
						emailDialog.dismiss();
					}
				});
				emailDialog.show();
			}
			else if (!Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())
			{
				// A malformed address only shows a toast; the activity stays open so the user can
				// correct it.
				UiuCustomToast customToast = new UiuCustomToast(this,R.string.email_validation_error,UiuCustomToast.TOAST_TYPE.BOTTOM_LEFT);
				Toast emailToast =  customToast.getToastMessage();
				emailToast.setGravity(Gravity.TOP,-70, 100);
				emailToast.show();
			}
			else
				return true;
		}
		return false;
	}
	
	
	private void updateDetailContact()
	{
		// Each mode copies the edited text into the contact object before preformDbOperation;
		// email mode does so only when isValidEmail returns true.
		switch (mDetailsState) {
		case MODE_MOBILE:
			PhoneNumberUtils.formatJapaneseNumber(mFirstDetailEditText.getText());
			String mobileNumber = mFirstDetailEditText.getText().toString();
			mCurrentContact.setMobileNumber(mobileNumber);
			preformDbOperation();
			break;
			
			
		case MODE_HOME:
			String homeNumber = mFirstDetailEditText.getText().toString();
			mCurrentContact.setHomeNubmer(homeNumber);
			preformDbOperation();
			break;
			
			
		case MODE_EMAIL:
			String email = mFirstDetailEditText.getText().toString();
			if(isValidEmail(email))
			{
				mCurrentContact.setEmail(email);
				preformDbOperation();
			}
			break;
			
			
		case MODE_NAME:
			
			String firstName = mFirstDetailEditText.getText().toString();
			String lastName = mSecondDetailEditText.getText().toString();
			mCurrentContact.setFirstName(firstName);
			mCurrentContact.setFamilyName(lastName);
			// The display name is first and last name joined by one space, so "Ann" and "Lee" give
			// "Ann Lee", and an empty last name gives "Ann ".
			String displayName = firstName + " " + lastName;
			mCurrentContact.setDisplayName(displayName);
			preformDbOperation();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Both paths end in finish(), except when adding a new contact returns null, which leaves the
	 * activity open.
	 */
	private void preformDbOperation(){
		
		//Create a new contact
		if(mNewContact)
		{
			// The returned array holds the Android contact id at index 0 and the lookup key at
			// index 1.
			String[] contactId = AndroidContactsConnector.addAndroidContact(ContactDetailsActivity.this, mCurrentContact);
			
			if(contactId == null)
				return;
			mCurrentContact.setAndroidID(contactId[0]);
			mCurrentContact.setLookupKey(contactId[1]);
			
			//call callog update method
			if(!TextUtils.isEmpty(mCurrentContact.getHomeNumber()))
				CallLogManager.updateCallLogDb(mCurrentContact.getHomeNumber(), mCurrentContact.getDisplayName());
			if(!TextUtils.isEmpty(mCurrentContact.getMobileNumber()))
				CallLogManager.updateCallLogDb(mCurrentContact.getMobileNumber(), mCurrentContact.getDisplayName());
			
			//Open the contact details list activity
			Intent detailsListIntent = new Intent(ContactDetailsActivity.this, ContactDetailsListActivity.class);
			// Tells the details list that it is showing a contact just created.
			detailsListIntent.putExtra(ContactDetailsActivity.EXTRA_NEW_CONTACT, true);
			startActivity(detailsListIntent);
		}
		//Update an exising contact
		else 
		{
			//Update in a thread
			new Thread(){
				public void run() {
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

					default:
						break;
					}
				};
			}.start();
			
		}
		finish();
	}
}
