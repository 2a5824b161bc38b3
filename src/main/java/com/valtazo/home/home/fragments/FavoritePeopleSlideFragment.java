/*
 * Shows one slide, a group of favorite contacts, as an editable grid of round photos and keeps it
 * in step with either a local database table or a server-side Slide object stored through Parse.
 * To add a contact, onAddClicked opens ContactListActivity in pick mode. onActivityResult then
 * either writes the pick to the local table or saves or finds a ParseContact and attaches it in
 * addContactToSlide. Loading is split between loadItemsInBg for the local table and
 * loadItemsFromParseInBg with getSlideDetails for the server; both build Item objects whose Bundle
 * carries the photo URI, ids and optional image bytes, and configureViewItem reads that Bundle
 * from each view's tag. The "people_alert" preference is raised when a slide holds exactly five
 * contacts and is consumed by showUpgradeDialog, while cachedContacts keeps the last server list
 * so identical refreshes can be skipped.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.valtazo.home.ParseTools.ComplicatedCallBack;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.ParseContact;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.activities.ContactListActivity;
import com.valtazo.home.activities.SingleContactActivity;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.home.database.PeopleSlidesDataBase;
import com.valtazo.home.home.utilities.ContactUtils;
import com.valtazo.home.people.utilities.BitmapCache;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * "SLIDE" IN THE APP MEANS A GROUP OF CONTACTS IN WISER APPLICATION
 * AND NOT THE SLIDE YOU SEE WHEN CONFIGURING USER INTERFACE.
 * 
 * THIS IS THE SLIDE FROM WHICH YOU CHOOSE CONTACTS TO PUT IN WISER APP AND CONFIGURING HIS PHOTO IF YOU HAVE.
 * 
 **/

public class FavoritePeopleSlideFragment extends EditableHomeSFragment {

	/**
	 * One grid entry: the title under the photo and a Bundle keyed by the PARAM_ constants. Its
	 * fields are public and are filled in directly by the loaders.
	 */
	public class Item implements EditableHomeSFragment.EditableHomeItem {

		public String title;

		@Override
		public String getTitle() {
			return title;
		}

		public Bundle bundle;

		@Override
		public Bundle getExtra() {
			return bundle;
		}

	}

	/**
	 * Request code for the contact picker. onActivityResult compares against the literal 0, so the
	 * two must stay equal.
	 */
	private static final int PEOPLE_PICK_MODE = 0;
	/**
	 * Last list built from the local table. onActivityResult and onAddClicked read its size for
	 * the five-contact limit, and loadItemsInBg clears it and then replaces it with a new list, so
	 * any other holder of the old reference sees it empty.
	 */
	ArrayList<EditableHomeSFragment.EditableHomeItem> res = new ArrayList<EditableHomeSFragment.EditableHomeItem>();
	private static final String TAG = FavoritePeopleSlideFragment.class
			.toString();
	/**
	 * Bundle keys shared by the loaders, configureViewItem and onItemsClicked. The value of
	 * PARAM_PARSE_ID is also matched as the literal "parseId" in loadItemsOfflineFromParseInBg.
	 */
	private static final String PARAM_PHOTO_URI = "photo_uri";
	private static final String PARAM_PHOTO = "imageFile";
	private static final String PARAM_ANDROID_ID = "android_id";
	private static final String PARAM_LOOKUP_ID = "lookup_key";
	private static final String PARAM_PARSE_ID = "parseId";
	private ContactPhotoLoader loader;
	/**
	 * Set from the "parseSlideId" argument in initSlide and overwritten by the picker's "local_id"
	 * result. It is the slide id used in push payloads, in the upgrade message and by getParseId.
	 */
	private String mSlideId = ""; 
	private String mSlideName;
	private String mSlideNo;
	private String mSlideType = "1";
	/**
	 * Server contacts most recently turned into items. loadItemsFromParseInBg compares a new
	 * response with it to skip redundant rebuilds, and a size of five raises the alert flag.
	 */
	private ArrayList<ParseContact> cachedContacts = new ArrayList<>();

	/**
	 * Reads the "parseSlideId" argument into the inherited mSlideParseId, which server loading,
	 * adding and removal all use. Arguments must have been set, or getArguments() returns null and
	 * this throws.
	 */
	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		sendScreenAnalytics(getClass().getSimpleName());
		mSlideParseId = this.getArguments().getString("parseSlideId");
		Log.d("slideAddBug","people slide, mSlideParseId: "+mSlideParseId);
		initSlide();
		return mRootView;
	};

	/**
	 * Receive your notification here when you get a result from an activity
	 * you've started.
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Only RESULT_OK is handled. Request 0 is a contact picked for this slide, and 99 only
		// triggers a refresh.
		if (resultCode == Activity.RESULT_OK)  //if the "ok" button was press
		{
			if (requestCode == 0) {
				// Leaves delete mode, because onItemsClicked removes a tapped item while the
				// toggle is checked.
				if (mEditToggleButton.isChecked()){
					mEditToggleButton.setChecked(false);
				}
				String lookupKey = data
						.getStringExtra("lookup");
				String android_id = data
						.getStringExtra("android_id");
				// The picker hands back the slide id, type and name, and these replace the
				// fragment's values for later adds, pushes and picker launches.
				mSlideId = data
						.getStringExtra("local_id");
				mSlideType = data
						.getStringExtra("slide_type");
				mSlideName = data
						.getStringExtra("slide_name");
				
				Log.d("slideAddBug","mSlideParseId: "+mSlideParseId);
				if (mSlideParseId==null){
					Log.d("push", "the slide id is null");
				}

				Contact toAdd = ContactUtils.buildContactFromDb(android_id,
						lookupKey, getActivity());
				Log.w("slideAddBug"," people local mSlideId: "+getArguments()
						.get("localSlideId"));
				Log.w("slideAddBug"," people local mSlideId: "+mSlideId);
				// The local row is written whenever the "localSlideId" argument is "0",
				// independent of isLocal(). The server failure paths below delete that row again
				// by lookup key.
				if ("0".equals(getArguments()
						.get("localSlideId"))) { //the slide is local
					PeopleSlidesDataBase.insertItem(toAdd, mContext);
				}
				Log.d("slideDebug","is local: "+isLocal());
				// A local slide is simply reloaded from the table. Otherwise a ParseContact is
				// built from the phone contact and matched against the server.
				if (isLocal()) {
					super.reloadItemsFromDb();
				} else {
					//add the picked contact under my wiser account, save it to parse and add it to the slide.
					setRefreshing(true);
					final ParseContact con = new ParseContact();
					// The owner id is set only when a user is logged in. Without one, the lookup
					// below runs with no owner id.
					if (ParseUser.getCurrentUser() != null) {
						con.setWiserId(ParseUser.getCurrentUser()
								.getObjectId());
					}
					con.setEmail(toAdd.getEmail());
					con.setName(toAdd.getDisplayName());
					
					ParseApi.setPhoneNumbers(con, toAdd.getMobileNumber(), toAdd.getHomeNumber());
					// An image file is attached only when the phone contact has a photo URI.
					if (toAdd.getPhotoUri() != null){
						con.setmPhotoUri(toAdd.getPhotoUri());
						con.setImageFile(con.getObjectId(), con.getmPhotoUri(), getActivity().getContentResolver());
					}
					con.setLookUpId(toAdd.getLookupKey());
					con.setmAndroidId(toAdd.getAndroidID());

					// A null result means no server contact exists yet for this owner and lookup
					// id. A new one is saved first and attached only after the save succeeds;
					// otherwise the existing record is attached, so no second record is created.
					ParseApi.getContactBywiserIdAndLookupId(con,
							new SimpleCallback<ParseContact>() {

								@Override
								public void onDone(
										final ParseContact apiResult) {
									if (apiResult == null) {
										// where we add the new contact, and call addContactToSlide()

										con.mySaveInBackground(new SaveCallback() {
											
											@Override
											public void done(ParseException e) {
												// On a failed save an email validation message is
												// shown and the local row inserted above is removed
												// again.
												if (e != null){
													Log.e(TAG, "error adding contact to slide, result was null");
													Utils.showAlert(getActivity(), getString(R.string.email_validation_error), getResources().getColor(R.color.people_slide_title_color));
													PeopleSlidesDataBase.deleteItem(toAdd.getLookupKey(), mContext);
												}
												else {
													Log.d(TAG, "added: "+con.getName());
													addContactToSlide(con);
												}
											}
										});
									} else {
										// where we add the existing contact, and call addContactToSlide()
										addContactToSlide(apiResult);
									}
								}
							});
				}
				// The five-contact flag is checked against res or cachedContacts as they stand
				// when this line runs, while the server add above is still in flight.
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
				
				if(isLocal()){
					if (res !=null && res.size() == 5) {
						sharedPref.edit().putBoolean("people_alert", true).commit();
					}
				}else{
					if (cachedContacts!= null && cachedContacts.size() == 5) {
						sharedPref.edit().putBoolean("people_alert", true).commit();
					}
				}//end of else (not local)
				mTipTextView.setVisibility(View.GONE);
				mEditToggleButton.setVisibility(View.VISIBLE);
				// Records that the slide was changed locally. onItemsClicked sets the same flag on
				// deletion.
				PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("localChangesMade", true).commit();
			} else if (requestCode == 99) {
				Log.d("refreshTest","refreshing");
				refreshSlide();
				sendAnalytics("FavoritePeopleSlide - Refresh Slide");
			}
			
			
		}//end if; ok was pressed
	}//end onActivityResult

	/**
	 * Attaches a server contact to mSlideParseId. A null result does nothing more.
	 * "contactsExists" shows an alert and removes the local row. Any other result notifies
	 * companions and, when online, refreshes the slide.
	 */
	public void addContactToSlide(ParseContact contact) {
		sendAnalytics("FavoritePeopleSlide -  ContactAdded");
		ParseApi.addContactToSlide(contact, mSlideParseId,
				new SimpleCallback<String>() {

					@Override
					public void onDone(String result) {
						if (result == null) {
							return;
						}
						if(result.equals("contactsExists")){
							Utils.showAlert(getActivity(), getString(R.string.this_contact_already_exists_in_this_slide), getResources().getColor(R.color.people_slide_title_color));
							PeopleSlidesDataBase.deleteItem(contact.getLookUpId(), mContext);
							return;
						}
						Log.d("slideDebug","add contact result: "+result);
						//notify companions with a pending invitation that the slide changed.
						if(Utils.isNetworkAvailable(getActivity())) {
							ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
								@Override
								public void onDone(ArrayList<Invitation> apiResult) {
									if (apiResult != null) {
										if (apiResult.size() > 0) {
											for (final Invitation invitationObject : apiResult) {
												// Only invitations with status 0 get a push. Each
												// one gets its own payload built from mSlideId.
												if (invitationObject.getStatus() == 0){
													JSONObject data = ParseApi.createUpdateRequestObject(
															mSlideId,
															1,
															"",
															getString(R.string.wiser_updated),
															true);
													ParseApi.push(invitationObject.getCompanionID(),
															null, data,
															new SimpleCallback<String>() {
																@Override
																public void onDone(
																		String apiResult) {
																	Log.d(TAG,"push sent: "
																			+ apiResult+ ", to: "+ invitationObject.getCompanionID());
																}
															});
												}
											}
										}
									}
								}
							});
						}
						Log.d("saveOfflineTest", "check network");
						// The network is checked again here, so the refresh runs only while online
						// and does not depend on the push branch above.
						if (Utils.isNetworkAvailable(getActivity())) {
							Log.i("saveOfflineTest", "refresh");
							refreshSlide();
						}
					}
				});
	};

	/**
	 * Rebuilds items from the local table. Each row is resolved again against the phone's
	 * contacts, so the name and photo follow later edits there. Returns null when the fragment has
	 * no activity, so callers must accept null.
	 */
	@Override
	protected ArrayList<EditableHomeSFragment.EditableHomeItem> loadItemsInBg() {
		res.clear();
		if (getActivity() == null) {
			return null;
		}

		Cursor cursor; 
		try {
			cursor = PeopleSlidesDataBase
					.getCursorforPeopleInSlide(mContext);
		} catch (NullPointerException e) {
			// A NullPointerException while getting the cursor yields the already cleared list, so
			// the slide shows empty.
			return res;
		}
		res = new ArrayList<EditableHomeSFragment.EditableHomeItem>(
				cursor.getCount());
		Contact c;

		while (cursor.moveToNext()) {
			c = PeopleSlidesDataBase.cursorToItem(cursor);
			c = ContactUtils.buildContactFromDbForHomePeopleSlide(
					c.getLookupKey(), c.getAndroidID(), mContext);

			// A row whose contact no longer resolves gets no Item and is skipped.
			if (c.getLookupKey() == null) {// the contact was deleted from phone
											// book, but not synched with db
				PeopleSlidesDataBase.deleteItem(c.getLookupKey(), mContext);
				continue;
			}
			Item i = new Item();
			i.title = c.getDisplayName();
			Bundle bundle = new Bundle();
			bundle.putString(PARAM_PHOTO_URI, c.getPhotoUri());
			bundle.putString(PARAM_ANDROID_ID, c.getAndroidID());
			bundle.putString(PARAM_LOOKUP_ID, c.getLookupKey());
			i.bundle = bundle;
			res.add(i);
		}
		cursor.close();
		if (res == null) {
			return new ArrayList<EditableHomeSFragment.EditableHomeItem>();
		}
		// Exactly five local contacts raise the upgrade flag. Four or six do not.
		if(res.size() == 5){
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("people_alert", true).commit();
		}
		return res;
	};

	/**
	 * Loads the server slide. Without an activity it returns and never calls the callback. Without
	 * a "parseSlideId" argument the callback gets an empty list at once. Otherwise the result
	 * comes through ComplicatedCallBack along with a response code.
	 */
	@Override
	protected void loadItemsFromParseInBg(
			final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback) {
		Log.d("refresh","load items from back with id contacts: "+mSlideParseId);
		final ArrayList<EditableHomeSFragment.EditableHomeItem> itemsFromParse = new ArrayList<EditableHomeSFragment.EditableHomeItem>();
		if (getActivity() == null){
			return;
		}
		cachedContacts.clear();
		
		if(getArguments().getString("parseSlideId") == null){
			Log.d("push", "Slide ID was null empty list was returned");
			callback.onDone(itemsFromParse);
		}else {
			ParseApi.getSlide(getActivity(), mSlideParseId, new ComplicatedCallBack<Slide>() {
				@Override
				public void onDone(Slide result,int responseCode, boolean responseFromCachem) {
					// Results that arrive after the fragment has been removed are dropped.
					if (!isAdded()) {
						return;
					}
					// A missing slide whose id is set is reported to the activity listener for
					// deletion. The callback is not called on this path.
					if(result == null && mSlideParseId != null){
						Log.e("cachTest","slide is null and id is not");
						//Slide is null but the id is set, delete the stale slide
						mActivityListener.deleteCurrentSlide(mSlideParseId);
						return;
					}
					if (result == null) {
						callback.onDone(null);
						Log.e("cachTest","slide apps is null");
						return;
					}
					
					// A slide named "error" ends the load with no callback, so the grid keeps what
					// it shows.
					if(result.getName().equals("error")){
						Log.e("cachTest","slide apps is ERROR");
						return;
					}
					List<ParseContact> contacts = result.getList("contacts");
					if(contacts == null){
						contacts = new ArrayList<ParseContact>();
					}
					contacts = ParseApi.verifyListIntegrity(contacts);
					for(ParseContact contact : contacts){
						// Contacts lacking either the wiserId field or a lookup id are handed to
						// addNonLocalContactsToDevice before any items are built.
						if(contact.get("wiserId") == null || contact.getLookUpId() == null){
							ParseApi.addNonLocalContactsToDevice(getActivity(), contact);
						}
					}
					Log.i("cachTest","response: "+responseCode);
					Log.i("cachTest","contacts: "+contacts.size());
					
					boolean sameContacts = true;
					// With response code 1 the list is taken as the new cache and always rebuilt.
					// With any other code it is compared with the cache position by position using
					// equalContact, so a reordering also counts as a change. Example: cache [A,B]
					// and response [A,B] returns early; response [B,A] rebuilds.
					if(responseCode == 1){
						cachedContacts = Utils.copyList((ArrayList<ParseContact>) contacts);
					}else{
						sameContacts = cachedContacts.size() == contacts.size();
						Log.d("slideResfresh","same: "+sameContacts);
						if(sameContacts) {
							for (int i = 0; i < cachedContacts.size(); i++) {
								Log.d("slideResfresh","cachedContacts: "+cachedContacts.get(i).getmPhotoUri());
								Log.d("slideResfresh","contacts: "+contacts.get(i).getmPhotoUri());
								Log.d("slideResfresh","is "+contacts.get(i).getName()+" equal: "+cachedContacts.get(i).getName()+" - "+contacts.get(i).equalContactWithFields(cachedContacts.get(i)));
								if (!contacts.get(i).equalContact(cachedContacts.get(i))) {
									sameContacts = false;
									break;
								}
							}
						}
						Log.d("slideResfresh","same: "+sameContacts);
						// The early return needs a non-empty list. An empty cache and an empty
						// response still reach getSlideDetails, so an emptied slide is drawn.
						if(sameContacts && contacts.size() > 0){
							return;
						}
					}
					Log.d("slideResfresh","getSlideDetails");
					getSlideDetails(contacts, callback);
				}
			});

		}

	}

	/**
	 * Applies one changed contact rather than reloading the whole slide. The isAdded parameter
	 * hides the fragment's isAdded() method inside this method, so every isAdded below is the
	 * flag.
	 */
	@Override
	protected void loadItemsOfflineFromParseInBg(final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback,
												ParseObject changedContact, final boolean isAdded){
		final ParseContact pc = (ParseContact)changedContact;
		Log.d("loadItemsOffline","loadItemsOfflineFromParseInBg changedContact: "+pc.getName());
		final ArrayList<EditableHomeSFragment.EditableHomeItem> itemsFromParse = new ArrayList<EditableHomeSFragment.EditableHomeItem>();
		if (getActivity() == null){
			return;
		}

		if(getArguments().getString("parseSlideId") == null){
			Log.d("push", "Slide ID was null empty list was returned");
			callback.onDone(itemsFromParse);
		}else {
			ParseApi.getContactsBySlide(getActivity(),
					getArguments().getString("parseSlideId"),
					new SimpleCallback<List<ParseContact>>() {

						@Override
						public void onDone(List<ParseContact> apiResult2) {
							if (apiResult2 != null) {
                                // When the flag is set, the callback receives a one-item list for
                                // the changed contact.
                                if (isAdded) {
                                    Log.d("imageTest","getSlideDetails 293");
                                    Log.d("imageTest","parseSlideId: "+getArguments().getString("parseSlideId"));
                                    final Item item = new Item();
                                    String title = pc.getName();
                                    if (!TextUtils.isEmpty(title)) {
                                        // The title is cut at the first space. Example: "Ana
                                        // Lopez" becomes "Ana", while " Ana" keeps its leading
                                        // space because indexOf returns 0, which is not greater
                                        // than 0.
                                        if (title.indexOf(" ") > 0) {
                                            title = title.substring(0, title.indexOf(" "));
                                        }
                                    }
                                    item.title = title;
                                    final Bundle b = new Bundle();
                                    b.putString(PARAM_PHOTO_URI, pc.getmPhotoUri());
                                    b.putString(PARAM_ANDROID_ID, pc.getmAndroidId());
                                    b.putString(PARAM_LOOKUP_ID, pc.getLookUpId());
                                    b.putString(PARAM_PARSE_ID, pc.getObjectId());
                                    ParseFile file = pc.getImageFile();
                                    // The image bytes are written into the Bundle when the
                                    // download finishes, which can be after callback.onDone has
                                    // passed the item on. The photo shows only if
                                    // configureViewItem reads the Bundle after that.
                                    if (file != null) file.getDataInBackground(new GetDataCallback() {
                                                                 @Override
                                                                 public void done(byte[] data, ParseException e) {
                                                                     if (e == null) {
                                                                         b.putByteArray(PARAM_PHOTO, data);
                                                                     } else {
                                                                         e.printStackTrace();
                                                                         Log.e("errorcode", "" + e.getCode());
                                                                         Crashlytics.logException(e);
                                                                     }
                                                                 }

                                                             }
                                    );

                                    item.bundle = b;
                                    itemsFromParse.add(item);
                                    callback.onDone(itemsFromParse);
                                    Log.e("push", "got contact: " + title + " from server");
                                }
                                else{
                                    // Otherwise, any entry in itemsFromParse whose "parseId"
                                    // equals the changed contact's id is removed, and the rest are
                                    // passed to the callback.
                                    EditableHomeItem remove = null;
                                    for(EditableHomeItem i: itemsFromParse){
                                        if(i.getExtra().get("parseId").equals(changedContact.getObjectId())){
                                            remove = i;
                                        }
                                    }
                                    if(remove!=null){
                                        itemsFromParse.remove(remove);
                                    }
                                    callback.onDone(itemsFromParse);
                                }

                            }
						}
					});

		}
	}

	/**
	 * Turns server contacts into items in server order, using the full name as the title, unlike
	 * the offline path. It then makes the cache equal to this list, raises the flag at exactly
	 * five, and calls the callback once, even for an empty list.
	 */
	private void getSlideDetails(final List<ParseContact> contacts,final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback){

		Log.d("cachTest","getSlideDetails contacts: "+mSlideParseId);
		final ArrayList<EditableHomeSFragment.EditableHomeItem> itemsFromParse = new ArrayList<EditableHomeSFragment.EditableHomeItem>();
		if (contacts.size() > 0) {
			for (ParseContact pc : contacts) {
				Item item = new Item();
				item.title = pc.getName();
				final Bundle b = new Bundle();
				b.putString(PARAM_PHOTO_URI, pc.getmPhotoUri());
				b.putString(PARAM_ANDROID_ID, pc.getmAndroidId());
				b.putString(PARAM_LOOKUP_ID, pc.getLookUpId());
				b.putString(PARAM_PARSE_ID, pc.getObjectId());
				Log.i("slideRefresh","contact.getmPhotoUri(): "+ pc.getmPhotoUri());
				Log.i("slideRefresh","contact : "+ pc.getName());
				ParseFile file = pc.getImageFile();
				if(file != null) {
					// As in the offline path, the bytes arrive later than the item and are only in
					// the Bundle if the download finished before the view reads it.
					file.getDataInBackground(new GetDataCallback() {
							@Override
							public void done(byte[] data, ParseException e) {
								if (e == null) {
									b.putByteArray(PARAM_PHOTO, data);
								}
								else {
									e.printStackTrace();
									Log.e("errorcode", "" + e.getCode());
									Crashlytics.logException(e);
								}
							}
						}
					);
				}
				item.bundle = b;

				itemsFromParse.add(item);
				Log.e("cacheTest", "got contact: "+item.title+" from server");
			}
		}
		cachedContacts.clear();
		cachedContacts.addAll(contacts);
		
		if(cachedContacts.size() == 5){
			PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("people_alert", true).commit();
		}
		Log.w("callbackTest","people callback called");
		callback.onDone(itemsFromParse);
	}

	/**
	 * Consumes the alert flag. The message is shown once and the flag reset, so it reappears only
	 * after a loader or an add sees five contacts again.
	 */
	public void showUpgradeDialog(){
		if(getActivity()!=null) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			if (sharedPref.getBoolean("people_alert", false)) {
				showMessageIfSlideIsFull(mSlideId, 1);
				sharedPref.edit().putBoolean("people_alert", false).commit();
			}
		}
	}
	
	/**
	 * An unsubscribed user whose slide holds exactly five contacts, with the flag still set, gets
	 * the upgrade message instead of the picker. Example: five contacts and the flag true shows
	 * the message and clears the flag, so the next tap opens the picker.
	 */
	@Override
	protected void onAddClicked() {// add contact.
		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean alert = sharedPref.getBoolean("people_alert", false);
		if(!tinyDB.getBoolean("is_subscribed", false)) {
			if (isLocal()) {
				if (res != null && res.size() == 5 && alert) {
					showUpgradeDialog();
					return;
				}
			} else {
				if (cachedContacts != null && cachedContacts.size() == 5 && alert) {
					showUpgradeDialog();
					return;
				}
			}
		}

		// While a refresh runs, no picker is started, but the service is still stopped below.
		if (isRefreshing()){ //if the slide is currently being refreshed, no data can be added
			//dont want to start activity
		}
        else{
        	// isFirstRun counts as true until it is written. It chooses between "0" with a fixed
        	// name and this slide's own id and name as the picker's extras.
        	boolean isFirstRun = sharedPref.getBoolean("isFirstRun", true);
	        final Intent intent = new Intent(mContext, ContactListActivity.class);
	   		intent.putExtra("pick_mode", true);
			if (isFirstRun) {
				intent.putExtra("local_id", "0");
				intent.putExtra("slide_name", getString(R.string.home_item_applications));
			}else {
				intent.putExtra("local_id", mSlideId);
				intent.putExtra("slide_name", mSlideName);
			}	
			intent.putExtra("slide_type", String.valueOf(1));
			startActivityForResult(intent, PEOPLE_PICK_MODE);
        }
		//Stop the app listener service.
		Utils.stopWiserService(getActivity());
	}

	/**
	 * Returns mSlideId, which matches mSlideParseId after initSlide but follows the picker's
	 * "local_id" once a contact has been added.
	 */
	@Override
	public String getParseId() {
		Log.d("push", "id: " + mSlideId);
		return mSlideId;
	}

	/**
	 * No extra work is needed after the base class finishes loading.
	 */
	@Override
	protected void listItemsLoaded() {

	}

	/**
	 * With the edit toggle checked a tap deletes the item; otherwise it opens the contact's detail
	 * screen. isDeleting drops taps while a deletion is in progress.
	 */
	@Override
	protected void onItemsClicked(final Bundle data) {		
		PreferenceManager.getDefaultSharedPreferences(mContext);
		//DELETE MODE
		if(mEditToggleButton.isChecked()) {
			if (!isDeleting) {			
				isDeleting = true;
				
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    			sharedPreferences.edit().putBoolean("localChangesMade", true).commit();
    			Log.d("showPopTest","changes made 398? "+PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("localChangesMade",false));

				// A local deletion is synchronous, so the flag is cleared at once. A server
				// deletion clears it only in the callback.
				if (isLocal()) {
					PeopleSlidesDataBase
							.deleteItem(
									data.getString(PARAM_LOOKUP_ID),
									mContext);

					isDeleting = false;
					reloadItemsFromDb();
				} else {
					// Removal is by lookup key. The local row is deleted and the slide refreshed
					// whatever result comes back.
					ParseApi.removeContactFromSlide(
							data.getString(PARAM_LOOKUP_ID), mSlideParseId,
							new SimpleCallback<String>() {
								@Override
								public void onDone(String result) {

									PeopleSlidesDataBase
											.deleteItem(
													data.getString(PARAM_LOOKUP_ID),
													mContext);

									isDeleting = false;
									//notify companions with a pending invitation that the slide changed.
									ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
										@Override
										public void onDone(ArrayList<Invitation> apiResult) {
											if (apiResult != null) {
												if (apiResult.size() > 0) {
													for (final Invitation invitationObject : apiResult) {
														if (invitationObject.getStatus() == 0){
															JSONObject data = ParseApi.createUpdateRequestObject(
																	mSlideId,
																	1,
																	"",
																	getString(R.string.wiser_updated),
																	true);
															ParseApi.push(invitationObject.getCompanionID(),
																	null, data,
																	new SimpleCallback<String>() {
																		@Override
																		public void onDone(
																				String apiResult) {
																			Log.d(TAG,"push sent: "
																					+ apiResult+", to: "+invitationObject.getCompanionID());
																		}
																	});
														}
													}
												}
											}
										}
									});

									refreshSlide();
								}
							});
				}

			}
			
		} else {
			
			final Intent intent = new Intent(mContext, SingleContactActivity.class);
			intent.putExtra("lookup_key", data.getString(PARAM_LOOKUP_ID));
			intent.putExtra("android_id", data.getString(PARAM_ANDROID_ID));
			intent.putExtra("parseId", data.getString(PARAM_PARSE_ID));
			intent.putExtra("homeScreenIcon", false);
			// The detail screen starts as the root of a new task, because CLEAR_TASK removes the
			// activities already in that task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// An IllegalStateException from startActivity is logged instead of ending the app.
			try {
				startActivity(intent);
			}catch(IllegalStateException e){
				Crashlytics.logException(e);
			}
		}
		//Stop the app listener service.
		Utils.stopWiserService(getActivity());
	}

	/**
	 * Sets the photo for one grid view from the Bundle in its tag. A detached fragment does
	 * nothing. Any exception is logged, and the view keeps whatever image it had.
	 */
	@Override
	protected void configureViewItem(RoundedImageWithText roundedImageWithText) {
		if (isDetached()) {
			return;
		}
		if (isLocal()) {
			try {
				Bundle b = (Bundle) roundedImageWithText.getTag();
				String photoUri = b.getString(PARAM_PHOTO_URI);
				// Local items show the contact's photo URI, or the default avatar when it is
				// empty.
				if (!TextUtils.isEmpty(photoUri)) {
					Utils.setImageURI(Uri.parse(photoUri),
							roundedImageWithText.getImage());
				} else {
					Utils.setImageURI(R.drawable.avatar_male2,
							roundedImageWithText.getImage());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		} else {
			try {
				final Bundle b = (Bundle) roundedImageWithText.getTag();
				final String photoUri = b.getString(PARAM_PHOTO_URI);
				Log.d("hasUri","photoUri: "+photoUri);
				// When a server item has a photo URI, its server record is fetched. With no image
				// file yet, one is made from the URI and saved; with one, its URL replaces the
				// photo while an activity is still present.
				if(photoUri != null){
					//Photo was added manually, add photoUri to the model.
					try{
						ParseApi.getContact(b.getString(PARAM_PARSE_ID), new SimpleCallback<ParseContact>() {

							@Override
							public void onDone(ParseContact contact) {
								if(getActivity()!=null){
									if(contact.getImageFile() == null){
										contact.setImageFile(contact.getObjectId(), photoUri,getActivity().getContentResolver());
										contact.mySaveInBackground(new SaveCallback() {
											
											@Override
											public void done(ParseException e) {
												if(e == null){
													Log.d("imageTest","Success");
												}else{
													Log.d("imageTest",e.getMessage());
												}
											}
										});
									}else if(getActivity()!=null){
										if(contact.getImageFile().getUrl() != null) {
											Utils.setImageURI(Uri.parse(contact.getImageFile().getUrl()), roundedImageWithText.getImage());
										}
									}
								}
							}
						});
					}catch (OutOfMemoryError e){
						
					}
				}
				// The avatar is drawn first and then immediately replaced by the local Uri, or
				// without one by the downloaded photo. The server image above may replace it again
				// later.
				Utils.setImageURI(R.drawable.avatar_male2, roundedImageWithText.getImage());
				BitmapCache cache = BitmapCache.getInstance();
				Uri uri = photoUri != null ? Uri.parse(photoUri) : null;
				if(uri!=null){
					Utils.setImageURI(uri, roundedImageWithText.getImage());
				}
				else{
					// The stored bytes are used only when there is no photo URI. They are decoded
					// through BitmapCache, and the listener places the bitmap on the view.
					byte[] byteArray = b.getByteArray(PARAM_PHOTO);
					if (byteArray != null) {
						cache.loadByteArrayToBitmapAndSaveInCache(
								new BitmapCache.BitmapWorkerListener() {

									@Override
									public void onJobDone(ImageView view,
											Bitmap bmp) {
										view.setImageBitmap(bmp);

									}
								}, roundedImageWithText.getImage(), b.getString(PARAM_PHOTO_URI),
								byteArray);
					} else {
						Utils.setImageURI(R.drawable.avatar_male2, roundedImageWithText.getImage());
					}
				}
			} catch (Exception e) {
				Log.d("Caught Exception: ",e.getMessage());
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}

	/**
	 * Opens the URI through the content resolver and decodes it at full size. It returns null when
	 * the stream cannot be opened, and BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap getContactBitmapFromURI(Context context, Uri uri) {
		InputStream input = null;
		try {
			input = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		if (input == null)
			return null;
		else
			return BitmapFactory.decodeStream(input);
	}

	/**
	 * Reads the slide's name, number and id from the arguments. It uses mTitle and mSubTitle, so
	 * onCreateView calls it after super.onCreateView.
	 */
	private void initSlide() {
		mSlideName = (String) getArguments().get("slide_name");
		if(mSlideName == null){
			mSlideName = getString(R.string.favorite_people);
		}
		// The header always shows the favorite people string. mSlideName only feeds the picker's
		// extras.
		mTitle.setText(R.string.favorite_people);
		mSlideNo = (String) getArguments().get("slide_no");
		mSubTitle.setText(mSlideNo);
		setHeaderBackground(R.color.people_slide_title_color);
		mSlideId = getArguments().getString("parseSlideId");
		mSlideType = String.valueOf(1);		
	}

	/**
	 * Returns an empty string once detached, because getResources() throws when no activity is
	 * attached.
	 */
	@Override
	protected String getToolTipText() {
		if(isDetached()){
			return "";
		}
		return getResources()
				.getString(
						R.string.tool_tip_people_slide);
	}

	/**
	 * This slide takes no action on an SOS call.
	 */
	@Override
	protected void onSOSCalling() {
		
	}

}
