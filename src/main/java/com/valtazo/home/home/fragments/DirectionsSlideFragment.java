/*
 * Shows one home-screen slide of saved destinations. It loads them from a local table
 * (loadItemsInBg) or from Parse (loadItemsFromParseInBg, loadItemsOfflineFromParseInBg), and the
 * Parse paths turn each Direction into an Item whose Bundle holds coordinates, name, address and
 * objectId. A tap either deletes the item in edit mode or starts navigation to its address. Adding
 * is limited for non-subscribers and needs Google Play Services. cachedDirections is shared by the
 * load paths, the compare step and the add check.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.parse.ParseObject;
import com.valtazo.home.ParseTools.ComplicatedCallBack;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Direction;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.Services.WiserHomeService;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.database.DBHelper;
import com.valtazo.home.home.database.DirectionSlideDataBase;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the progress listener for ChooseDestinationFragment, which is passed as "this" to
 * showDirectionBuilder when adding a destination.
 */
public class DirectionsSlideFragment extends EditableHomeSFragment implements ChooseDestinationFragment.ProgressBarVisibilityListener {
    private static final String PARAM_LAT = "lat";
    private static final String PARAM_LON = "lon";
    private static final String PARAM_NAME = "name";
    private Dialog customDialog;
    private String mZoom = "10";
    private String TAG = "DirectionsSlideFragment";
    private String mSlideNo, mSlideName;
    private String mSlideType;

    /**
     * Holds the last list built by a load path; each path replaces or clears it first,
     * onAddClicked reads its size, and the Parse path compares fresh results against it.
     */
    private ArrayList<EditableHomeSFragment.EditableHomeItem> cachedDirections = new ArrayList<EditableHomeItem>();
    private String mSlideLocalId;
    private String mSlideId;

    /**
     * Plain holder that getSlideDetails fills; title is the full direction name and bundle carries
     * the extras that onItemsClicked reads back.
     */
    private class Item implements EditableHomeSFragment.EditableHomeItem {

        public String title;
        public Bundle bundle;

        @Override
        public String getTitle() {
            return title;
        }
        @Override
        public Bundle getExtra() {
            return bundle;
        }
    }

    @Override
    protected void listItemsLoaded() {

    }

    /**
     * initSlide runs only after super.onCreateView has returned, and the view returned is the base
     * class's mRootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Log.d("dev", "onCreate view DirectionsSlideFragment");
        Log.i("slideAddBug", "dir slide, mSlideParseId: " + mSlideParseId);

        initSlide();

        sendAnalytics("DirectionSlide Screen");
        sendScreenAnalytics(this.getClass().getSimpleName());

        return mRootView;
    }

    /**
     * Builds one Direction per row of the local table for mSlideLocalId, adding each to both the
     * returned list and the cache; an empty cursor yields an empty list, and the cursor is closed
     * before returning.
     */
    @Override
    protected ArrayList<EditableHomeSFragment.EditableHomeItem> loadItemsInBg() {
        cachedDirections.clear();
        Cursor cursor = DirectionSlideDataBase.getCursorforDirectionInSlide(mContext, mSlideLocalId);
        ArrayList<EditableHomeSFragment.EditableHomeItem> itemList = new ArrayList<EditableHomeSFragment.EditableHomeItem>(cursor.getCount());
        while (cursor.moveToNext()) {
            Direction item = DirectionSlideDataBase.buildFromDb(cursor);
            itemList.add(item);
            cachedDirections.add(item);
        }

        cursor.close();
        Log.d("dev", "returning list size: " + itemList.size());
        return itemList;
    }

    /**
     * Returns an instance with no arguments; initSlide and the load paths call getArguments() and
     * read keys from it, so arguments must be set before the view is created.
     */
    public static DirectionsSlideFragment newInstace() {

        return new DirectionsSlideFragment();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    @Override
    public void changeProgressBarVisibility(boolean isShow) {
        if (isShow) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Fetches the slide by mSlideParseId, and the server's response code and isCache flag decide
     * whether the caller is told at once, after conversion, or not at all.
     */
    @Override
    protected void loadItemsFromParseInBg(final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback) {

        cachedDirections = new ArrayList<EditableHomeItem>();

        // With no "parseSlideId" argument the caller gets an empty list, not null, and no request
        // is made.
        if (getArguments().getString("parseSlideId") == null) {
            callback.onDone(cachedDirections);
            return;
        }

        ParseApi.getSlide(getActivity(), mSlideParseId, new ComplicatedCallBack<Slide>() {

            @Override
            public void onDone(Slide slide, int response, boolean isCache) {
                List<Direction> directions;
                List<Direction> list;

                // Once the fragment is detached the caller gets null and nothing else runs.
                if (!isAdded()) {
                    callback.onDone(null);
                    return;
                }

                // A missing slide with a known id makes the activity delete that slide, and the
                // callback is not called on this branch.
                if (slide == null && mSlideParseId != null) {
                    Log.e("directionsTest", "slide is null and id is not");
                    mActivityListener.deleteCurrentSlide(mSlideParseId);
                    return;
                } else if (slide == null) {
                    callback.onDone(null);
                    Log.e("directionsTest", "slide apps is null");
                    return;
                } else if (slide.getName().equals("error")) {
                    callback.onDone(null);
                    Log.e("directionsTest", "slide apps is ERROR");
                    return;
                }

                // A slide without a "directions" list is treated as empty before the integrity
                // check.
                list = slide.getList("directions");
                if (list == null) {
                    list = new ArrayList<Direction>();
                }
                directions = ParseApi.verifyDirectionsListIntegrity(list);

                Log.i("directionsTest", "response: " + response);
                Log.i("directionsTest", "directions: " + directions.size());

                // Response 1 copies the list into the cache; if the data is not from cache it is
                // also passed to the callback here, then the code goes on to getSlideDetails.
                if (response == 1) {
                    cachedDirections = Utils.copyList((ArrayList) directions);
                    if (!isCache) {
                        Log.d("callbackTest", "no cache");
                        callback.onDone(cachedDirections);
                    }
                } else {
                    // For any other response the new list is matched element by element against
                    // the cache with equalDirection. Example: two cached items and two new ones
                    // that match in order give isSame true.
                    boolean isSame = cachedDirections.size() == directions.size();
                    Log.d("directionsTest", "same: " + isSame);
                    if (isSame) {
                        for (int i = 0; i < cachedDirections.size(); i++) {
                            if (!directions.get(i).equalDirection(cachedDirections.get(i))) {
                                isSame = false;
                                break;
                            }
                        }
                    }
                    // An unchanged, non-empty list ends here with no callback. An empty server
                    // list still goes on, so an empty result gets reported.
                    if (isSame && directions.size() > 0) {
                        Log.d("callbackTest", "same");
                        return;
                    }
                }

                Log.i("callbackTest", "directions getSlideDetails");

                getSlideDetails(directions, callback);
            }
        });
    }

    /**
     * obj is cast to Direction, so callers must pass one. isAdded() below is the fragment's
     * attachment check, while the plain isAdded is this method's flag telling whether obj should
     * be appended to the fetched list.
     */
    @Override
    protected void loadItemsOfflineFromParseInBg(final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback, final ParseObject obj, final boolean isAdded) {
        final Direction newDirection = (Direction) obj;
        cachedDirections = new ArrayList<EditableHomeItem>();

        if (getArguments().getString("parseSlideId") == null) {
            callback.onDone(cachedDirections);
            Log.e("deleteAPPbUG", "Slide ID was null empty list was returned");
            return;
        }

        ParseApi.getDirectionsBySlide(getActivity(), getArguments().getString("parseSlideId"), new SimpleCallback<List<Direction>>() {
            @Override
            public void onDone(List<Direction> directions) {
                // When detached, or when the fetch returns null, the callback is never called.
                if (!isAdded()) {
                    return;
                }
                if (directions != null) {
                    if (isAdded) {
                        directions.add(newDirection);
                        cachedDirections.add(newDirection);
                    }
                    Log.e("deleteAPPbUG", "get dir from parse");
                    getSlideDetails(directions, callback);
                }
            }

        });
    }

    /**
     * Returns true only for SUCCESS. For an error the user can resolve, it shows the library's
     * dialog with request code 2404 before returning false.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if(result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, 2404).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the cache as Items with the bundle keys latitude, longitude, name, address and
     * objectId, then passes it to the callback; a null list gives an empty one.
     */
    private void getSlideDetails(
            List<Direction> directions,
            SimpleCallback<ArrayList<EditableHomeItem>> callback) {

        sendAnalytics("DirectionSlideScreen - Loading directions");

        cachedDirections = new ArrayList<EditableHomeItem>();

        if (directions != null) {
            for (Direction objDirection : directions) {
                Item item = new Item();
                String directionName = objDirection.getName();

                // Cuts the name to its first word for the log line only. Example: "Home Office"
                // logs as "Home", while the item title keeps the full name.
                if (!TextUtils.isEmpty(directionName) && directionName.indexOf(" ") > 0) {
                    directionName = directionName.substring(0, directionName.indexOf(" "));
                }

                item.title = objDirection.getName();

                Bundle extra = new Bundle();

                extra.putDouble("latitude", objDirection.getLat());
                extra.putDouble("longitude", objDirection.getLong());
                extra.putString("name", objDirection.getName());
                extra.putString("address", objDirection.getAddress());
                extra.putString("objectId", objDirection.getObjectId());

                item.bundle = extra;

                cachedDirections.add(item);

                Log.e("dev", "got direction: " + directionName + " from server");
            }
        }

        Log.w("callbackTest", "directions callback called");
        callback.onDone(cachedDirections);
    }

    /**
     * Reads the slide arguments into fields; the visible title is always the directions string,
     * whatever "slide_name" holds. The call also prepares the direction table in the database.
     */
    private void initSlide() {
        mSlideName = (String) getArguments().get("slide_name");
        if (null == mSlideName)
            mSlideName = getString(R.string.directions);
        mTitle.setText(R.string.directions);
        mSlideNo = (String) getArguments().get("slide_no");
        mSubTitle.setText(mSlideNo);

        setHeaderBackground(R.color.directions_slide_title_color);

        mSlideLocalId = getArguments().getString("localSlideId");
        mSlideId = getArguments().getString("parseSlideId");

        mSlideType = String.valueOf(8);

        mEditToggleButton.setChecked(false);
        DBHelper.createDirectionTable(getActivity().getApplicationContext());
    }

    /**
     * A user who is not subscribed and already has a direction sees the upgrade dialog instead.
     * Otherwise the builder opens only when Play Services are available, and the service is
     * stopped in every case.
     */
    @Override
    protected void onAddClicked() {
        sendAnalytics("DirectionSlideScreen - onAddClicked");
        if (cachedDirections.size() >= 1 && !tinyDB.getBoolean("is_subscribed", false)) {
            Utils.showWiserPLUSDirectionDialog(getActivity());
        } else if (isGooglePlayServicesAvailable(getActivity())) {
            mFragmentHandler.showDirectionBuilder(mSlideId, mSlideLocalId, this);
        }

        Utils.stopWiserService(getActivity());
    }

    @Override
    public String getParseId() {
        return mSlideParseId;
    }

    /**
     * In edit mode a tap deletes the item, and isDeleting makes further taps do nothing until a
     * remote removal returns. Outside edit mode the tap starts navigation.
     */
    @Override
    protected void onItemsClicked(Bundle extra) {
        if (mEditToggleButton.isChecked()) {
            if (!isDeleting) {
                sendAnalytics("DirectionSlideScreen - Direction deleted");
                isDeleting = true;
                final String objectId = (String) extra.get("objectId");

                // Saving state that changes were made.
                isDeleting = true;
                // Records in default preferences that local changes were made, using commit so the
                // write finishes before going on.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("localChangesMade", true).commit();
                Log.d("showPopTest", "changes made 398? " + PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("localChangesMade", false));

                // Local slides delete by the bundle's "Id" and reload from the database at once;
                // remote ones remove by objectId, tell companions and then refresh.
                if (isLocal()) {
                    DirectionSlideDataBase.deleteItem((Integer) extra.get("Id"), mContext, mSlideLocalId);
                    isDeleting = false;
                    reloadItemsFromDb();
                } else {
                    ParseApi.removeDirectionFromSlide(objectId, mSlideId, new SimpleCallback<String>() {
                        @Override
                        public void onDone(String res) {
                            // isDeleting is cleared when the call returns.
                            isDeleting = false;
                            if (res != null) {
                                Log.d("remove direction", "result: " + res);
                            }
                            ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                                @Override
                                public void onDone(final ArrayList<Invitation> res) {
                                    if (res != null && res.size() > 0) {
                                        for (final Invitation invitation : res) {
                                            // Only invitations with status 0 get the update push,
                                            // one push per companion.
                                            if (invitation.getStatus() == 0) {
                                                JSONObject pushObj = ParseApi.createUpdateRequestObject(mSlideParseId, 1, "", getString(R.string.wiser_updated), true);
                                                ParseApi.push(invitation.getCompanionID(), null, pushObj, new SimpleCallback<String>() {
                                                    @Override
                                                    public void onDone(String res) {
                                                        Log.d(TAG, "push sent: " + res + ", to: " + invitation.getCompanionID());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            });
                            // Runs right after the invitation request is started, without waiting
                            // for the pushes.
                            refreshSlide();
                        }
                    });
                }
            }
        } else {
            sendAnalytics("DirectionSlideScreen - Open Direction Map");
            try {
                // The navigation URI is "google.navigation:q=" followed by the stored address
                // string.
                Uri wazeIntentUri = Uri.parse("google.navigation:q=" + extra.getString("address"));
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, wazeIntentUri);
                wazeIntent.setPackage("com.google.android.apps.maps");
                startActivity(new Intent(Intent.ACTION_VIEW, wazeIntentUri));
            } catch (ActivityNotFoundException anfe) {
                // If no app can handle navigation, open Waze in Google Play:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
                // If nothing handles the navigation intent, a Play Store listing opens instead and
                // the exception is reported.
                Crashlytics.logException(anfe);
            }
        }

        // Runs after either branch; the host must be a NewHomeActivity because of the cast.
        if (Utils.isLayoutOverlayPermissionGranted(getActivity())) {
            ((NewHomeActivity) getActivity()).callWiserService();
        }
    }

    @Override
    protected void onSOSCalling() {
    }

    @Override
    protected void configureViewItem(RoundedImageWithText item) {
        // Skips setting the icon once detached; image errors are logged and reported, not thrown.
        if (isDetached()) return;
        try {
            Utils.setImageURI(R.drawable.directions_icon, item.getImage());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    protected String getToolTipText() {
        // Returns an empty string when detached, so getResources() is not called then.
        if (isDetached()) return "";
        return getResources().getString(R.string.tool_tip_direction_slide);
    }

    /**
     * Stops WiserHomeService each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();

        Intent i = new Intent(getActivity(), WiserHomeService.class);
        getActivity().stopService(i);
    }
}
