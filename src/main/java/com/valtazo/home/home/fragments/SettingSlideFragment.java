/*
 * Slide page that builds on the UIUFragment view and sets the header title to the quick settings
 * string with a green title background. It reads the inherited mTitle, mHeader and mRootView
 * fields after the base onCreateView returns.
 */
package com.valtazo.home.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtazo.home.R;

public class SettingSlideFragment extends UIUFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mTitle.setText(R.string.quick_settings);
        mHeader.setBackgroundResource(R.drawable.slide_title_green);
        return mRootView;
    }

}
