/*
 * Lets the user pick a new photo for the contact held by CurrentContact, either by taking one with
 * a camera app or by choosing one from the gallery. A click starts the matching activity for
 * result. The camera path first reserves a timestamped file in the public Pictures directory and
 * remembers it in mCurrentPhotoPath, which is also kept across recreation through the saved
 * instance state. onActivityResult then writes the chosen path into the contact, pushes it to the
 * system contacts, re-reads the photo id and drops the cached photo for that id before closing the
 * screen.
 */
package com.valtazo.home.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.AndroidContactsConnector;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.views.CustomTextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactPhotoPickerActivity extends BaseActivity implements
		View.OnClickListener {

	private CustomTextView mCancelBtn;
	private CustomTextView mCameraBtn;
	private CustomTextView mGalleryBtn;
	/**
	 * Absolute path of the file the camera was told to write into; createImageFile sets it and the
	 * capture branch of onActivityResult reads it back.
	 */
	private String mCurrentPhotoPath;
	
	private static final String TAG = "ContactPhotoPickerActivity";
	
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result; they
	 * only need to differ from each other.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 100;
	private static final int REQUEST_GALLERY_PICK = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_photo_picker);
		initFields();
		// Restores the pending camera file path, because the activity may be recreated while the
		// camera app is in front, and the capture result would then have no path to use.
		if(savedInstanceState!=null){
			mCurrentPhotoPath = savedInstanceState.getString("photo_path", null);
		}
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The key must match the one read back in onCreate.
		outState.putString("photo_path", mCurrentPhotoPath);
	}

	private void initFields() {
		mCancelBtn = (CustomTextView) findViewById(R.id.header_btn_left);
		CustomTextView editButton = (CustomTextView) findViewById(R.id.header_btn_right);
		// This screen has no edit action, so the right header button is hidden and the left one
		// acts as cancel.
		editButton.setVisibility(View.GONE);

		mCameraBtn = (CustomTextView) findViewById(R.id.camera_button);
		mGalleryBtn = (CustomTextView) findViewById(R.id.gallery_button);
		
		mCameraBtn.setOnClickListener(this);
		mGalleryBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null;
		switch (id) {
		case R.id.camera_button:
			dispatchTakePictureIntent();
			break;
		case R.id.gallery_button:
			intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_GALLERY_PICK);
			break;
		case R.id.header_btn_left:
			// Cancel leaves through the base class's back handling without touching the contact.
			onUIUBackPressed();
		}
	}
	
	/**
	 * Builds the target path as "Picture_", a yyyyMMddHHmmss timestamp and ".jpg" inside the
	 * public Pictures directory, and stores it in mCurrentPhotoPath as a side effect; the file
	 * itself is not created here. A missing directory only shows a toast, and the path is still
	 * returned.
	 */
	private File createImageFile() throws IOException {
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		if(!storageDir.exists()){
			Toast.makeText(this, "sd pictures directory not exists", Toast.LENGTH_LONG).show();
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = dateFormat.format(new Date());
		String filePath = "Picture_"+date+".jpg";
		filePath = storageDir.getPath()+File.separator+filePath;
		File image = new File(filePath);
		mCurrentPhotoPath = filePath;
		return image;
	}
	
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// Only proceeds when some app can handle the capture intent; otherwise the click does
		// nothing.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
				if(photoFile==null){
					return;
				}
			} catch (IOException ex) {
			    ex.printStackTrace();
			    return;
			}
			// Asks the media scanner to index the reserved path; onActivityResult sends the same
			// broadcast again once the capture has succeeded.
			galleryAddPic();
			// through the manifest's FileProvider: from API 24 Android refuses to hand out a file:// URI
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		}
	}
	
	/**
	 * Sends a media scanner broadcast with a file URI for mCurrentPhotoPath so the picture can
	 * appear in gallery apps; the field must already hold a path when this is called.
	 */
	private void galleryAddPic() {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    File f = new File(mCurrentPhotoPath);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Contact currentContact = CurrentContact.getInstance().getContact();
		// Any result other than RESULT_OK leaves the contact untouched and keeps this screen open.
		if(resultCode == RESULT_OK){
			String photoId = null;
			if(requestCode == REQUEST_GALLERY_PICK){
				Uri selectedImage = data.getData();
				// Resolves the picker's content URI to a file path; an empty result skips the
				// update, but the screen still finishes.
				String imagePath = ContactUtils.getGalleryPhotoPath(this, selectedImage);
				if(!TextUtils.isEmpty(imagePath)){
					try{
						currentContact.setPhotoPath(imagePath);//transfer the photo path to the contact
						AndroidContactsConnector.updateContactPhoto(this, currentContact);
						// The photo id is re-read after the update so that the contact and the
						// photo cache use the same id; if it does not parse as a long,
						// Long.valueOf throws and the catch only logs it.
						photoId = ContactUtils.getContactPhotoId(this, currentContact);
						currentContact.setPhotoID(photoId);
					    ContactPhotoLoader.clearPhotoCacheId(Long.valueOf(photoId));
					}catch(Exception nfe){
						Crashlytics.logException(nfe);
					}
				}
			}else if(requestCode == REQUEST_IMAGE_CAPTURE 
					&& !TextUtils.isEmpty(mCurrentPhotoPath)){
				galleryAddPic();
				try{
					currentContact.setPhotoPath(mCurrentPhotoPath);//transfer the photo path to the contact
					AndroidContactsConnector.updateContactPhoto(this, currentContact);
					photoId = ContactUtils.getContactPhotoId(this, currentContact);
					currentContact.setPhotoID(photoId);
				    ContactPhotoLoader.clearPhotoCacheId(Long.valueOf(photoId));
				}catch(Exception nfe){
					Crashlytics.logException(nfe);
				}
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
