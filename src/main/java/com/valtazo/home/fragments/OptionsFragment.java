/*
 * Builds an options panel with a titled header, a close button, left and right buttons and a
 * column of labelled action items. Every click is reported to the host activity through the
 * callback interface. setTitle and addActionItem only store their values, and onCreateView applies
 * them, so both must be called before the view is created.
 */
package com.valtazo.home.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valtazo.home.R;
import com.valtazo.views.CustomTextView;

import java.util.ArrayList;

public class OptionsFragment extends Fragment implements View.OnClickListener{
	
	private String mTitle = "";
	private View mRootView;
	private callback mListener;
	
	
	public OptionsFragment() {
		mActionItems = new ArrayList<ActionItem>(3);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.options_fragment, null);
		
		findViewById(R.id.header_btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					mListener.onCloseClicked();
				}
			}
		});
		populateActionItemArea();
		((CustomTextView)findViewById(R.id.header_title_text)).setText(mTitle);
		setUpClickListener(R.id.options_btn_left);
		setUpClickListener(R.id.options_btn_rigth);
		return mRootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(!(activity instanceof callback)){
			// Hosts must implement callback; attaching to any other activity throws, which keeps
			// mListener either null or the host.
			throw new IllegalStateException("Options fragment requires callback adcitivty");
		}
		mListener = (callback)activity;
	}
	
	public void setTitle(String title){
		mTitle = title;
	}
	
	public String getTitle(){
		return mTitle;
	}
	
	private ArrayList<ActionItem> mActionItems;
	
	
	/**
	 * The header's left button reports onCloseClicked, the two option buttons go through onClick,
	 * and each action item reports the id it was added with.
	 */
	public static interface callback{
		void onLeftBtnClicked();
		void onRightBtnClicked();
		void onActionItemClicked(int i);
		void onCloseClicked();
	}
	
	/**
	 * populateActionItemArea is the only place items are rendered, so items added after
	 * onCreateView appear only when the view is recreated. Duplicate ids are kept and report the
	 * same id.
	 */
	public void addActionItem(String label, int id){
		ActionItem item = new ActionItem();
		item.actionId = id;
		item.lable = label;
		mActionItems.add(item);
	}
	
	@Override
	public void onClick(View v) {
		if(mListener != null){
			switch(v.getId()){
				case R.id.options_btn_left:
					mListener.onLeftBtnClicked();
					break;
				case R.id.options_btn_rigth:
					mListener.onRightBtnClicked();
					break;
			
			}
		}
	}
	
	private void setUpClickListener(int id){
		findViewById(id).setOnClickListener(this);
	}
	
	private void populateActionItemArea(){
		LinearLayout container = (LinearLayout) findViewById(R.id.options_content);
		container.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mRootView.getContext());
		CustomTextView childView;
		for(ActionItem item : mActionItems){
			// Inflating with attachToRoot set to true returns the container, not the new row, so
			// the row is taken as the container's last child.
			inflater.inflate(R.layout.options_action_item, container, true);
			childView = (CustomTextView) container.getChildAt(container.getChildCount() - 1);
			// Copied into a final local so that each row's listener reports its own item's id.
			final int actionId = item.actionId;
			childView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onActionItemClicked(actionId);
					}
				}
			});
			childView.setText(item.lable);
		}
	}
	
	private static class ActionItem{
		public int actionId;
		public String lable;
	}
	
	
	/**
	 * Returns null until onCreateView has set mRootView, so the setup helpers must only run from
	 * within onCreateView.
	 */
	private View findViewById(int id) {
		return mRootView != null ? mRootView.findViewById(id) : null;
	}
	
}
