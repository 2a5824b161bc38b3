/*
 * Shows a sign-in suggestion screen whose single button forwards the tap to the host activity
 * through SignInListener. onAttach casts the activity to that interface and fetches the app's
 * analytics tracker, so the host must implement SignInListener and the application must be a
 * WiserApp.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.Tracker;
import com.valtazo.home.R;
import com.valtazo.home.WiserApp;
import com.valtazo.home.views.CustomTextView;

public class SignInSuggestionFragment extends BaseFragment {
    private Context mContext;
    private View mRootView;
    private Tracker mTracker;
    private SignInListener mSignInListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.login_suggestion_slide, container, false);
        mContext = container.getContext();
        sendScreenAnalytics(getClass().getSimpleName());
        CustomTextView signInButton = mRootView.findViewById(R.id.login_with_google_btn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onAttach having stored the listener before any click can arrive.
                mSignInListener.onSignIn();
            }
        });
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mTracker = ((WiserApp) getActivity().getApplicationContext()).getDefaultTracker();
        mSignInListener = (SignInListener) activity;
    }

    /**
     * Callbacks the host activity provides; only onSignIn is called from here.
     */
    public interface SignInListener {
        void onSignIn();

        void onCompanionRequestHandled();

        void configureViewPagerArrows();
    }
}
