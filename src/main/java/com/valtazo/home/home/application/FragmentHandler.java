package com.valtazo.home.home.application;

import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.home.fragments.ChooseDestinationFragment;

import java.util.ArrayList;

/**
 * What the slide fragments ask of the activity hosting them (NewHomeActivity, InviteWiserActivity):
 * fragments cast getActivity() to it.
 */
public interface FragmentHandler {

    void addSlide(int slideTypeId, String slideImagePath);

    void callFragment(int container, Fragment fragmentToAdd, String tag);

    void dismissInviteDialog();

    void doGmailLogin();

    ArrayList<Slide> getCurrentSlides();

    String getCurrentWiserId();

    GoogleApiClient getGoogleApiClient();

    void hideFoftKeaboard(View view);

    void initializeAdapterFromParse();

    void inviteNewWiser(String email, String phoneNumber, String wiserName, String defaultMessage);

    void refreshLocalSlide();

    void refreshPagerSlides(String wiserId, Slide slide, String fragmentTag, int position);

    void refreshSlideData(String slideId, int slidePosition);

    void removeFragment(Fragment toBeRemoved);

    void removeSlide(Slide slide);

    void replaceFragment(Fragment fragment);

    void showDirectionBuilder(String originAddress, String destinationAddress, ChooseDestinationFragment.ProgressBarVisibilityListener progressBarVisibilityListener);

    void showInviteDialog(ParseUser user, String wiserId);

    void showSlideChooserDialog();

    void showSlideRemoverDialog(ArrayList<Slide> currentSlides);

    void showWiserMenuChooserDialog();
}
