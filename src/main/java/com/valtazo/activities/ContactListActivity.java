/*
 * Shows the device's contacts in a list with letter header rows. It also has an animated search
 * mode that filters the list and bolds the typed term, and a pick mode that returns the tapped
 * contact to the caller. onCreate, onNewIntent, onResume and every edit of the search input call
 * loadContacts. That runs contactsLoader, which queries AndroidContactLoader off the UI thread and
 * passes the rows to ContactListAdapter.populateList. populateList either inserts header rows or
 * shows or hides the list for search results, then refreshes the list. The loader, the adapter and
 * the animations all read the shared mSearchMode, mSearchTerm and mPickMode fields, and
 * toggleSearchMode changes mSearchMode before it animates.
 */
package com.valtazo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtazo.datamodel.Contact;
import com.valtazo.datamodel.ContactListData;
import com.valtazo.home.R;
import com.valtazo.people.CurrentContact;
import com.valtazo.people.utilities.AndroidContactLoader;
import com.valtazo.people.utilities.ContactPhotoLoader;
import com.valtazo.views.CustomEditText;
import com.valtazo.views.CustomTextView;
import com.valtazo.views.RoundedImageView;

import java.util.ArrayList;

/**
 * The activity is its own listener for list taps, button clicks, search text edits and list
 * scrolling, so every callback works on the fields below directly.
 */
public class ContactListActivity extends AppBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener, 
TextWatcher, AbsListView.OnScrollListener{

	private ListView mList;
	private ContactListAdapter mAdapter;
	
	private CustomTextView mNewContactBtn;
	
	private CustomTextView mSearchContactBtn;
	private CustomEditText mSearchTermInput;
	
	/**
	 * When true, the loader runs a search query and the adapter adds no letter headers and bolds
	 * the typed term. The list stays hidden until results arrive. Only toggleSearchMode changes
	 * it.
	 */
	private boolean mSearchMode = false;
	
	private LinearLayout mInputSearchLayout;
	private CustomTextView mCloseSearchModeBtn;
	
	private LinearLayout mSearchTipLayout;
	private RelativeLayout mPickModeTip;
	
	/**
	 * Latest text of the search input, or null after search mode closes. The background loader
	 * reads it, and the adapter trims and lowercases this field in place while drawing rows.
	 */
	private String mSearchTerm;

	private FrameLayout mSearchBackgroundLayout;
	
	/**
	 * X position of the search button, saved when search opens so that closing can slide the
	 * button back to it.
	 */
	private float mBtnPlace;
	
	/**
	 * Read from the EXTRA_PICK_MODE intent extra in initFields. In pick mode a tap returns the
	 * contact instead of opening it, and the loader uses the picking query.
	 */
	private boolean mPickMode;
	private static final String TAG = "ContactListActivity";
	
	private View mButtonsHeader;
	
	/**
	 * Keys of the result intent built in pick mode, under which the caller finds the picked
	 * contact's id and lookup key.
	 */
	public static final String EXTRA_ANDROID_ID = "android_id";
	
	
	public static final String EXTRA_LOOKUP_KEY = "lookup";
	
	/****************
	 * UI facade
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		initFields();
		// The load must come after initFields, because onPostExecute hands its rows to the
		// mAdapter created there.
		loadContacts();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in initFields read the new intent's pick-mode extra instead of
		// the extra that first started the activity.
		setIntent(intent);
		// Binds the views again and installs a fresh, empty adapter, which the following load then
		// fills.
		initFields();
		loadContacts();
	}
	
	private void initFields(){
		mList = (ListView) findViewById(R.id.contact_list);
		mAdapter = new ContactListAdapter();
		mList.setAdapter(mAdapter);
		
		mButtonsHeader = findViewById(R.id.buttons_header);
		mSearchContactBtn = (CustomTextView) findViewById(R.id.btn_search_contact);
		mSearchTermInput = (CustomEditText) findViewById(R.id.input_search_contact);
		mInputSearchLayout = (LinearLayout) findViewById(R.id.input_search_layout);
		
		mCloseSearchModeBtn = (CustomTextView) findViewById(R.id.btn_search_close);
		mSearchTipLayout = (LinearLayout) findViewById(R.id.search_tip_layout);
		mSearchBackgroundLayout = (FrameLayout) findViewById(R.id.search_background_layout);

		mPickModeTip = (RelativeLayout) findViewById(R.id.contact_list_tip_layout);
		
		mSearchTermInput.addTextChangedListener(this);
		
		mNewContactBtn = (CustomTextView) mButtonsHeader.findViewById(R.id.header_btn_right);
		mNewContactBtn.setText(R.string.header_button_new_contact);
		mNewContactBtn.setOnClickListener(this);
		mSearchContactBtn.setOnClickListener(this);
		
		mCloseSearchModeBtn.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(this);
		
		// check if we need to run in pick mode
		mPickMode = getIntent().getBooleanExtra(EXTRA_PICK_MODE, false);
		// This branch only switches the pick-mode views on; when the extra is false, their
		// visibility is left as it was.
		if(mPickMode == true){
			mPickModeTip.setVisibility(View.VISIBLE);
			mNewContactBtn.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the activity comes to the foreground; on first launch this runs just
		// after the load started in onCreate, so two tasks run.
		loadContacts();
	}
	
	@Override
	protected void onPause() {
		// Clears the photo cache kept by ContactPhotoLoader when the activity leaves the
		// foreground; rows drawn later load their photos through the loader again.
		ContactPhotoLoader.clearPhotoCache();
		super.onPause();
	}
	
	/**
	 * Each call starts a new task. Tasks are queued one after another, so they finish in the
	 * order they started and the latest one fills the list.
	 */
	private void loadContacts(){
		// start the worker
		new contactsLoader().execute(new Void[]{null});
	}
	
	
	
	
	/*****************
	 * Adapter related
	 */
	public static final String EXTRA_PICK_MODE = "pick_mode";
	/**
	 * Keeps one flat row list in which a null entry is a letter header and any other entry is a
	 * contact; mIndexes maps header positions to the letter shown. populateList replaces both
	 * together.
	 */
	private class ContactListAdapter extends BaseAdapter{

		private static final int TYPE_HEADER = 0;
		private static final int TYPE_CONTACT = 1;
		private static final int TYPES_COUNT = 2;
		
		private ContactPhotoLoader mContactPhotoLoader;
		private ArrayList<ContactListData> mContacts;
		private SparseArray<String> mIndexes;
		private StyleSpan mBoldSPan;
		
		private Bitmap mDefaultAvatar;
		
		public ContactListAdapter(){
			mStartIndex = 0;
			mEndIndex = 0;
			// The photo loader gets default_avatar, while rows whose contact has no photo id are
			// given mDefaultAvatar, which is decoded once here and shared by all rows.
			mContactPhotoLoader = new ContactPhotoLoader(ContactListActivity.this, R.drawable.default_avatar);
			mContacts = new ArrayList<ContactListData>();
			mIndexes = new SparseArray<String>();
			mBoldSPan = new StyleSpan(Typeface.BOLD);

			// fetch bitmap
			mDefaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male2);
		}
		
		/**
		 * Public facade
		 * Entry point for populating the contact list
		 */
		@SuppressLint("DefaultLocale")
		public void populateList(final ArrayList<ContactListData> contacts){
			// New collections are filled first and then assigned to the fields, so the adapter
			// switches from the old rows to the new ones in one step.
			SparseArray<String> indexes = new SparseArray<String>();
			ArrayList<ContactListData> allContacts = new ArrayList<ContactListData>();
			if(mSearchMode == false){
				String lastChar = "";
				int idx = 0;
				for(ContactListData currentContact : contacts){
					String displayName = currentContact.getDisplayName();
					// In this mode a contact with an empty or null display name gets no row at
					// all.
					if(!TextUtils.isEmpty(displayName)){
						String currentChar = displayName.substring(0, 1);
						// A header goes in whenever the first character differs, ignoring case,
						// from the previous contact's. For "Anna", "adam", "Bob" the rows are 0
						// header A, 1 Anna, 2 adam, 3 header B, 4 Bob. A letter gets a single
						// header only if its contacts come as one run.
						if(currentChar.equalsIgnoreCase(lastChar) == false){
							indexes.put(idx, currentChar.toUpperCase());
							allContacts.add(null); // a null entry marks a header row
							idx++;
							lastChar = currentChar;
						}
						allContacts.add(currentContact);
						// idx counts headers and contacts alike, so it always equals the position
						// of the next row, which is the key used in mIndexes.
						idx++;
					}
				}
				mIndexes = indexes;
				mContacts = allContacts;
			} else{
				// Search results are used as given, with no header rows; clearing mIndexes makes
				// getItem return contacts for every position.
				mContacts = contacts;
				mIndexes.clear();
				// Whether the list is shown depends only on whether any result came back. An empty
				// search term yields no rows, because the loader then drops every contact, so the
				// list fades out.
				if(mContacts.size() > 0){
					if(mList.getVisibility() != View.VISIBLE){
						// not visible, make it visible with some animation
						mList.setVisibility(View.VISIBLE);
						ObjectAnimator listAlphaAnimation = ObjectAnimator.ofFloat(mList, View.ALPHA, new float[]{0.0f, 1.0f});
						listAlphaAnimation.setDuration(350);
						listAlphaAnimation.start();
					}
					// The search tip is hidden once results exist; this method never shows it
					// again when a later search returns nothing.
					mSearchTipLayout.setVisibility(View.GONE);
				} else{
					// no contacts for this search
					// make a cute animation and make it disappear
					if(mList.getVisibility() != View.GONE){
						mList.setVisibility(View.GONE);
						ObjectAnimator listAlphaAnimation = ObjectAnimator.ofFloat(mList, View.ALPHA, new float[]{1.0f, 0.0f});
						listAlphaAnimation.start();
						listAlphaAnimation.setDuration(350);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Header positions return their letter String and all others their contact, which lets
			// onItemClick ignore headers by type.
			return mIndexes.get(position) != null ? mIndexes.get(position) : mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Declaring two view types makes ListView pass getView only recycled views of the same
			// type, so a convertView can be reused without checking which layout it came from.
			return TYPES_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			return (mContacts.get(position) == null) ? TYPE_HEADER : TYPE_CONTACT;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Header rows cannot be clicked or selected.
			return getItemViewType(position) != TYPE_HEADER;
		}

		/**
		 * Bounds of the bold range, reused by every getView call and meaningful only within the
		 * call that set them.
		 */
		private int mStartIndex;
		private int mEndIndex;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			
			// get the view type first
			int type = getItemViewType(position);
			if(convertView == null){
				LayoutInflater inflater = LayoutInflater.from(ContactListActivity.this);
				switch(type){
				case TYPE_CONTACT:
					// With a null parent, the layout_ attributes on the root of the row layout are
					// not applied.
					v = inflater.inflate(R.layout.contact_list_contact_row, null);
					break;
				case TYPE_HEADER:
					v = inflater.inflate(R.layout.contact_list_header_row, null);
					break;
				}
			} else{
				v = convertView;
			}
			
			switch(type){
			case TYPE_HEADER:
				((TextView)v.findViewById(R.id.contact_list_header_text)).setText(mIndexes.get(position));
				break;
			case TYPE_CONTACT:
				ContactListData contact = mContacts.get(position);
				TextView name = (TextView) v.findViewById(R.id.contact_row_name);
				RoundedImageView avatar = (RoundedImageView) v.findViewById(R.id.contact_row_avatar);
				String str = contact.getDisplayName(); 
				SpannableStringBuilder ssb = new SpannableStringBuilder(str);
				// In search mode the term is bolded where it starts a word. If no word starts with
				// it, the first place it occurs anywhere in the name is bolded instead.
				if(mSearchMode == true){
					// bold for searching
					// get start and end index
					int length = 0;
					boolean match = false;
					if(mSearchTerm == null){
						mSearchTerm = "";
					}
					// split by spaces and search inside each part
					mSearchTerm = mSearchTerm.trim();
					mSearchTerm = mSearchTerm.toLowerCase();
					// Positions are rebuilt by adding the part lengths plus one space for each
					// earlier part, so the range lines up with the name when words are separated
					// by single spaces.
					String[] spiltStr = str.toLowerCase().split(" ");
					for(int i=0; i < spiltStr.length; i++){
						mStartIndex = spiltStr[i].indexOf(mSearchTerm);
						if(mStartIndex == 0){
							if(i > 0){
								// found in one of the later parts: add lengths of preceding parts and spaces
								mStartIndex = length + i;
							} else{
								// found in first part ...
								mStartIndex = 0;
							}
							match = true;
							break;
						} else if(mStartIndex == -1){
							// A part that contains the term after its first character leaves that
							// index and the loop goes on; the fallback below overwrites it when no
							// part starts with the term.
							mStartIndex = 0;
						}
						length += spiltStr[i].length();
					}
					
					// if there is no match found yet, perform a normal search targeting the whole string
					if(!match){
						// Fallback on the whole name: for "Mary" and term "ar" no part starts with
						// it, so indexOf gives 1 and "ar" is bolded.
						mStartIndex = str.toLowerCase().indexOf(mSearchTerm);
						if(mStartIndex != -1){
							match = true;
						}
					}
					
					mEndIndex = mStartIndex + mSearchTerm.length(); 
					// The span is only set for a real match whose end fits inside the name.
					if(mEndIndex <= str.length()){
						if(match){
							ssb.setSpan(mBoldSPan, mStartIndex, mEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} 
				} else{
					// bold for name display
					if(str.indexOf(" ") > -1){
						ssb.setSpan(mBoldSPan, 0, str.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else{
						ssb.setSpan(mBoldSPan, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				// update the name
				name.setText(ssb);
				// try to get an avatar ...
				if(contact.getPhotoID() != null){
					mContactPhotoLoader.loadPhoto(avatar, Long.valueOf(contact.getPhotoID()));
				} else{
					// Avatar not set
					avatar.setImageBitmap(mDefaultAvatar);
				}
				break;
			}
			
			return v;
		}
	}
	
	
	/***************
	 * Background work related
	 */
	private class contactsLoader extends AsyncTask<Void, Void, ArrayList<ContactListData>>{

		/**
		 * Picks the query by mode, turns each cursor row into a ContactListData, and in search
		 * mode puts names that start with the term first. It reads mPickMode, mSearchMode and
		 * mSearchTerm as they are when the task runs.
		 */
		@Override
		protected ArrayList<ContactListData> doInBackground(Void... params) {
			ArrayList<ContactListData> allContacts = new ArrayList<ContactListData>();
			Cursor c;
			
			// check pick mode
			if(mPickMode == true){
				c = AndroidContactLoader.getAllContactsForPickingMode(ContactListActivity.this, mSearchTerm);
			} else{
				if(mSearchMode == true){
					// if searching for particular contacts
					c = AndroidContactLoader.queryContact(ContactListActivity.this, mSearchTerm);
				} else{
					c = AndroidContactLoader.getAllContacts(ContactListActivity.this);
				}	
			}
			// For term "an", "Anna" goes into the first group and "Joanne" into the second. Each
			// group keeps cursor order, and the first group comes before the second in the merged
			// list.
			if(mSearchMode == true){
				/**
				 * Search is enabled
				 * Make a quick sort when searching
				 * Separate contacts that start with that character from others ...
				 */
				ArrayList<ContactListData> firstNameContacts = new ArrayList<ContactListData>();
				ArrayList<ContactListData> lastNameContacts = new ArrayList<ContactListData>();
				while(c.moveToNext()){
					ContactListData current = new ContactListData();
					current.fromCursor(c);
					if(!TextUtils.isEmpty(current.getDisplayName())){
						// With an empty or null term nothing is added, so the search result is an
						// empty list.
						if(!TextUtils.isEmpty(mSearchTerm)){
							if(current.getDisplayName().toLowerCase().startsWith(mSearchTerm.toLowerCase())){
								firstNameContacts.add(current);
							} else{
								lastNameContacts.add(current);
							}
						}
					}
				}
				// merge lists
				firstNameContacts.addAll(lastNameContacts);
				allContacts = firstNameContacts;
			} else{
				// Outside search every row is kept, including those with empty names; populateList
				// leaves those out later when it adds the headers.
				while(c.moveToNext()){
					ContactListData current = new ContactListData();
					current.fromCursor(c);
					allContacts.add(current);
				}
			}
			// The cursor is closed only after all rows have been read into objects, so the
			// returned list no longer depends on it.
			c.close();
			
			return allContacts;
		}
		
		@Override
		protected void onPostExecute(ArrayList<ContactListData> result) {
			// onPostExecute runs on the UI thread, so the adapter and views can be changed here.
			mAdapter.populateList(result);
		}
	}
	
	/**************
	 * Utility
	 */

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition returns the adapter's getItem value, a String for header rows, so the
		// instanceof check skips headers.
		Object item = mList.getItemAtPosition(position);
		if(item instanceof ContactListData){
			ContactListData contact = (ContactListData) item;
			if(mPickMode == false){
				// start single contact view
				Intent i = new Intent(this, SingleContactActivity.class);
				// These extras use string literals; the pick-mode result below uses the EXTRA_
				// constants.
				i.putExtra("lookup_key", contact.getLookupKey());
				i.putExtra("android_id", contact.getAndroidID());
				startActivity(i);
			} else{
				// send back results
				Intent i = new Intent();
				i.putExtra(EXTRA_LOOKUP_KEY, contact.getLookupKey());
				i.putExtra(EXTRA_ANDROID_ID, contact.getAndroidID());
				// The caller gets RESULT_OK with the contact's keys, and finish returns control to
				// it.
				setResult(Activity.RESULT_OK, i);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.header_btn_right:
			// new contact button
			CurrentContact.getInstance().setContact(new Contact());
			Intent newContactIntent = new Intent(this, ContactDetailsActivity.class);
			newContactIntent.putExtra("new_contact", true);
			newContactIntent.putExtra("detail_state", 3);
			startActivity(newContactIntent);
			break;
		case R.id.btn_search_contact:
			toggleSearchMode(true);
			break;
		case R.id.btn_search_close:
			toggleSearchMode(false);
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.CYAN);
			break;
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.WHITE);
			break;
		}
		// Returning false leaves the touch event to the view's own handling after the colour
		// change.
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit stores the text and starts a new load, so results follow the typing one
		// keystroke at a time.
		mSearchTerm = s.toString();
		loadContacts();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	private void showHideKeyboard(boolean showKeyboard, CustomEditText editText){
		// Showing asks for the keyboard for the given input. Hiding uses that input's window token
		// with no flags.
		if(showKeyboard){
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);	
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Nothing to do here ...
	}

	private void showHideKeyboard(IBinder binder){
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try{
			// getCurrentFocus can return null when nothing has focus; the exception that follows
			// is caught and printed, so scrolling carries on.
			showHideKeyboard(getCurrentFocus().getWindowToken());
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void toggleSearchMode(boolean inSearchMode){
		// The mode is set before the animations so that any reload started while they run already
		// uses the new mode.
		mSearchMode = inSearchMode;
		// Opening saves the search button's x in mBtnPlace before the button slides, because
		// closing slides it back there.
		if(mSearchMode == true){
			// show search mode
			mBtnPlace = mSearchContactBtn.getX();
			
			// hide buttons header animation
			ObjectAnimator headerUpAnimation = ObjectAnimator.ofFloat(mButtonsHeader, View.Y, new float[]{
					mButtonsHeader.getY(),
					mButtonsHeader.getY() - mButtonsHeader.getHeight()
			});
			headerUpAnimation.setDuration(250);
			
			// lay out background search layout
			ObjectAnimator searchUpAnimation = ObjectAnimator.ofFloat(mSearchBackgroundLayout, View.Y, new float[]{
					mSearchBackgroundLayout.getY(),
					0
			});
			searchUpAnimation.setDuration(250);
			
			// hide list animation
			ObjectAnimator listAlphaAnimation = ObjectAnimator.ofFloat(mList, View.ALPHA, new float[]{1.0f, 0.0f});
			listAlphaAnimation.setDuration(350);
			
			// search button animation
			ObjectAnimator searchBtnXanimation = ObjectAnimator.ofFloat(mSearchContactBtn, View.X, new float[]{
					mSearchContactBtn.getX(),
					mInputSearchLayout.getX()
			});
			searchBtnXanimation.setDuration(250);
			
			// hide the search button
			ObjectAnimator searchBtnAlphaAnimation = ObjectAnimator.ofFloat(mSearchContactBtn, View.ALPHA, new float[]{
					1.0f, 
					0.0f
			});
			searchBtnAlphaAnimation.setDuration(250);
			
			// search term input animation
			ObjectAnimator inputAlphaAnimation = ObjectAnimator.ofFloat(mSearchTermInput, View.ALPHA, new float[]{0.0f, 1.0f});
			inputAlphaAnimation.setDuration(250);
			
			// search close button
			ObjectAnimator closeBtnAlphaAnimation = ObjectAnimator.ofFloat(mCloseSearchModeBtn, View.ALPHA, new float[]{0.0f, 1.0f});
			closeBtnAlphaAnimation.setDuration(250);
			
			// make the animations happen together
			AnimatorSet set = new AnimatorSet();
			
			// The header, background, list and button slide all start together. The fades listed
			// in before() start once the header animation ends.
			set.play(headerUpAnimation)
				.with(searchUpAnimation)
				.with(listAlphaAnimation)
				.with(searchBtnXanimation)
				.before(searchBtnAlphaAnimation)
				.before(inputAlphaAnimation)
				.before(closeBtnAlphaAnimation)
			;
			
			set.setInterpolator(new DecelerateInterpolator());
			
			// add listener
			set.addListener(new AnimatorListenerAdapter() {
				
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					mInputSearchLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mSearchTermInput.requestFocus();
					// The list stays gone until populateList fades it back in for a search that
					// has results.
					mList.setVisibility(View.GONE);
					showHideKeyboard(inSearchMode, mSearchTermInput);
					
					mSearchTipLayout.setVisibility(View.VISIBLE);
					if(mPickMode == true){
						// hide pick mode tip while searching
						mPickModeTip.setVisibility(View.GONE);
					}
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mList.getLayoutParams();
					// A negative top margin equal to the header height moves the list up into the
					// space the header left. The cast requires the list's parent to be a
					// LinearLayout.
					params.setMargins(0, -mButtonsHeader.getHeight(), 0, 0);	
					mList.setLayoutParams(params);
				}
			});
			set.start();
		} else{
			// reset search term
			mSearchTerm = null;
			
			// hide text input
			ObjectAnimator inputAlphaAnimation = ObjectAnimator.ofFloat(mSearchTermInput, View.ALPHA, new float[]{1.0f, 0.0f});
			// Closing fades out the input and close button and fades in the search button and
			// list. After the input fade, the button, search background and header move back.
			inputAlphaAnimation.setDuration(250);
			
			// show the search button
			ObjectAnimator searchBtnAlphaAnimation = ObjectAnimator.ofFloat(mSearchContactBtn, View.ALPHA, new float[]{
					0.0f, 
					1.0f
			});
			searchBtnAlphaAnimation.setDuration(300);

			// hide close button animation
			ObjectAnimator closeBtnAlphaAnimation = ObjectAnimator.ofFloat(mCloseSearchModeBtn, View.ALPHA, new float[]{1.0f, 0.0f});
			closeBtnAlphaAnimation.setDuration(300);
			
			// show list animation
			ObjectAnimator listAlphaAnimation = ObjectAnimator.ofFloat(mList, View.ALPHA, new float[]{0.0f, 1.0f});
			listAlphaAnimation.setDuration(350);
			
			// search button animation
			ObjectAnimator searchBtnXanimation = ObjectAnimator.ofFloat(mSearchContactBtn, View.X, new float[]{
					mSearchContactBtn.getX(),
					mBtnPlace
			});
			searchBtnXanimation.setDuration(250);
			
			// hide background search layout
			ObjectAnimator searchDownAnimation = ObjectAnimator.ofFloat(mSearchBackgroundLayout, View.Y, new float[]{
					mSearchContactBtn.getY(),
					mButtonsHeader.getHeight()
			});
			// The search background starts from the search button's current y and ends at the
			// header height, while the header itself returns to y 0.
			searchDownAnimation.setDuration(350);
			
			// show buttons header
			ObjectAnimator headerDownAnimation = ObjectAnimator.ofFloat(mButtonsHeader, View.Y, new float[]{
					mButtonsHeader.getY(),
					0
			});
			headerDownAnimation.setDuration(200);

			// make the animations happen together
			AnimatorSet set = new AnimatorSet();
			set.play(inputAlphaAnimation)
				.with(searchBtnAlphaAnimation)
				.with(closeBtnAlphaAnimation)
				.with(listAlphaAnimation)
				.before(searchBtnXanimation)
				.before(searchDownAnimation)
				.before(headerDownAnimation)
			;
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// Clearing the input goes through the registered watcher. Because mSearchMode
					// is already false, that reload brings back the full list, and mSearchTerm
					// ends up as the empty text instead of null.
					mSearchTermInput.setText("");
					mInputSearchLayout.setVisibility(View.GONE);
					mSearchTipLayout.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mList.getLayoutParams();
					params.setMargins(0, 0, 0, 0);	
					// Removing the negative margin puts the list back below the restored header.
					mList.setLayoutParams(params);
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mList.setVisibility(View.VISIBLE);
					// inSearchMode is false here, so this call hides the keyboard.
					showHideKeyboard(inSearchMode, mSearchTermInput);
					
					if(mPickMode == true){
						// restore pick mode tip
						mPickModeTip.setVisibility(View.VISIBLE);
					}
				}
			});
			
			set.setInterpolator(new DecelerateInterpolator());
			set.start();
		}
	}
}
