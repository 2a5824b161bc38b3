/*
 * Popup where the user picks a map place and names it, then saves it as a Direction for a slide
 * and closes itself. Create it with newInstance, which stores the remote slide id and local slide
 * id that onCreateView reads from the arguments. Picking a place starts the PlacePicker with
 * request code 1234, and onActivityResult fills newDirection and the address label. The create
 * button checks both, then stores the Direction in the local database or sends it remotely,
 * depending on the isFirstRun preference. The host activity must be a FragmentHandler, and
 * setProgressBarListener must be called before create is tapped.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.home.database.DirectionSlideDataBase;
import com.valtazo.home.home.utilities.AppUtils;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseEditText;
import com.valtazo.home.views.BaseTextView;

public class ChooseDestinationFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "ChooseDestination";

    BaseTextView mSearchOnMapBtn;

    BaseTextView mCloseBtn;

    BaseTextView mCreateBtn;

    BaseEditText mDestinationTitle;

    BaseTextView mDestinationAddress;

    private String mSlideLocalId;

    private GoogleApiClient mGoogleApiClient;

    private String mSlideId;

    private FragmentHandler mFragmentHandler;

    /**
     * Null until a place is picked; onClick refuses to save while it is still null.
     */
    private Direction newDirection;

    private ProgressBarVisibilityListener listener;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a FragmentHandler.
        mFragmentHandler = (FragmentHandler) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.choose_destination_fragment, container, false);
        sendScreenAnalytics(this.getClass().getSimpleName());
        mSearchOnMapBtn = (BaseTextView) view.findViewById(R.id.choose_destination_search_on_map);
        mCreateBtn = (BaseTextView) view.findViewById(R.id.choose_destination_create);
        mCloseBtn = (BaseTextView) view.findViewById(R.id.choose_destination_cancel);
        mDestinationTitle = (BaseEditText) view.findViewById(R.id.choose_destination_wiser_location);
        mDestinationAddress = (BaseTextView) view.findViewById(R.id.destination_manual_destination);
        // Any touch on the top area hides the keyboard; returning false lets the touch continue to
        // the views beneath.
        view.findViewById(R.id.llTop).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppUtils.hidekeyPad(getActivity(), view.findViewById(R.id.llTop));
                return false;
            }
        });

        mGoogleApiClient = mFragmentHandler.getGoogleApiClient();

        mSearchOnMapBtn.setOnClickListener(this);
        mCreateBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);

        // The arguments come from newInstance; a fragment created without them fails here on a
        // null Bundle.
        mSlideId = getArguments().getString("objectId");
        mSlideLocalId = getArguments().getString("localSlideId");

        // A tap on the dimmed background dismisses the popup the same way as cancel.
        view.findViewById(R.id.touchble_popup_background).setOnClickListener(this);
        return view;
    }

    public void setProgressBarListener(ChooseDestinationFragment.ProgressBarVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * parseId is used when saving remotely and localSlideId when saving locally, so callers pass
     * both.
     */
    public static ChooseDestinationFragment newInstance(String parseId, String localSlideId) {
        Bundle args = new Bundle();
        args.putString("objectId", parseId);
        args.putString("localSlideId", localSlideId);
        ChooseDestinationFragment fragment = new ChooseDestinationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_destination_cancel:
                mFragmentHandler.removeFragment(this);
                break;
            case R.id.choose_destination_search_on_map:
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    // The request code 1234 must match the check in onActivityResult, or the
                    // picked place is ignored.
                    startActivityForResult(builder.build(getActivity()), 1234);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                break;
            case R.id.choose_destination_create:
                sendEventAnalytics("ChooseDestinationSlide - Direction Added");
                if (newDirection == null) {
                    Utils.showAlert(getActivity(), getResources().getString(R.string.pick_a_location), getResources().getColor(R.color.directions_slide_title_color));
                } else {
                    // An empty title, or an address label still showing the no_address text, keeps
                    // the popup open, focuses the title and shows the keyboard.
                    if (mDestinationTitle.getText().toString().equals("") || mDestinationAddress.getText().toString().equals(getString(R.string.no_address))) {
                        Utils.showAlert(getActivity(), getString(R.string.enter_a_destination), getResources().getColor(R.color.directions_slide_title_color));
                        mDestinationTitle.requestFocus();
                        AppUtils.showkeyPad(getActivity(), mDestinationTitle);
                        return;
                    }
                    newDirection.setName(mDestinationTitle.getText().toString());
                    // The listener is called without a null check, so setProgressBarListener must
                    // have been called before this point.
                    listener.changeProgressBarVisibility(true);
                    // Local saves write to the database under the local slide id and refresh at
                    // once. Remote saves run asynchronously and refresh slide mSlideId when the
                    // callback arrives.
                    if (isLocal()) {
                        newDirection.setSlideID(mSlideLocalId);
                        DirectionSlideDataBase.insertItem(newDirection, mSlideLocalId, getActivity());
                        mFragmentHandler.refreshLocalSlide();
                    } else {
                        ParseApi.addDirectionToSlide(newDirection, mSlideId, new SimpleCallback<String>() {
                            @Override
                            public void onDone(String param) {
                                Log.d("adding direction", "result: " + param);
                                mFragmentHandler.refreshSlideData(mSlideId, 1);
                            }
                        });
                    }
                    // The popup is removed right away, before any remote save has finished; the
                    // remote callback still calls mFragmentHandler afterwards.
                    mFragmentHandler.removeFragment(this);
                    mFragmentHandler.hideFoftKeaboard(getView());
                }
                break;
            case R.id.touchble_popup_background:
                mFragmentHandler.removeFragment(this);
                break;
        }
    }

    /**
     * isFirstRun defaults to true, so with no stored value every save goes to the local database.
     */
    protected boolean isLocal() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("isFirstRun", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        Log.d(TAG, "" + requestCode);
        Log.d(TAG, "" + resultCode);
        // Only a successful result for this fragment's picker request is handled; a cancelled pick
        // leaves the previous choice in place.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            final Place place = PlacePicker.getPlace(data, getActivity());
            Log.d(TAG, place.toString());
            Log.d(TAG, place.getAddress().toString());
            Log.d(TAG, place.getName().toString());
            final Handler mHandler = new Handler();

            String.format("Place: %s", place.getName());
            Log.d("adding direction", "place " + place.getName());

            newDirection = new Direction();
            newDirection.setLat(place.getLatLng().latitude);
            newDirection.setLon(place.getLatLng().longitude);
            newDirection.setAddress((String) place.getAddress());


            // With an empty address, the place name fills the address label and the title is
            // cleared, so the user has to type a title before saving.
            if (place.getAddress().toString().isEmpty() == false) {
                mDestinationAddress.setText(place.getAddress());
            } else {
                mDestinationAddress.setText(place.getName());
                mDestinationTitle.setText("");
            }
        }
    }

    /**
     * Lets the host show a progress indicator while a direction is being saved.
     */
    public interface ProgressBarVisibilityListener {
        void changeProgressBarVisibility(boolean state);
    }
}
