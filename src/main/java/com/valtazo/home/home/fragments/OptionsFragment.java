/*
 * Shows an options screen with a header title, a close button, left and right buttons and a
 * vertical list of labeled action items, and forwards every tap to the hosting activity through
 * the callback interface. The title and items are set with setTitle and addActionItem, and
 * populateActionItemArea reads mActionItems only during onCreateView, so items added later appear
 * only once the view is rebuilt. onSaveInstanceState flattens the items into parallel label and id
 * lists, and onCreate rebuilds them. onAttach rejects any host activity that does not implement
 * callback.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valtazo.home.R;
import com.valtazo.home.views.CustomTextView;

import java.util.ArrayList;

public class OptionsFragment extends BaseFragment implements OnClickListener{

	public static final String FRAGMENT_TAG = "OptionsFragment";
	
	private static final String STATE_TITLE = "options_title";
	private static final String STATE_ITEM_LABELS = "options_item_labels";
	private static final String STATE_ITEM_IDS = "options_item_ids";
	
	private View mRootView;
	
	private String mTitle = "";
	
	/**
	 * List order is both the on-screen row order and the index pairing used for the saved label
	 * and id lists.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>(3);
	
	/**
	 * Assigned in onAttach; every click handler null-checks it before calling.
	 */
	private callback mListener;
	
	private static class ActionItem {
		public String lable;
		public int actionId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout attributes are not resolved against
		// the container argument.
		mRootView = inflater.inflate(R.layout.options_fragment, null);
		sendScreenAnalytics(this.getClass().getSimpleName());
		mRootView.findViewById(R.id.header_btn_left).setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if(null != mListener){
							mListener.onCloseClicked();
						}
					}
				});
		// Must run after mRootView is assigned, because the private findViewById returns null
		// until then.
		populateActionItemArea();
		
		CustomTextView title = (CustomTextView) findViewById(R.id.header_title_text);
		title.setText(mTitle);
		
		setUpClickListener(R.id.options_btn_left);
		setUpClickListener(R.id.options_btn_rigth);
		
		return mRootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null != savedInstanceState){
			mTitle = savedInstanceState.getString(STATE_TITLE);
			ArrayList<String> labels = savedInstanceState.getStringArrayList(STATE_ITEM_LABELS);
			int[] ids = savedInstanceState.getIntArray(STATE_ITEM_IDS);
			if(null != labels && null != ids){
				// Clearing first makes the saved items replace any added before onCreate instead
				// of being appended to them.
				mActionItems.clear();
				// Stops at the shorter of the two arrays; for example, 3 labels and 2 ids restore
				// only 2 items.
				for(int i = 0; i < labels.size() && i < ids.length; i++){
					addActionItem(labels.get(i), ids[i]);
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_TITLE, mTitle);
		// A Bundle cannot hold ActionItem directly, so each item is split so that labels.get(i)
		// pairs with ids[i].
		ArrayList<String> labels = new ArrayList<String>(mActionItems.size());
		int[] ids = new int[mActionItems.size()];
		for(int i = 0; i < mActionItems.size(); i++){
			labels.add(mActionItems.get(i).lable);
			ids[i] = mActionItems.get(i).actionId;
		}
		outState.putStringArrayList(STATE_ITEM_LABELS, labels);
		outState.putIntArray(STATE_ITEM_IDS, ids);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Failing here at attach time means later calls through mListener can rely on the host
		// implementing callback.
		if(!(activity instanceof OptionsFragment.callback)){
			throw new IllegalStateException("Options fragment requires callback adcitivty");
		}
		
		mListener = (OptionsFragment.callback)activity;
	}
	
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	public void addActionItem(String actionLabel, int actionId){
		ActionItem item = new ActionItem();
		
		item.actionId = actionId;
		item.lable = actionLabel;
		
		mActionItems.add(item);
	}


	@Override
	public void onClick(View view) {
		
		if(null == mListener){
			return;
		}
		
		// Only the two option buttons are registered with this listener, so any other id falls
		// through and is ignored.
		switch(view.getId()){
		
		case R.id.options_btn_left:
			mListener.onLeftBtnClicked();
			break;
		case R.id.options_btn_rigth:
			mListener.onRightBtnClicked();
			break;
		}
		
	}

	
	private void setUpClickListener(int id){
		findViewById(id).setOnClickListener(this);
	}
	
	private void populateActionItemArea(){
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.options_content);
		// Removing the old rows first keeps a rebuilt view from duplicating the list.
		contentLayout.removeAllViews();
		
		LayoutInflater inflater = LayoutInflater.from(mRootView.getContext());
		
		for(final ActionItem item: mActionItems){
			inflater.inflate(R.layout.options_action_item, contentLayout, true);
			
			// Because attachToRoot is true, inflate returns the parent, so the new row is taken as
			// the last child; with two rows present, the count becomes 3 and index 2 is the new
			// row.
			CustomTextView view = (CustomTextView) contentLayout.getChildAt(contentLayout.getChildCount()-1);
			
			// Each row's listener captures its own id and reports it through onActionItemClicked.
			final int actionId = item.actionId;
			
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(null != mListener){
						mListener.onActionItemClicked(actionId);
					}
				}
			});
			
			view.setText(item.lable);
		}
	}

	public static interface callback{
		public void onLeftBtnClicked();
		public void onRightBtnClicked();
		public void onCloseClicked();
		public void onActionItemClicked(int actionId);
	}

	private View findViewById(int id){
		if(null != mRootView){
			return mRootView.findViewById(id);
		}
		
		return null;
	}

}
