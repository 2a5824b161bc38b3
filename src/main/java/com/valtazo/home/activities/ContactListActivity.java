/*
 * Shows the device's contacts in a RecyclerView and lets the user search them, pick one for a
 * slide, or start a new contact. Each load runs a contactsLoader task that picks a cursor from the
 * static mode flags and the current search term, copies its rows into ContactListData objects off
 * the main thread, then hands them to the adapter and closes the cursor. Typing in the search box
 * stores the term and starts a new load. toggleSearchMode flips mSearchMode and runs two-phase
 * animations that swap the button header for the search input and back.
 */
package com.valtazo.home.activities;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;
import com.valtazo.home.adapters.ContactListAdapter;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.datamodel.ContactListData;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.AndroidContactLoader;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.views.CustomEditText;
import com.valtazo.home.views.CustomTextView;

import java.util.ArrayList;

public class ContactListActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {
	private static final String TAG = "ContactListActivity";
	/**
	 * Boolean extra read in initFields; when true, the local_id, slide_type and slide_name extras
	 * are also read into the static slide fields.
	 */
	public static final String EXTRA_PICK_MODE = "pick_mode";
	public static final String EXTRA_ANDROID_ID = "android_id";
	public static final String EXTRA_LOOKUP_KEY = "lookup";
	private CustomTextView mBackButton;
	private CustomTextView mSearchContactBtn;
	private CustomTextView mCloseSearchModeBtn;
	private CustomTextView mNewContactBtn;
	private RecyclerView mRecyclerView;
	private ContactListAdapter mAdapter;

	/**
	 * Static flags read by the loader task on its background thread. mSearchMode is set only by
	 * toggleSearchMode and reset in onDestroy; mPickMode is read from the intent on each
	 * initFields.
	 */
	public static boolean mSearchMode = false;
	public static boolean mPickMode = false;

	private CustomEditText mSearchTermInput;
	private LinearLayout mSearchTipLayout;
	/**
	 * Last text typed into the search box. It is set to null when search closes, and is read by
	 * each load and given to a new adapter.
	 */
	private String mSearchTerm;

	private LinearLayout mInputSearchLayout;
	private FrameLayout mSearchBackgroundLayout;
	/**
	 * X position of the search button before it slides over to the input, so closing search can
	 * move it back.
	 */
	private float mBtnPlace;
	private RelativeLayout mPickModeTip;

	/**
	 * Written only when the screen opens in pick mode, so otherwise they keep whatever an earlier
	 * pick-mode launch stored.
	 */
	public static String slideId;
	public static String slideType;
	public static String slideName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		sendScreenAnalytics(getClass().getSimpleName());
		// initFields must come before loadContacts, because the task's onPostExecute hands its
		// rows to mAdapter.
		initFields();
		loadContacts();
		sendEventAnalytics(ContactListActivity.class.getSimpleName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//The back key closes the activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// After finish the key still goes to the superclass, and its result is returned.
			finish();
		}
		return super.onKeyDown(keyCode, event);    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static flag outlives this instance, so it is cleared to keep the next instance's
		// first load out of search mode.
		mSearchMode = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent in initFields see the new extras. initFields then builds a new
		// adapter and sets the listeners again.
		setIntent(intent);
		initFields();
		loadContacts();
	}

	private void initFields() {
		mRecyclerView = findViewById(R.id.contact_list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter receives the search term as it stands now; later typing only starts loads
		// and does not rebuild the adapter.
		mAdapter = new ContactListAdapter(this, this, mRecyclerView, mSearchTerm);
		mRecyclerView.setAdapter(mAdapter);
		mButtonsHeader = findViewById(R.id.buttons_header);
		mBackButton = findViewById(R.id.header_btn_left);
		mSearchContactBtn = findViewById(R.id.btn_search_contact);
		mSearchTermInput = findViewById(R.id.input_search_contact);
		mInputSearchLayout = findViewById(R.id.input_search_layout);
		mCloseSearchModeBtn = findViewById(R.id.btn_search_close);
		mSearchTipLayout = findViewById(R.id.search_tip_layout);
		mSearchBackgroundLayout = findViewById(R.id.search_background_layout);
		mPickModeTip = findViewById(R.id.contact_list_tip_layout);

		mSearchTermInput.addTextChangedListener(this);
		// The right header button is looked up inside the header view and labelled as the
		// new-contact button.
		mNewContactBtn = (CustomTextView) mButtonsHeader.findViewById(R.id.header_btn_right);
		mNewContactBtn.setText(R.string.header_button_new_contact);
		mNewContactBtn.setOnClickListener(this);

		mBackButton.setOnClickListener(this);
		mSearchContactBtn.setOnClickListener(this);
		mCloseSearchModeBtn.setOnClickListener(this);
		Intent intent = getIntent();
		mPickMode = intent.getBooleanExtra(EXTRA_PICK_MODE, false);

		if (mPickMode) {
			slideId = intent.getStringExtra("local_id");
			slideType = intent.getStringExtra("slide_type");
			slideName = intent.getStringExtra("slide_name");
		}

		// The pick-mode tip is only ever shown here; it is never hidden here when the flag is
		// false.
		if (mPickMode) {
			mPickModeTip.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a fresh start triggers two loads. Each call
		// starts its own task, which reads and closes a cursor of its own; the tasks share mSearchTerm.
		loadContacts();

	}

	@Override
	protected void onPause() {
		// Clears the photo cache on every pause, so photos load again after the screen resumes.
		ContactPhotoLoader.clearPhotoCache();
 		super.onPause();
	}

	private void loadContacts() {
		if (isPermissionGranted(this, android.Manifest.permission.READ_CONTACTS)) {
			// Loads are queued one after another, so they finish in the order they started.
			new contactsLoader().execute();
		} else {
			// If permission is granted later, a task starts then; on denial nothing loads and the
			// list keeps its current rows.
			askCompactPermission(android.Manifest.permission.READ_CONTACTS, new PermissionResult() {
				@Override
				public void permissionGranted() {
					//permission granted
					new contactsLoader().execute();
				}

				@Override
				public void permissionDenied() {
					//permission denied
				}

				@Override
				public void permissionForeverDenied() {
					// user has checked never ask again
				}
			});
		}
	}

	@Override
	public LinearLayout getSearchTipLayout() {
		return mSearchTipLayout;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn_left:
				this.onUIUBackPressed();
				break;

			case R.id.header_btn_right:
				// A blank Contact is placed in the shared CurrentContact before
				// ContactDetailsActivity opens with the new_contact flag and detail_state 3.
				CurrentContact.getInstance().setContact(new Contact());
				Intent intent = new Intent(this, ContactDetailsActivity.class);
				intent.putExtra("new_contact", true);
				intent.putExtra("detail_state", 3);
				startActivity(intent);
				break;

			case R.id.btn_search_contact:
				sendEventAnalytics(TAG+" - Clicked Search");
				toggleSearchMode(true);
				break;

			case R.id.btn_search_close:
				sendEventAnalytics(TAG+" - Clicked Close");
				toggleSearchMode(false);
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tints the touched view cyan on press and white on release. Returning false leaves the
		// event unconsumed, so click handling still runs.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setBackgroundColor(Color.CYAN);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.WHITE);
				break;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit starts a new load, including the setText("") that runs when search closes.
		mSearchTerm = s.toString();
		loadContacts();
	}

	/**
	 * Builds the list for the adapter off the main thread. A null result leaves the adapter's
	 * current list unchanged.
	 */
	public class contactsLoader extends AsyncTask<Void, Void, ArrayList<ContactListData>> {
		/**
		 * Each task has its own cursor. It is set in doInBackground and closed in onPostExecute
		 * once its rows have been copied.
		 */
		Cursor mCursor = null;

		@Override
		protected ArrayList<ContactListData> doInBackground(Void... voids) {
			ArrayList<ContactListData> cList = new ArrayList<ContactListData>();
			try {
				// Pick mode is checked first, so in pick mode the search term goes to the picking
				// query, and the search-mode ordering below still applies if search is open.
				if (mPickMode) {
					mCursor = AndroidContactLoader.getAllContactsForPickingMode(ContactListActivity.this, mSearchTerm);
				} else {
					if (mSearchMode) {
						try {
							mCursor = AndroidContactLoader.queryContact(ContactListActivity.this, mSearchTerm);
						} catch (RuntimeException runtimeException) {
							Crashlytics.logException(runtimeException);
						}
					} else if (ContactListActivity.this.isPermissionGranted(ContactListActivity.this, Manifest.permission.READ_CONTACTS)) {
						// Outside pick and search mode, the full contact list is read when
						// permission is held.
						mCursor = AndroidContactLoader.getAllContacts(ContactListActivity.this);
					} else {
						ContactListActivity.this.askCompactPermission(Manifest.permission.READ_CONTACTS, new PermissionResult() {
							@Override
							public void permissionGranted() {
								//permission granted
								mCursor = AndroidContactLoader.getAllContacts(ContactListActivity.this);
							}

							@Override
							public void permissionDenied() {
								//permission denied
							}

							@Override
							public void permissionForeverDenied() {
								// user has checked never ask again
							}
						});
					}

				}

				// In search mode the rows are split into two lists and joined. For the term "an"
				// with names "Anna", "Dan" and "", the lists are [Anna] and [Dan], the result is
				// [Anna, Dan], and the unnamed row is left out.
				if (mSearchMode) {
					// Names starting with the search term come first, the other matches after them
					ArrayList<ContactListData> cFilteredList = new ArrayList<ContactListData>();
					ArrayList<ContactListData> mTempList = new ArrayList<ContactListData>();
					if (mCursor != null) {
						// A new cursor sits before its first row, so moveToNext visits each row
						// once. The closed and position checks end the loop early.
						while (!mCursor.isClosed() && mCursor.getPosition() < mCursor.getCount() && mCursor.moveToNext()) {
							ContactListData contactListData = new ContactListData();
							contactListData.fromCursor(mCursor);
							try {
								// Rows with an empty name are skipped. With a null or empty term
								// every row is skipped, so an open search box with no text yields
								// an empty, non-null list.
								if (!TextUtils.isEmpty(contactListData.getDisplayName()) && !TextUtils.isEmpty(mSearchTerm)) {
									// Both sides are lowercased, so "ANNA" matches the term "an".
									if (contactListData.getDisplayName().toLowerCase().startsWith(mSearchTerm.toLowerCase())) {
										cFilteredList.add(contactListData);
									} else {
										mTempList.add(contactListData);
									}
								}
							} catch (NullPointerException nullPointerException) {

							}
						}
					}
					cFilteredList.addAll(mTempList);
					return cFilteredList;
				}
			} catch (NullPointerException e) {
				// Returning null makes onPostExecute keep the list already shown.
				return null;
			}

			try{
				// Outside search mode the cursor chosen above is read: in pick mode without the slide's people.
				if (mCursor != null)
				{
					// Copies every row of the chosen cursor. If no cursor was set, cList stays
					// empty and is still returned.
					while (!mCursor.isClosed() && mCursor.getPosition() < mCursor.getCount() && mCursor.moveToNext()) {
						ContactListData contactListData = new ContactListData();
						contactListData.fromCursor(mCursor);
						cList.add(contactListData);
					}
				}
			} catch (NullPointerException e) {

			} catch (CursorIndexOutOfBoundsException exception){

			}
			return cList;
		}

		@Override
		protected void onPostExecute(ArrayList<ContactListData> resultData) {
			// Every result, empty or not, reaches the adapter, so the list always shows the
			// latest rows.
			if (resultData != null) {
				// A non-null list replaces the adapter's rows, even when it is empty; null leaves
				// the current rows in place.
				mAdapter.populateList(resultData);
			}
			// The cursor is closed here on the main thread, after doInBackground has copied every
			// row it read.
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
		}
	}

	private void showHideKeyboard(boolean show, CustomEditText v) {
		// SHOW_IMPLICIT shows the keyboard for the given input; hiding uses that input's window
		// token with no flags.
		if (show) {
			((InputMethodManager) ContactListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).
					showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
		} else {
			((InputMethodManager) ContactListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
	 */
	private void showHideKeyboard(IBinder v) {
		((InputMethodManager) ContactListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(v, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}


	private View mButtonsHeader;

	private void toggleSearchMode(final boolean show) {
		mSearchMode = show;
		if (show) {
			mBtnPlace = mSearchContactBtn.getX();

			// Slides the header up by exactly its own height, so it ends just above its starting
			// position.
			final ObjectAnimator hideHeader = ObjectAnimator.ofFloat(mButtonsHeader, View.Y, mButtonsHeader.getY(), mButtonsHeader.getY() - mButtonsHeader.getHeight());
			hideHeader.setDuration(250);

			final ObjectAnimator showSearchBackground = ObjectAnimator.ofFloat(mSearchBackgroundLayout, View.Y, mSearchBackgroundLayout.getY(), 0);
			showSearchBackground.setDuration(250);

			final ObjectAnimator fadeOutListView = ObjectAnimator.ofFloat(mRecyclerView, View.ALPHA, 1f, 0f);
			fadeOutListView.setDuration(350);

			final ObjectAnimator moveSearchBtn = ObjectAnimator.ofFloat(mSearchContactBtn, View.X, mSearchContactBtn.getX(), mInputSearchLayout.getX());
			moveSearchBtn.setDuration(250);

			final ObjectAnimator fadeOutSearchBtn = ObjectAnimator.ofFloat(mSearchContactBtn, View.ALPHA, 1f, 0f);
			fadeOutSearchBtn.setDuration(250);

			final ObjectAnimator fadeInInputSearch = ObjectAnimator.ofFloat(mSearchTermInput, View.ALPHA, 0f, 1f);
			fadeInInputSearch.setDuration(250);

			final ObjectAnimator fadeInCloseSearchBtn = ObjectAnimator.ofFloat(mCloseSearchModeBtn, View.ALPHA, 0f, 1f);
			fadeInCloseSearchBtn.setDuration(250);

			final AnimatorSet animatorSet = new AnimatorSet();
			// The four "with" animators start together. The three "before" animators start when
			// hideHeader ends at 250 ms and run to 500 ms, while the list fade runs to 350 ms. The
			// decelerate interpolator applies to every child.
			animatorSet.play(hideHeader).with(showSearchBackground).with(fadeOutListView).with(moveSearchBtn)
					.before(fadeOutSearchBtn).before(fadeInInputSearch).before(fadeInCloseSearchBtn);
			animatorSet.setInterpolator(new DecelerateInterpolator());

			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// The input layout becomes visible at the start, so it is on screen while the
					// input fades in.
					mInputSearchLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mSearchTermInput.requestFocus();
					mRecyclerView.setVisibility(View.GONE);
					showHideKeyboard(show, mSearchTermInput);
					mSearchTipLayout.setVisibility(View.VISIBLE);
					if (mPickMode) {
						mPickModeTip.setVisibility(View.GONE);
					}
					// The list is GONE by now. Its top margin is set to minus the header height so
					// that, when shown, it fills the space the header slid out of.
					LinearLayout.LayoutParams searchL = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
					searchL.setMargins(0, -mButtonsHeader.getHeight(), 0, 0);
					mRecyclerView.setLayoutParams(searchL);
				}
			});
			animatorSet.start();
		} else {
			// The term is cleared first; the setText("") at the animation start then sets it to
			// the empty string.
			mSearchTerm = null;
			final ObjectAnimator fadeOutInputSearch = ObjectAnimator.ofFloat(mSearchTermInput, View.ALPHA, 1f, 0f);
			fadeOutInputSearch.setDuration(250);

			final ObjectAnimator fadeInSearchBtn = ObjectAnimator.ofFloat(mSearchContactBtn, View.ALPHA, 0f, 1f);
			fadeInSearchBtn.setDuration(300);

			final ObjectAnimator fadeOutCloseSearchBtn = ObjectAnimator.ofFloat(mCloseSearchModeBtn, View.ALPHA, 1f, 0f);
			fadeOutCloseSearchBtn.setDuration(300);

			final ObjectAnimator fadeInListView = ObjectAnimator.ofFloat(mRecyclerView, View.ALPHA, 0f, 1f);
			fadeInListView.setDuration(350);

			final ObjectAnimator moveSearchBtn = ObjectAnimator.ofFloat(mSearchContactBtn, View.X, mSearchContactBtn.getX(), mBtnPlace);
			moveSearchBtn.setDuration(250);

			// The search background moves from the search button's Y to just below the header.
			final ObjectAnimator hideSearchBackground = ObjectAnimator.ofFloat(mSearchBackgroundLayout, View.Y, mSearchContactBtn.getY(), mButtonsHeader.getHeight());
			hideSearchBackground.setDuration(350);

			final ObjectAnimator showHeader = ObjectAnimator.ofFloat(mButtonsHeader, View.Y, mButtonsHeader.getY(), 0);
			showHeader.setDuration(200);

			final AnimatorSet animatorSet = new AnimatorSet();
			// The input fades out while the list, the search button and the close button fade
			// together. The move, the background slide and the header's return start when
			// fadeOutInputSearch ends at 250 ms.
			animatorSet.play(fadeOutInputSearch)
					.with(fadeInSearchBtn)
					.with(fadeOutCloseSearchBtn)
					.with(fadeInListView)
					.before(moveSearchBtn)
					.before(hideSearchBackground)
					.before(showHeader);

			animatorSet.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// This goes through afterTextChanged, which stores "" and starts a load.
					// mSearchMode is already false, so that load reads the full list.
					mSearchTermInput.setText("");
					mInputSearchLayout.setVisibility(View.GONE);
					mSearchTipLayout.setVisibility(View.GONE);
					LinearLayout.LayoutParams searchL = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
					// Removes the negative top margin set on opening, since the header slides back
					// into place.
					searchL.setMargins(0, 0, 0, 0);
					mRecyclerView.setLayoutParams(searchL);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					mRecyclerView.setVisibility(View.VISIBLE);
					// show is false here, so this hides the keyboard.
					showHideKeyboard(show, mSearchTermInput);
					if (mPickMode) {
						mPickModeTip.setVisibility(View.VISIBLE);
					}
				}
			});
			animatorSet.setInterpolator(new DecelerateInterpolator());
			animatorSet.start();
		}
	}
}
