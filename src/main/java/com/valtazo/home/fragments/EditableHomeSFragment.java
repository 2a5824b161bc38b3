/*
 * Base for home slides that hold up to six tappable tiles; subclasses supply the data, the add
 * action, the item action and how each tile looks. Every onResume and every reloadItemsFromDb
 * starts an ItemsLoader, which calls loadItemsInBg off the main thread and passes the list to
 * onItemsLoaded. onItemsLoaded fills the tiles, adds an add tile if there is room and hides the
 * rest. A toggle button switches edit mode, which puts tiles in delete mode and hides the add
 * tile; leaving edit mode reloads from the database. A tile's tag tells them apart: null marks the
 * add tile, and otherwise it is the item's Bundle.
 */
package com.valtazo.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valtazo.activities.NewHomeActivity;
import com.valtazo.home.R;
import com.valtazo.views.RoundedImageView;
import com.valtazo.views.RoundedImageWithText;

import java.util.ArrayList;

/**
 * base class for folder slides
 * 
 */
public abstract class EditableHomeSFragment extends UIUFragment {

	/**
	 * Must match the number of tile views added to mViewItems in onCreateView.
	 */
	public static final int NUM_OF_ITEMS_IN_SLIDE = 6;
	
	protected ToggleButton mEditToggleButton;
	private ArrayList<RoundedImageWithText> mViewItems;
	protected Resources mRes;
	protected Context mContext;
	/**
	 * Read from the "slideid" argument, and -2 when that argument is absent.
	 */
	protected int mSLideId;

	/**
	 * Position of the add tile after the last load, or -1 when no add tile was placed.
	 */
	private int mAddItemIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mRes = activity.getResources();
		// Uses the application context, so background loads do not hold on to the activity.
		mContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);

		// Fragment arguments must be set before this view is created.
		int id = getArguments().getInt("slideid", -2);
		setSlideId(id);
		
		// The list order is the display order: item i is shown in view i.
		mViewItems = new ArrayList<RoundedImageWithText>(NUM_OF_ITEMS_IN_SLIDE);
		mViewItems.add(mItem0);
		mViewItems.add(mItem1);
		mViewItems.add(mItem2);
		mViewItems.add(mItem3);
		mViewItems.add(mItem4);
		mViewItems.add(mItem5);

		// Tiles stay hidden until the first load finishes.
		clearAllViews();
		


		mEditToggleButton = (ToggleButton) mRootView
				.findViewById(R.id.edit_button);
		
		mEditToggleButton.setVisibility(View.VISIBLE);
		
		mEditToggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleEditMode();
			}
		});

		TextView tv = (TextView) findViewById(R.id.tip_text);
		tv.setText(getToolTipText());

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Edit mode is dropped whenever the fragment resumes; toggleEditMode then starts its own
		// reload alongside the one below.
		if (mEditToggleButton.isChecked()) {
			mEditToggleButton.setChecked(false);
			toggleEditMode();
		}

		new ItemsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	@Override
	public void onClick(View v) {
		// addAddViewItem clears the add tile's tag, so a null tag sends the tap to onAddClicked.
		if (v.getTag() == null) {
			onAddClicked();
		} else {
			onItemsClicked((Bundle) v.getTag());
		}
	}

	public void disableEditMode() {
		// Exceptions are printed and swallowed, so callers need no lifecycle checks before calling
		// this.
		try {
			if ((mEditToggleButton != null) && mEditToggleButton.isChecked()) {
				mEditToggleButton.setChecked(false);
				toggleEditMode();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// This function is used to set the id of the slide
	private void setSlideId(int slideId) {
		mSLideId = slideId;

	}

	/**
	 * We have two modes - edit mode and regular mode. this function toggles
	 * modes
	 */
	protected void toggleEditMode() {

		// if we went out of edit mode
		if (!mEditToggleButton.isChecked()) {

			// The button's state has already changed when this runs, so unchecked means edit mode
			// was just left: delete marks are cleared and a reload brings back the add tile.
			for (RoundedImageWithText current : mViewItems) {
				current.setDeleteMode(false);
			}
			
			reloadItemsFromDb();
			
			((NewHomeActivity)getActivity()).changeBackroundViewInEditMode(false);
			
			return;
		}

		// if we are in edit mode
		
		// we don't allow making delete mode in case there's no items in slide
		if (mViewItems.get(1).getVisibility() != View.VISIBLE) {
			// With no items, view 0 holds the add tile and view 1 is hidden, so entering edit mode
			// is refused by unchecking the button. With one item, view 1 is the visible add tile,
			// so edit mode is allowed.
			mEditToggleButton.setChecked(false);
			return;
		}
		
		// Hides the add tile while deleting. A value of -1 means there is no add tile, and 0 only
		// happens with no items, which the check above already refused.
		if (mAddItemIndex >0 ) {
			mViewItems.get(mAddItemIndex).setVisibility(View.INVISIBLE);
		}
		
		for (RoundedImageWithText current : mViewItems) {
			current.setDeleteMode(true);
		}
		
		((NewHomeActivity)getActivity()).changeBackroundViewInEditMode(true);

	}

	/**
	 * Called on a worker thread by ItemsLoader, so implementations must not touch views.
	 */
	abstract protected ArrayList<EditableHomeItem> loadItemsInBg();

	/**
	 * @return a string that will be displayed as the tool tip of this folder
	 */
	abstract protected String getToolTipText();

	abstract protected void onAddClicked();

	abstract protected void onItemsClicked(Bundle bundle);

	abstract protected void configureViewItem(RoundedImageWithText view);
	
	/**
	 * Runs asynchronously; the tiles change only once onPostExecute runs.
	 */
	protected void reloadItemsFromDb() {
		new ItemsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	private void onItemsLoaded(ArrayList<EditableHomeItem> items) {
		// this will indicate if we inserted the add button
		mAddItemIndex = -1;
		
		TextView tv = (TextView) findViewById(R.id.tip_text);
		
		// An empty list shows the tip text and forces edit mode off.
		if (items.size() == 0) {
			tv.setVisibility(View.VISIBLE);
			if(mEditToggleButton.isChecked()){
				mEditToggleButton.setChecked(false);
				toggleEditMode();
			}
		} else {
			tv.setVisibility(View.GONE);
		}
		
		int i , itemsSize;
		// Fills tiles in order and stops at six even if more items arrive. The tag is set before
		// configureViewItem because subclasses read it there.
		for (i = 0, itemsSize = items.size(); (i < itemsSize) && (i < mViewItems.size()); i++) {
			RoundedImageWithText currentView = mViewItems.get(i);
			EditableHomeItem currentItem = items.get(i);
			currentView.setLabel(currentItem.getTitle());
			currentView.setTag(currentItem.getExtra());
			configureViewItem(currentView);
			currentView.setVisibility(View.VISIBLE);
		}

		// initialize the add button
		if ((itemsSize < NUM_OF_ITEMS_IN_SLIDE) && !mEditToggleButton.isChecked()) {
			// Example: with four items i is 4, so view 4 becomes the add tile, mAddItemIndex
			// becomes 4 and view 5 is hidden. With six items no add tile is placed and
			// mAddItemIndex stays -1; none is placed in edit mode either.
			addAddViewItem(mViewItems.get(i), i);
			i++;
		}

		// insert invisible view items at the rest of the spots
		for (; i < mViewItems.size(); i++) {
			mViewItems.get(i).setVisibility(View.INVISIBLE);
		}
	}

	private class ItemsLoader extends
			AsyncTask<Void, Void, ArrayList<EditableHomeItem>> {

		@Override
		protected ArrayList<EditableHomeItem> doInBackground(Void... params) {
			// Runs off the main thread; the framework then passes the result to onPostExecute on
			// the main thread.
			return loadItemsInBg();
		}

		@Override
		protected void onPostExecute(ArrayList<EditableHomeItem> result) {
			onItemsLoaded(result);
		}

	}

	private void clearAllViews() {
		for (View view : mViewItems) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void addAddViewItem(RoundedImageWithText viewItem, int position) {
		viewItem.setVisibility(View.VISIBLE);

		RoundedImageView img = viewItem.getImage();
		img.setRoundBackground(true);
		img.setImageDrawable(mRes.getDrawable(R.drawable.plus_add));
		img.setBackgroundColor(mRes.getColor(R.color.slide_button_plus_add));

		viewItem.setLabel(mRes.getString(R.string.add));
		viewItem.setTextFont("DroidSerif-Italic.ttf");
		viewItem.setTextColor(mRes.getColor(R.color.instruction_tips));

		// The null tag is what onClick uses to send taps on this tile to onAddClicked.
		viewItem.setTag(null);

		mAddItemIndex = position;
	}

	public static interface EditableHomeItem {
		public Bundle getExtra();

		public String getTitle();
	}

}
