/*
 * Shows a pop-up of slide types. Each button asks the host's FragmentHandler to add a slide of
 * that type with a localized title. Every tap, including cancel and the background, ends by
 * removing this fragment. onAttach casts the host activity to FragmentHandler, so the host must
 * implement it before onClick can run.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtazo.home.R;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.views.BaseTextView;

public class SlideChooserFragment extends BaseFragment implements View.OnClickListener {

    private FragmentHandler mFragmentHandler;
    private BaseTextView appBtn;
    private BaseTextView settingBtn;
    private BaseTextView reminderBtn;
    private BaseTextView favPeopleBtn;
    private BaseTextView directionsBtn;
    private BaseTextView sosBtn;
    private BaseTextView cancelBtn;

    @Override
    public void onAttach(Activity mActivity) {
        super.onAttach(mActivity);
        // Throws ClassCastException for a host that does not implement FragmentHandler.
        mFragmentHandler = (FragmentHandler) mActivity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment system adds the returned view to the container.
        View v = inflater.inflate(R.layout.slide_chooser_fragment, container, false);
        sendScreenAnalytics(getClass().getSimpleName());
        favPeopleBtn = v.findViewById(R.id.slide_chooser_fav_btn);
        appBtn = v.findViewById(R.id.slide_chooser_apps_btn);
        directionsBtn = v.findViewById(R.id.slide_chooser_directions_btn);
        sosBtn = v.findViewById(R.id.slide_chooser_sos_btn);
        settingBtn = v.findViewById(R.id.slide_chooser_settings_btn);
        reminderBtn = v.findViewById(R.id.slide_chooser_reminder_btn);
        cancelBtn = v.findViewById(R.id.slide_chooser_fav_cancel);

        favPeopleBtn.setOnClickListener(this);
        appBtn.setOnClickListener(this);
        directionsBtn.setOnClickListener(this);
        sosBtn.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        reminderBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // The background is clickable so a tap outside the buttons also closes the chooser.
        v.findViewById(R.id.touchble_popup_background).setOnClickListener(this);


        return v;
    }


    public static SlideChooserFragment newInstance() {
        return new SlideChooserFragment();
    }

    @Override
    public void onClick(View v) {
        // Type codes come from SettingsSlideFragment constants where one exists; the SOS and
        // reminder buttons pass 9 and 11 directly.
        switch (v.getId()) {
            case R.id.slide_chooser_fav_btn:
                mFragmentHandler.addSlide(SettingsSlideFragment.SLIDE_PEOPLE, getString(R.string.favorite_people_name));
                break;
            case R.id.slide_chooser_apps_btn:
                mFragmentHandler.addSlide(SettingsSlideFragment.SLIDE_APPLICATION, getString(R.string.home_title_apps));
                break;
            case R.id.slide_chooser_directions_btn:
                mFragmentHandler.addSlide(SettingsSlideFragment.SLIDE_DIRECTIONS, getString(R.string.home_title_directions));
                break;
            case R.id.slide_chooser_settings_btn:
                mFragmentHandler.addSlide(SettingsSlideFragment.SLIDE_SETTINGS, getString(R.string.home_title_setting));
                break;
            case R.id.slide_chooser_sos_btn:
                mFragmentHandler.addSlide(9, getString(R.string.home_title_sos));
                break;
            case R.id.slide_chooser_reminder_btn:
                mFragmentHandler.addSlide(11, getString(R.string.home_title_reminder));
                break;
            case R.id.slide_chooser_fav_cancel:
                mFragmentHandler.removeFragment(this);
                break;
            case R.id.touchble_popup_background:
                mFragmentHandler.removeFragment(this);
                break;
        }
        // Runs after the switch for every tap, so the analytics event is sent even for cancel and
        // background taps, and the fragment is removed even after a slide was added.
        sendEventAnalytics("SlideChooser - New Slide Added");
        mFragmentHandler.removeFragment(this);
    }
}
