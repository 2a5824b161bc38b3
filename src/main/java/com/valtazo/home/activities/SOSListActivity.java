/*
 * Lists the device's contacts in a RecyclerView by running a background task that queries
 * SOSContactLoader and hands the rows to SOSListAdapter. A load starts on create, on a new intent,
 * on resume, after each edit of the search field, and once READ_CONTACTS is granted. The header
 * buttons open a new-contact screen, go back, or toggle an animated search mode that swaps the
 * button header for a text input. The static flags mSearchMode and mPickMode, together with the
 * field mSearchTerm, are read by the background task to choose the query and how rows are ordered.
 * Pick mode comes from an intent extra and also stores slide details in static fields.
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
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.valtazo.home.R;
import com.valtazo.home.adapters.SOSListAdapter;
import com.valtazo.home.datamodel.Contact;
import com.valtazo.home.datamodel.ContactListData;
import com.valtazo.home.people.CurrentContact;
import com.valtazo.home.people.utilities.ContactPhotoLoader;
import com.valtazo.home.people.utilities.SOSContactLoader;
import com.valtazo.home.permissions.PermissionResult;
import com.valtazo.home.views.CustomEditText;
import com.valtazo.home.views.CustomTextView;

import java.util.ArrayList;

/**
 * Shows all contacts in this device
 */
public class SOSListActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, TextWatcher {
    private static final String TAG = "SOSListActivity";
    // The contact's lookup key
    public static final String EXTRA_LOOKUP_KEY = "lookup";
    public static final String EXTRA_ANDROID_ID = "android_id";
    /**
     * Read as a boolean in initFields; a missing extra means normal (non-pick) mode.
     */
    public static final String EXTRA_PICK_MODE = "pick_mode";
    private SOSListAdapter mAdapter;
    private RecyclerView mList;
    private View mButtonsHeader;
    private View mBackButton;
    private CustomTextView mNewContactBtn;
    private CustomTextView mSearchContactBtn;
    private String mSearchTerm;
    private FrameLayout mSearchBackgroundLayout;
    private RelativeLayout mPickModeTip;
    private CustomEditText mSearchTermInput;
    public LinearLayout mSearchTipLayout;
    private CustomTextView mCloseSearchModeBtn;
    private LinearLayout mInputSearchLayout;
    /**
     * Static, so it outlives an instance; set by toggleSearchMode, cleared in onDestroy, and read
     * by contactsLoader on its worker thread to pick the query and the match-first ordering.
     */
    public static boolean mSearchMode;
    /**
     * X position of the search button saved on entering search mode, so the exit animation can
     * slide the button back to where it started.
     */
    private float mBtnPlace;
    /**
     * Static and reread from the intent on each initFields call, so the latest intent decides the
     * mode rather than a previous instance.
     */
    public static boolean mPickMode;
    /**
     * These three are filled only when pick mode is on, from the extras "local_id", "slide_type"
     * and "slide_name"; being static, they keep older values when a later intent is not in pick
     * mode.
     */
    public static String slideId;
    public static String slideType;
    public static String slideName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initFields looks up views, and initFields must run before
        // loadContacts because the task writes into mAdapter and reads mPickMode.
        setContentView(R.layout.activity_contact_list);
        //Log Screen View
        sendScreenAnalytics(getClass().getSimpleName());
        initFields();
        loadContacts();
        sendEventAnalytics(SOSListActivity.class.getSimpleName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the new intent, so pick mode here is read from the
        // new extras.
        setIntent(intent);
        // initFields builds a fresh adapter and rereads the pick-mode extras, so the reload that
        // follows uses the new intent's mode.
        initFields();
        loadContacts();
    }

    /**
     * Get our views ready and intent values
     */
    private void initFields() {
        mList = (RecyclerView) findViewById(R.id.contact_list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter replaces any earlier one each time initFields runs, and it is given the
        // search term current at that moment.
        mAdapter = new SOSListAdapter(this, this, mList, mSearchTerm);
        mList.setAdapter(mAdapter);
        mButtonsHeader = findViewById(R.id.buttons_header);
        mBackButton = findViewById(R.id.header_btn_left);
        mSearchContactBtn = (CustomTextView) findViewById(R.id.btn_search_contact);
        mSearchTermInput = (CustomEditText) findViewById(R.id.input_search_contact);
        mInputSearchLayout = (LinearLayout) findViewById(R.id.input_search_layout);
        mCloseSearchModeBtn = (CustomTextView) findViewById(R.id.btn_search_close);
        mSearchTipLayout = (LinearLayout) findViewById(R.id.search_tip_layout);
        mSearchBackgroundLayout = (FrameLayout) findViewById(R.id.search_background_layout);
        mPickModeTip = (RelativeLayout) findViewById(R.id.contact_list_tip_layout);
        // Registers this activity as the watcher, so every change to the search input ends in
        // afterTextChanged and a reload.
        mSearchTermInput.addTextChangedListener(this);
        mNewContactBtn = (CustomTextView) mButtonsHeader.findViewById(R.id.header_btn_right);
        mNewContactBtn.setText(R.string.header_button_new_contact);
        mNewContactBtn.setOnClickListener(this);
        mSearchContactBtn.setOnClickListener(this);
        mCloseSearchModeBtn.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        Intent passedIntent = getIntent();
        mPickMode = passedIntent.getBooleanExtra(EXTRA_PICK_MODE, false);
        if (mPickMode) {
            slideId = passedIntent.getStringExtra("local_id");
            slideType = passedIntent.getStringExtra("slide_type");
            slideName = passedIntent.getStringExtra("slide_name");
        }
        if (mPickMode) {
            mPickModeTip.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // On first start onCreate and then onResume both call loadContacts, so two loads are
        // queued; returning from another screen reloads to pick up edited contacts.
        loadContacts();
    }

    @Override
    protected void onPause() {
        // The photo cache is emptied whenever the screen leaves the foreground, so photos are
        // fetched again after resuming.
        ContactPhotoLoader.clearPhotoCache();
        super.onPause();
    }

    /**
     * Loads all the contacts in background thread
     */
    private void loadContacts() {
        // Without the permission the load is deferred to the grant callback; on denial nothing is
        // loaded and the list keeps whatever it showed before.
        if (isPermissionGranted(this, Manifest.permission.READ_CONTACTS)) {
            // Loads are queued one after another, so they finish in the order they started.
            new contactsLoader().execute();
        } else {
            askCompactPermission(Manifest.permission.READ_CONTACTS, new PermissionResult() {
                @Override
                public void permissionGranted() {
                    new contactsLoader().execute();
                }

                @Override
                public void permissionDenied() {

                }

                @Override
                public void permissionForeverDenied() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_btn_right:
                // CurrentContact is reset to an empty Contact before opening the details screen,
                // so that screen starts from a blank record instead of the last one viewed.
                CurrentContact.getInstance().setContact(new Contact());
                Intent mIntent = new Intent(SOSListActivity.this, ContactDetailsActivity.class);
                mIntent.putExtra("new_contact", true);
                mIntent.putExtra("detail_state", 3);
                startActivity(mIntent);
                break;
            case R.id.btn_search_contact:
                sendEventAnalytics("SOSListActivity - Search Mode");
                toggleSearchMode(true);
                break;
            case R.id.header_btn_left:
                onUIUBackPressed();
                break;
            case R.id.btn_search_close:
                toggleSearchMode(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Paints the touched view cyan on press and white on release; returning false lets the
        // event continue, so click handling still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(Color.CYAN);
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.WHITE);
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
        // Every edit starts a new load. The loads run one after another, so the last one started
        // decides what is shown.
        mSearchTerm = s.toString();
        // Even when the text is cleared the term becomes "" rather than null, and a load still
        // starts.
        loadContacts();
    }

    @Override
    public LinearLayout getSearchTipLayout() {
        return mSearchTipLayout;
    }

    /**
     * Show or hide the keyboard
     *
     * @param show
     */
    private void showHideKeyboard(boolean show, CustomEditText v) {
        // Showing uses SHOW_IMPLICIT on the given view; hiding needs that view's window token.
        if (show) {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        } else {
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Alternative hide that takes any window token and uses HIDE_NOT_ALWAYS, so a keyboard opened
     * explicitly by the user stays up.
     */
    private void showHideKeyboard(IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Enable o disable the Search mode
     *
     * @param state
     */
    private void toggleSearchMode(final boolean state) {
        // The flag is set before any animation runs, so a load started during the transition
        // already uses the matching query.
        mSearchMode = state;
        if (state) {
            mBtnPlace = mSearchContactBtn.getX();
            // Slides the header up by its own height, e.g. from y 0 with height 120 to y -120,
            // while the search background moves to y 0 to take its place.
            ObjectAnimator mHeaderAnim = ObjectAnimator.ofFloat(mButtonsHeader, View.Y, mButtonsHeader.getY(), mButtonsHeader.getY() - mButtonsHeader.getHeight());
            mHeaderAnim.setDuration(250);
            ObjectAnimator mSearchLayoutAnim = ObjectAnimator.ofFloat(mSearchBackgroundLayout, View.Y, mSearchBackgroundLayout.getY(), 0);
            mSearchLayoutAnim.setDuration(250);

            ObjectAnimator mListAnim = ObjectAnimator.ofFloat(mList, View.ALPHA, 1f, 0f);
            mListAnim.setDuration(350);

            // Moves the search button across to the input layout's X while it is still visible; it
            // fades out afterwards.
            ObjectAnimator mCloseSearchBtnAnim = ObjectAnimator.ofFloat(mSearchContactBtn, View.X, mSearchContactBtn.getX(), mInputSearchLayout.getX());
            mCloseSearchBtnAnim.setDuration(250);

            ObjectAnimator mSearchBtnAnim = ObjectAnimator.ofFloat(mSearchContactBtn, View.ALPHA, 1f, 0f);
            mSearchBtnAnim.setDuration(250);

            ObjectAnimator mSearchInputAnim = ObjectAnimator.ofFloat(mSearchTermInput, View.ALPHA, 0f, 1f);
            mSearchInputAnim.setDuration(250);

            ObjectAnimator mCloseBtnFadeIn = ObjectAnimator.ofFloat(mCloseSearchModeBtn, View.ALPHA, 0f, 1f);
            mCloseBtnFadeIn.setDuration(250);

            AnimatorSet animatorSet = new AnimatorSet();
            // Every with and before call is relative to mHeaderAnim, so the three fade-ins begin
            // when the 250 ms header slide ends, while the 350 ms list fade is still finishing.
            animatorSet.play(mHeaderAnim).with(mSearchLayoutAnim).with(mListAnim).with(mCloseSearchBtnAnim).before(mSearchBtnAnim).before(mSearchInputAnim).before(mCloseBtnFadeIn);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The input layout becomes visible at the start so it is laid out before its
                    // input fades in.
                    mInputSearchLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Focus is requested before the keyboard is shown, so the keyboard attaches to
                    // the search input.
                    mSearchTermInput.requestFocus();
                    mList.setVisibility(View.GONE);
                    showHideKeyboard(state, mSearchTermInput);
                    mSearchTipLayout.setVisibility(View.VISIBLE);
                    if (mPickMode) {
                        mPickModeTip.setVisibility(View.GONE);
                    }
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mList.getLayoutParams();
                    // A negative top margin equal to the header height pulls the list up into the
                    // space the header left.
                    lp.setMargins(0, -mButtonsHeader.getHeight(), 0, 0);
                    mList.setLayoutParams(lp);
                }
            });
            animatorSet.start();
        } else {
            // Clearing the term here is followed by setText("") at animation start, which fires
            // afterTextChanged, sets the term to "" and queues a load; by then mSearchMode is
            // already false, so the full list comes back.
            mSearchTerm = null;
            ObjectAnimator mSearchInputAnim = ObjectAnimator.ofFloat(mSearchTermInput, View.ALPHA, 1f, 0f);
            mSearchInputAnim.setDuration(250);

            ObjectAnimator mSearchBtnAnim = ObjectAnimator.ofFloat(mSearchContactBtn, View.ALPHA, 0f, 1f);
            mSearchBtnAnim.setDuration(300);

            ObjectAnimator mCloseBtnFadeOut = ObjectAnimator.ofFloat(mCloseSearchModeBtn, View.ALPHA, 1f, 0f);
            mCloseBtnFadeOut.setDuration(300);

            ObjectAnimator mListAnim = ObjectAnimator.ofFloat(mList, View.ALPHA, 0f, 1f);
            mListAnim.setDuration(350);

            // Returns the button to the X saved in mBtnPlace when search mode was entered.
            ObjectAnimator mRevertSearchBtnAnim = ObjectAnimator.ofFloat(mSearchContactBtn, View.X, mSearchContactBtn.getX(), mBtnPlace);
            mRevertSearchBtnAnim.setDuration(250);

            // The search background starts from the search button's Y and ends at the header
            // height, just below where the header returns to y 0.
            ObjectAnimator mRevertSearchLayoutAnim = ObjectAnimator.ofFloat(mSearchBackgroundLayout, View.Y, mSearchContactBtn.getY(), mButtonsHeader.getHeight());
            mRevertSearchLayoutAnim.setDuration(350);

            ObjectAnimator mRevertHeaderAnim = ObjectAnimator.ofFloat(mButtonsHeader, View.Y, mButtonsHeader.getY(), 0);
            mRevertHeaderAnim.setDuration(200);

            AnimatorSet animatorSet = new AnimatorSet();

            // As on entry, the three revert moves all start after mSearchInputAnim, the first
            // animation in the chain, ends at 250 ms.
            animatorSet.play(mSearchInputAnim).with(mSearchBtnAnim).with(mCloseBtnFadeOut).with(mListAnim)
                    .before(mRevertSearchBtnAnim).before(mRevertSearchLayoutAnim).before(mRevertHeaderAnim);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mSearchTermInput.setText("");
                    // The margin is reset here, at the start, so the list is back in normal
                    // position before it fades in.
                    mInputSearchLayout.setVisibility(View.GONE);
                    mSearchTipLayout.setVisibility(View.GONE);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mList.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    mList.setLayoutParams(lp);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mList.setVisibility(View.VISIBLE);
                    // state is false on this path, so this hides the keyboard from the search
                    // input's window.
                    showHideKeyboard(state, mSearchTermInput);
                    if (mPickMode) {
                        mPickModeTip.setVisibility(View.VISIBLE);
                    }
                }
            });
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the static flag so a later instance does not start in search mode; mPickMode
        // needs no reset because initFields rereads it.
        mSearchMode = false;
    }

    /**
     * Loads all the contacts in background
     */
    public class contactsLoader extends AsyncTask<Void, Void, ArrayList<ContactListData>> {
        /**
         * Pick mode takes priority and passes the search term to its own query; otherwise search
         * mode queries by term, or all contacts are loaded. A RuntimeException from queryContact
         * is logged to Crashlytics and leaves the cursor null, which yields an empty list.
         */
        @Override
        protected ArrayList<ContactListData> doInBackground(Void... params) {
            Cursor contacts = null;
            ArrayList<ContactListData> contactList = new ArrayList<ContactListData>();
            try {
                if (mPickMode) {
                    contacts = SOSContactLoader.getAllContactsForPickingMode(SOSListActivity.this, mSearchTerm);
                } else if (mSearchMode) {
                    try {
                        contacts = SOSContactLoader.queryContact(SOSListActivity.this, mSearchTerm);
                    } catch (RuntimeException e) {
                        Crashlytics.logException(e);
                    }
                } else {
                    contacts = SOSContactLoader.getAllContacts(SOSListActivity.this);
                }
                // In search mode, and also in pick mode while searching, rows are split into names
                // that start with the term and the rest, matched case-insensitively. With term
                // "an" and rows Anna, Bob, Andy, the result is Anna, Andy, Bob, and each group
                // keeps cursor order.
                if (mSearchMode) {
                    contactList = new ArrayList<ContactListData>();
                    ArrayList<ContactListData> nomatchContact = new ArrayList<>();
                    if (contacts != null) {
                        // The loop stops if the cursor has been closed or its position has reached
                        // the row count, as well as when moveToNext finds no more rows.
                        while (!contacts.isClosed() && contacts.getPosition() < contacts.getCount() && contacts.moveToNext()) {
                            ContactListData contactListData = new ContactListData();
                            contactListData.fromCursor(contacts);
                            try {
                                // Rows with an empty display name are dropped, and when the term
                                // is empty every row is dropped, so entering search mode with an
                                // empty input gives an empty list.
                                if (!TextUtils.isEmpty(contactListData.getDisplayName()) && !TextUtils.isEmpty(mSearchTerm)) {
                                    if (!contactListData.getDisplayName().toLowerCase().startsWith(mSearchTerm.toLowerCase())) {
                                        nomatchContact.add(contactListData);
                                    } else {
                                        contactList.add(contactListData);
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                    // Non-matching names are appended after all prefix matches rather than being
                    // left out.
                    contactList.addAll(nomatchContact);
                } else {
                    if (contacts != null) {
                        try {
                            while (!contacts.isClosed() && contacts.getPosition() < contacts.getCount() && contacts.moveToNext()) {
                                ContactListData contactListData = new ContactListData();
                                contactListData.fromCursor(contacts);
                                contactList.add(contactListData);
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                }
            } finally {
                // The cursor is closed in finally, so it is released even when building rows
                // throws.
                if (contacts != null) {
                    contacts.close();
                }
            }
            return contactList;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactListData> contactListDatas) {
            // Every result, empty or not, reaches the adapter, so the list always shows the
            // latest rows.
            if (contactListDatas != null) {
                // Runs on the main thread, so updating the adapter here is allowed; only a
                // non-null list replaces the current rows.
                mAdapter.populateList(contactListDatas);
                for (ContactListData data : contactListDatas) {
                }
            }
        }
    }

}
