/*
 * Quick settings slide: after the UIUFragment base builds the view, onCreateView only sets the
 * header text and green background, then returns the base mRootView.
 */
package com.valtazo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtazo.home.R;

public class SettingSlideFragment extends UIUFragment {
	
	public SettingSlideFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mTitle.setText("Quick Settings");
		mHeader.setBackgroundResource(R.drawable.slide_title_green);
		return mRootView;
	}
}
