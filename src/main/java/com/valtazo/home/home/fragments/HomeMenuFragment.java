package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.R;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.FragmentHandler;

import java.util.ArrayList;

/**
 * The home menu, opened from the home slide's press button: add a slide, remove a slide (online
 * only), help.
 * Shown by NewHomeActivity in wiser_mirror_activity_container.
 */
public class HomeMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The menu last made, while its view exists; null otherwise. NewHomeActivity removes it when
     * the home button is pressed.
     */
    public static HomeMenuFragment homeMenuFragment;

    private FragmentHandler mFragmentHandler;

    public static HomeMenuFragment newInstance() {
        homeMenuFragment = new HomeMenuFragment();
        return homeMenuFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentHandler; otherwise this cast throws on attach.
        mFragmentHandler = (FragmentHandler) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_menu_fragment, container, false);
        sendScreenAnalytics(getClass().getSimpleName());
        v.findViewById(R.id.home_menu_add_slide).setOnClickListener(this);
        v.findViewById(R.id.home_menu_remove_slide).setOnClickListener(this);
        v.findViewById(R.id.home_menu_help).setOnClickListener(this);
        v.findViewById(R.id.home_menu_cancel).setOnClickListener(this);
        // Tapping the background outside the menu closes it like cancel.
        v.findViewById(R.id.touchble_popup_background).setOnClickListener(this);
        // Slides are added and removed on the server: in local mode the pager's slides are fixed.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isFirstRun", true)) {
            v.findViewById(R.id.home_menu_add_slide).setVisibility(View.GONE);
            v.findViewById(R.id.home_menu_remove_slide).setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        if (homeMenuFragment == this) {
            homeMenuFragment = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The slide chooser and remover take this menu's place in the container.
            case R.id.home_menu_add_slide:
                mFragmentHandler.showSlideChooserDialog();
                break;
            case R.id.home_menu_remove_slide:
                // The remover lists the user's slides (types 1 and up) and a close row (type 12)
                ArrayList<Slide> slides = new ArrayList<>();
                for (Slide slide : mFragmentHandler.getCurrentSlides()) {
                    if (Integer.parseInt(slide.getType()) > 0) {
                        slides.add(slide);
                    }
                }
                Slide close = new Slide();
                close.setType("12");
                close.setName(getString(R.string.close));
                slides.add(close);
                mFragmentHandler.showSlideRemoverDialog(slides);
                break;
            case R.id.home_menu_help:
                mFragmentHandler.removeFragment(this);
                ((NewHomeActivity) getActivity()).showHelpDialog();
                break;
            default:
                mFragmentHandler.removeFragment(this);
                break;
        }
    }
}
