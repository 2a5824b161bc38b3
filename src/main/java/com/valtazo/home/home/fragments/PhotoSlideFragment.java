/*
 * Slide page that builds on the UIUFragment view, sets the header title to the photo wallet string
 * with an orange title background, and sends a screen analytics event named after the class.
 */
package com.valtazo.home.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtazo.home.R;

public class PhotoSlideFragment extends UIUFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mTitle.setText(R.string.photo_wallet);
        mHeader.setBackgroundResource(R.drawable.slide_title_orange);
        sendScreenAnalytics(this.getClass().getSimpleName());
        return mRootView;
    }

}
