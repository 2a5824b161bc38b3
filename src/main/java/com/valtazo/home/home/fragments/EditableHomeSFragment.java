/*
 * Base class for home-screen slide fragments that show a grid of item slots. The slots are filled
 * from local storage or from Parse, and the user can add, open or delete items. loadSlidesData,
 * run on every resume, picks the source with isLocal, and the loaders hand their results to
 * onItemsLoaded. onItemsLoaded fills slots in order, puts an add slot after the last item when the
 * slide isn't full and hides the rest. Clicks are routed by each slot's tag: a null tag marks the
 * add slot and a Bundle marks a loaded item. The edit toggle switches every slot into delete mode
 * and reloads the items when it is switched off, while the SOS button fires only after a
 * press-and-hold timer.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.WiserApp;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Subclasses supply the loaders, tooltip text and click handlers through the abstract methods at
 * the end, and the host activity must implement the interfaces cast in onAttach.
 */
public abstract class EditableHomeSFragment extends UIUFragment {
    protected HomeSlideFragment.ActivityListener mActivityListener;
    private SignInSuggestionFragment.SignInListener mSignInListener;
    /**
     * Slot that currently shows the add button; onItemsLoaded resets it to -1 and addAddViewItem
     * sets it again when an add slot is placed.
     */
    private int mAddItemIndex;
    protected ToggleButton mEditToggleButton;
    protected Resources mRes;
    protected Context mContext;
    protected FragmentHandler mFragmentHandler;
    protected String mSlideParseId;
    protected String mSlidedType;
    protected Button btnConfig;
    protected boolean isDeleting;
    protected PopupWindow popupWindow;
    /**
     * True while the SOS button is held down; onTouch clears it on release, so a timer that still
     * finishes then does nothing.
     */
    protected boolean flag = false;
    private String mLocalSLideId;
    private Tracker mTracker;
    /**
     * Changed only through setRefreshing; onItemsLoaded clears it when the fragment is detached
     * and after a full load.
     */
    private boolean refreshing;
    private Dialog customDialog;
    private CountDownTimer downTimer;


    /**
     * The host activity must implement HomeSlideFragment.ActivityListener,
     * SignInSuggestionFragment.SignInListener and FragmentHandler, and its application must be a
     * WiserApp, or these casts throw ClassCastException. mContext holds the application context,
     * not the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mRes = activity.getResources();
        mContext = activity.getApplicationContext();
        mActivityListener = (HomeSlideFragment.ActivityListener) activity;
        mSignInListener = (SignInSuggestionFragment.SignInListener) activity;
        mFragmentHandler = (FragmentHandler) activity;
        mTracker = ((WiserApp) getActivity().getApplicationContext()).getDefaultTracker();
    }

    /**
     * The action joins the slide's Parse id and the event name with no space between them, e.g.
     * slide "abc" and event "open" give "app_slide abcevent open". Nothing is sent if onAttach got
     * no tracker.
     */
    protected void sendAnalytics(String event) {
        if (mTracker != null) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ui_action")
                    .setAction("app_slide " + mSlideParseId + "event " + event)
                    .build());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs an arguments Bundle with "localSlideId", "parseSlideId" and "slide_type". mSlidedType
     * must hold an integer string because toggleEditMode parses it with Integer.parseInt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        mLocalSLideId = bundle.getString("localSlideId");
        mSlideParseId = bundle.getString("parseSlideId");
        Log.e("slideAddBug ", "editble slide id: " + mSlideParseId);
        mSlidedType = bundle.getString("slide_type");
        Log.d("SignInProcess", "EditableHomeSFragment data: mSlidedType: " + mSlidedType);

        Log.d("SignInProcess", "EditableHomeSFragment data: mSlidedType: " + mSlidedType);

        // Hides every slot, so nothing shows until onItemsLoaded makes the filled ones visible.
        clearAllViews();

        mEditToggleButton = (ToggleButton) mRootView.findViewById(R.id.edit_button);
        Typeface tt = Typeface.createFromAsset(getContext().getAssets(), "fonts/DroidSerif-Italic.ttf");
        mEditToggleButton.setTypeface(tt);
        btnConfig = (Button) mRootView.findViewById(R.id.btnConfig);
        mEditToggleButton.setVisibility(View.VISIBLE);

        // A ToggleButton flips its checked state before this listener runs, so toggleEditMode sees
        // the new state.
        mEditToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });

        TextView toolTip = (TextView) findViewById(R.id.tip_text);
        toolTip.setText(getToolTipText());
        return mRootView;
    }

    /**
     * Maps the concrete subclass to its title color resource, which tints the no-internet dialog;
     * any other subclass gets the home color.
     */
    private int getSlideColor() {
        if (this instanceof FavoritePeopleSlideFragment) {
            return R.color.people_slide_title_colorDark;
        } else if (this instanceof ApplicationsSlideFragment) {
            return R.color.apps_slide_title_colorDark;
        } else if (this instanceof SettingsOnSlideFragment) {
            return R.color.settings_slide_title_color;
        } else if (this instanceof DirectionsSlideFragment) {
            return R.color.directions_slide_title_colorDark;
        } else if (this instanceof SOSSlideFragment) {
            return R.color.sos_slide_title_color;
        } else if (this instanceof ReminderSlideFragment) {
            return R.color.reminder_slide_title_color;
        } else {
            return R.color.home_slide_title_color;
        }
    }

    /**
     * Items are reloaded on every resume, not only when the fragment is first created.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSlidesData();
    }

    /**
     * Leaves edit mode first so slots aren't in delete mode when new data arrives. It then loads
     * through ItemsLoader while isLocal is true, or from Parse only when a user is signed in. An
     * online slide with no signed-in user loads nothing.
     */
    public void loadSlidesData() {
        pulsator.stop();
        if (mEditToggleButton.isChecked()) {
            mEditToggleButton.setChecked(false);
            toggleEditMode();
        }
        if (isLocal()) {
            try {
                // A rejected task is ignored, and the slide keeps whatever it showed before.
                new ItemsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            } catch (RejectedExecutionException e) {

            }
            mProgressBar.setVisibility(View.GONE);
            Log.d("HomeSlideFragmentNew", "start offline load");
        } else {
            if (ParseUser.getCurrentUser() != null) {
                Log.i("appBugTest", "load in background from onresume");

                if (this instanceof HomeSlideFragmentNew) {
                    mTipTextView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
                // A null result is dropped, so the previous slots stay on screen.
                loadItemsFromParseInBg(new SimpleCallback<ArrayList<EditableHomeItem>>() {
                    @Override
                    public void onDone(ArrayList<EditableHomeItem> result) {
                        if (result != null) {
                            onItemsLoaded(result);
                        }
                    }
                });
                Log.d("HomeSlideFragmentNew", "start online load");
            }


        }

    }


    /**
     * Reads "isFirstRun" from the default shared preferences and treats a missing value as true.
     * Slides therefore load from local storage until that flag is stored as false.
     */
    protected boolean isLocal() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isFirstRun", true) ;
    }

    /**
     * Always loads from Parse, whatever isLocal returns, and ignores a null result.
     */
    public void refreshSlide() {
        Log.d("refreshTest", "refreshSlide");

        loadItemsFromParseInBg(new SimpleCallback<ArrayList<EditableHomeItem>>() {
            @Override
            public void onDone(ArrayList<EditableHomeItem> result) {
                if (result != null) {
                    onItemsLoaded(result);
                }
            }
        });
    }

    /**
     * Unlike refreshSlide, this passes a null result on to onItemsLoaded, which treats it as an
     * empty list. The parameter flag hides the SOS field of the same name and goes to the subclass
     * loader unchanged.
     */
    public void refreshOffline(ParseObject obj,boolean flag) {
        loadItemsOfflineFromParseInBg(new SimpleCallback<ArrayList<EditableHomeItem>>() {
            @Override
            public void onDone(ArrayList<EditableHomeItem> result) {
                onItemsLoaded(result);

            }
        }, obj,flag);
    }

    /**
     * Handles only the SOS button. Returning true on ACTION_DOWN keeps the gesture, so ACTION_UP
     * also arrives here. Releasing early stops the pulse and cancels the timer, while holding
     * until the end calls onClick, which routes to onSOSCalling. Other views return false so their
     * normal touch handling goes on.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent motionEvent) {
        if (v.getId() == R.id.btnSOSCall) {
            // The SOS call fires only if the button is still held when the three-second timer ends
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // A new timer is built on each press; its one-second ticks are ignored and only
                // onFinish acts.
                downTimer = new CountDownTimer(3000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        downTimer.cancel();
                        // flag is already false if ACTION_UP came first.
                        if (flag) {
                            pulsator.stop();
                            onClick(v);
                        }

                    }
                };
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pulsator.start();
                    downTimer.start();
                    flag = true;
                    return true;
                case MotionEvent.ACTION_UP:
                    pulsator.stop();
                    flag = false;
                    if (downTimer != null) {
                        downTimer.cancel();
                    }
                    return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * The SOS button goes to onSOSCalling; every other view is an item slot, handled by its tag.
     */
    @Override
    public void onClick(View view) {


        if (view.getId() == R.id.btnSOSCall) {
            onSOSCalling();
        } else {
            // addAddViewItem clears the tag of the add slot, and onItemsLoaded gives each loaded
            // slot its item's extra Bundle.
            if (view.getTag() == null) {
                // Signed-in users need a network connection to add an item; signed-out users go
                // straight to onAddClicked.
                if (ParseUser.getCurrentUser() != null) {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        onAddClicked();
                    } else {
                        try {
                            Utils.showNoInternetConnectionDialog(getActivity(), getResources().getColor(getSlideColor()));


                        } catch (NullPointerException e) {
                            Utils.showNoInternetConnectionDialog(getActivity(), getResources().getColor(getSlideColor()));
                        }
                    }
                } else {
                    onAddClicked();
                }
            } else {
                onItemsClicked(((Bundle) view.getTag()));
            }
        }
    }

    /**
     * Returns quietly if the view hasn't been created yet. Any exception while leaving edit mode
     * is printed and logged to Crashlytics instead of being thrown.
     */
    public void disableEditMode() {

        try {
            if (mEditToggleButton == null)
                return;

            if (mEditToggleButton.isChecked()) {
                mEditToggleButton.setChecked(false);
                toggleEditMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Runs after the toggle's state has changed: checked means entering edit mode. Entering needs
     * a network connection and is undone when the reference slot is hidden. Leaving switches
     * delete mode off and reloads from the source isLocal selects.
     */
    protected void toggleEditMode() {
        if (mEditToggleButton.isChecked()) {
            if (!Utils.isNetworkAvailable(getActivity())) {
                Utils.showNoInternetConnectionDialog(getActivity(), getResources().getColor(getSlideColor()));
                return;
            }
            // Slide type 8 checks slot 0 and other types check slot 1. For a non-8 slide with no
            // items, slot 0 holds the add button and slot 1 is hidden, so the toggle is unchecked
            // again and edit mode is not entered.
            int itemIndex = 0;
            if (Integer.parseInt(mSlidedType) != 8) {
                itemIndex = 1;
            }

            if (mViewItems.get(itemIndex).getVisibility() != View.VISIBLE) {
                mEditToggleButton.setChecked(false);
                return;
            }
            // The add slot is hidden while editing; -1 means no add slot was placed.
            if (mAddItemIndex > 0) {
                mViewItems.get(mAddItemIndex).setVisibility(View.INVISIBLE);
            }
            for (RoundedImageWithText view : mViewItems) {
                view.setDeleteMode(true);
            }
            ((NewHomeActivity) getActivity()).changeBackroundViewInEditMode(true);
        } else {
            for (RoundedImageWithText view : mViewItems) {
                view.setDeleteMode(false);
            }

            if (isLocal()) {
                reloadItemsFromDb();
            } else {
                refreshSlide();
            }
            ((NewHomeActivity) getActivity()).changeBackroundViewInEditMode(false);
        }
    }

    /**
     * Runs loadItemsInBg on the thread pool and passes the result to onItemsLoaded on the main
     * thread.
     */
    public void reloadItemsFromDb() {
        new ItemsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }


    /**
     * Fills slots from index 0 in list order and, if fewer than getNumOfItemsInSlide items came
     * back and edit mode is off, puts the add slot right after the last item. The remaining slots
     * are hidden. With three items and six slots, slots 0 to 2 show items, slot 3 becomes the add
     * button and slots 4 and 5 go invisible.
     */
    public void onItemsLoaded(ArrayList<EditableHomeItem> list) {
        // Results can arrive after the fragment is detached, when getString and getResources are
        // no longer usable, so only the refreshing flag is reset.
        if (!isAdded()) {
            Log.w("EditableHomeSFragment", "not added!!");
            setRefreshing(false);
            return;
        }
        mAddItemIndex = -1;
        // On an online slide with no connection and nothing loaded, this shows the no-internet tip
        // and stops, leaving the slots and the refreshing flag as they were.
        if (!isLocal() && !Utils.isNetworkAvailable(getActivity()) && (list == null || list.size() == 0)) {
            mTipTextView.setText(getString(R.string.no_internet_connection));
            mTipTextView.setCompoundDrawables(null, null, null, null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTipTextView.getLayoutParams();
            params.setMargins(25, 10, 25, 10);
            mTipTextView.setLayoutParams(params);
            mTipTextView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        // Empty list: most slides show their tip and leave edit mode, while the home slide shows a
        // no-items message instead.
        if (list == null || list.size() == 0) {
            if (!(this instanceof HomeSlideFragmentNew)) {
                mTipTextView.setVisibility(View.VISIBLE);
                if (mEditToggleButton.isChecked()) {
                    mEditToggleButton.setChecked(false);
                    toggleEditMode();
                }
            } else {
                mTipTextView.setText(getString(R.string.no_items));
                mTipTextView.setCompoundDrawables(null, null, null, null);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTipTextView.getLayoutParams();
                params.setMargins(25, 10, 25, 10);
                mTipTextView.setLayoutParams(params);
                mTipTextView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            mProgressBar.setVisibility(View.GONE);
            mTipTextView.setVisibility(View.GONE);
        }
        // From here on a null list counts as empty, so the add slot is still placed.
        if (list == null) {
            list = new ArrayList<>();
        }
        // SOS slide with no contacts: show the empty hint, hide the pulse and give both rows
        // weight 1.
        boolean sosViews = this instanceof SOSSlideFragment;
        if (sosViews && list.size() == 0) {
            mTipTextView1.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTipTextView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mTipTextView.setLayoutParams(params);
            mTipTextView3.setVisibility(View.GONE);
            pulsator.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
            llRow1.setLayoutParams(linearLayoutParams);
            llRow2.setLayoutParams(linearLayoutParams);
        }
        int i;
        // Stops when either the list or the slots run out; i is kept afterwards as the position
        // for the add slot.
        for (i = 0; i < list.size() && i < mViewItems.size(); i++) {
            RoundedImageWithText item = mViewItems.get(i);
            EditableHomeItem ehItem = list.get(i);
            item.setLabel(ehItem.getTitle());
            item.setTag(ehItem.getExtra());
            item.getImage().setPadding(0,0,0,0);
            // On the SOS slide the first contact brings back the pulse around the call button and
            // shrinks both rows to weight 0.8.
            if (i == 0 && sosViews) {
                pulsator.setVisibility(View.VISIBLE);
                adjustButtonSize(btnSOSCall);
                mTipTextView1.setVisibility(View.GONE);
                mTipTextView3.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.8f);
                llRow1.setLayoutParams(linearLayoutParams);
                llRow2.setLayoutParams(linearLayoutParams);

            } else {
                item.setBorderWidth(getResources().getDimension(R.dimen.zero_margin));
            }
            if (sosViews) {
                adjustSize(item);
            }
            adjustWholeView();
            item.getImage().setBackground(getResources().getDrawable(R.drawable.grey_circle));
            configureViewItem(item);
            item.setVisibility(View.VISIBLE);
        }


        Log.d("push", "onItemsLoaded: mSlidedType: "+mSlidedType);

        // No add slot in edit mode, so only deletable items remain.
        if (list.size() < getNumOfItemsInSlide()) {
            if (!mEditToggleButton.isChecked()) {
                addAddViewItem(mViewItems.get(i), i);
                Log.d("zivo", "adding add item at: " + i);
                i++;
            }
        }
        for (; i < mViewItems.size(); i++) {
            mViewItems.get(i).setVisibility(View.INVISIBLE);
        }
        Log.d("refresh", "load items done");
        mProgressBar.setVisibility(View.GONE);
        Log.d("delay test", "onItemsLoaded, refreshing: " + isRefreshing());
        setRefreshing(false);
        // A NullPointerException from the subclass hook is printed and logged to Crashlytics
        // instead of being thrown.
        try {
            listItemsLoaded();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    /**
     * Shows the slide-full dialog, in that slide's color, only for slide types 1, 2 and 5. Any
     * other type, or a detached fragment, shows nothing.
     */
    public void showMessageIfSlideIsFull(String message, int slideType) {
        switch (slideType) {
            case 1:
                if (getActivity() != null)
                    Utils.showWiserPLUSGeneralDialog(getActivity(), getString(R.string.sorry_people_slide), getActivity().getResources().getColor(R.color.people_slide_title_color));
                break;
            case 2:
                if (getActivity() != null)
                    Utils.showWiserPLUSGeneralDialog(getActivity(), getString(R.string.sorry_application_slide), getActivity().getResources().getColor(R.color.apps_slide_title_color));
                break;
            case 5:
                if (getActivity() != null)
                    Utils.showWiserPLUSGeneralDialog(getActivity(), getString(R.string.sorry_setting_slide), getActivity().getResources().getColor(R.color.settings_slide_title_color));
                break;
            default:
                break;
        }
    }




    /**
     * INVISIBLE rather than GONE, so hidden slots keep their place in the grid.
     */
    private void clearAllViews() {
        for (View view : mViewItems) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the uri unchanged if it decodes into a Drawable, otherwise null. Content URIs are
     * opened through the ContentResolver, and for any other scheme the full string is passed as a
     * file path. Open failures are logged and count as missing.
     */
    public static Uri checkUriExists(Context context, Uri uri) {
        Drawable drawable = null;

        if (null != uri) {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                try {
                    drawable = Drawable.createFromStream( context.getContentResolver().openInputStream(uri) , null);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Log.w("checkUriExists", "Unable to open content: " + uri, e);
                }
            } else {
                drawable = Drawable.createFromPath(uri.toString());
            }
            if (null == drawable) {
                uri = null;
            }
        }

        return uri;
    }


    /**
     * Capacity that decides whether an add slot is shown; subclasses can override it.
     */
    protected int getNumOfItemsInSlide() {
        return 6;
    }

    /**
     * Turns a slot into the add button. Clearing the tag is what makes onClick treat it as an add,
     * and mAddItemIndex records the position so toggleEditMode can hide it.
     */
    private void addAddViewItem(RoundedImageWithText addButton, int index) {
        addButton.setVisibility(View.VISIBLE);
        addButton.setTag(null);
        SimpleDraweeView image = addButton.getImage();
        addButton.getImage().setBackground(null);
        Utils.setImageURI(R.drawable.ic_add_icon, image);
        addButton.setLabel(mRes.getString(R.string.add));
        addButton.setBorderWidth(2.1310999E9F);
        mAddItemIndex = index;
        if (this instanceof SOSSlideFragment) {
            adjustSize(addButton);
        }
        addButton.invalidate();
    }

    /**
     * Only the Parse slide id is saved; the other fields are read again from the arguments in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("parseSlideId", mSlideParseId);
        super.onSaveInstanceState(outState);
    }

    protected abstract String getToolTipText();

    protected abstract void listItemsLoaded();

    protected abstract void onAddClicked();

    protected abstract void onSOSCalling();

    protected abstract void configureViewItem(RoundedImageWithText viewItem);

    protected abstract void onItemsClicked(Bundle extra);

    /**
     * Results go to the callback, and loadSlidesData and refreshSlide ignore a null result.
     */
    protected abstract void loadItemsFromParseInBg(SimpleCallback<ArrayList<EditableHomeItem>> callback);

    protected abstract void loadItemsOfflineFromParseInBg(SimpleCallback<ArrayList<EditableHomeItem>> callback,ParseObject obj,boolean flag);

    /**
     * Called from ItemsLoader.doInBackground on a background thread, so it must not touch views.
     */
    protected abstract ArrayList<EditableHomeItem> loadItemsInBg();

    public abstract String getParseId();

    /**
     * Loads items off the main thread and delivers them to onItemsLoaded back on the main thread.
     */
    protected class ItemsLoader extends AsyncTask<Void, Void, ArrayList<EditableHomeItem>> {

        @Override
        protected ArrayList<EditableHomeItem> doInBackground(Void... voids) {
            return loadItemsInBg();
        }

        @Override
        protected void onPostExecute(ArrayList<EditableHomeItem> editableHomeItems) {
            onItemsLoaded(editableHomeItems);

        }
    }

    /**
     * getTitle becomes the slot label, and getExtra becomes the slot tag that onItemsClicked later
     * receives.
     */
    public interface EditableHomeItem {
        public Bundle getExtra();

        public String getTitle();
    }
}
