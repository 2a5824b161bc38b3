/*
 * Shows one home slide of device-setting shortcuts (Wi-Fi, Bluetooth, location, sound, date and
 * time, battery), loaded either from the local settings table or from a remote Parse Slide,
 * depending on isLocal(). The loaders hand their lists to the base class through a callback and
 * keep cachedSettings in step with what is shown. The add flow checks that list for duplicates and
 * for the five-item limit. initSlide must run first, because it reads the slide ids from the
 * fragment arguments and registers the battery receiver that onDestroyView later unregisters.
 * Tapping an item opens the matching system settings screen, or deletes it while the edit toggle
 * is on. The "setting_alert" preference is set when a slide reaches five settings and cleared once
 * the upgrade message has been shown.
 */
package com.valtazo.home.home.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseObject;
import com.valtazo.home.ParseTools.ComplicatedCallBack;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.ParseObjects.UserSetting;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.Services.WiserHomeService;
import com.valtazo.home.activities.BaseActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.home.application.FragmentHandler;
import com.valtazo.home.home.database.DBHelper;
import com.valtazo.home.home.database.SettingsOnSlidesDataBase;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Editable slide whose items are UserSetting objects; the base class renders each item and calls
 * back into the hooks overridden here.
 */
public class SettingsOnSlideFragment extends EditableHomeSFragment {
    /**
     * Mirror of the settings now on the slide, rebuilt by each loader. onAddClicked reads its size
     * for the limit and addSetting scans it for duplicates, so it must be refreshed whenever items
     * change.
     */
    private ArrayList<UserSetting> cachedSettings = new ArrayList<>();
    private LocationManager locationManager;

    /**
     * Sticky ACTION_BATTERY_CHANGED intent returned when the receiver is registered in initSlide;
     * its "level" extra gives the battery icon its first value before any broadcast arrives.
     */
    private Intent batteryIntent;
    /**
     * Set only when a battery item is rendered; the receiver updates the icon just while this is
     * non-null.
     */
    private RoundedImageWithText batteryView;
    private Dialog dialog;
    /**
     * These type strings are stored on each UserSetting and are also the literal case labels in
     * intentSelection, so a change here must be made there too.
     */
    private String TYPE_WIFI = "Wifi";
    private String TYPE_BLUETOOTH = "Bluetooth";
    private String TYPE_LOCATION = "Location";
    private String TYPE_SOUND = "Sounds";
    private String TYPE_DATETIME = "Date & Time";
    private String TYPE_BATTERY = "Battery level";
    private String TYPE_CANCEL = "cancel";
    /**
     * Filled in onCreate with each option's index in options, for example "Wifi" maps to 0 and
     * "cancel" to 6.
     */
    private HashMap<String, Integer> hashMap = new HashMap<>();

    private String[] options = {
            TYPE_WIFI,
            TYPE_BLUETOOTH,
            TYPE_LOCATION,
            TYPE_SOUND,
            TYPE_DATETIME,
            TYPE_BATTERY,
            TYPE_CANCEL
    };
    private String mSlideNo;
    private String mSlideLocalId;
    private String mSlideParseId;
    private String mSlideName;
    private String mSlideType;
    private String mSlideId;
    public static final String TAG = "SettingsOnSlideFragment";
    public ProgressDialog pd;
    public static final int WIFI_PICK_MODE = 0;
    /**
     * Used both as this slide's type value in mSlideType and as the item count that sets the
     * "setting_alert" flag.
     */
    public static final int SLIDE_SETTINGS = 5;
    private Location mLocation;
    /**
     * Both location permissions are checked before location updates are requested.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentHandler, otherwise this cast throws
        // ClassCastException.
        mFragmentHandler = (FragmentHandler) activity;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ziv", "onCreate SettingsSlideFragment");
        super.onCreate(savedInstanceState);
        // Builds the option-to-index map from the order of options.
        for (int i = 0; i < options.length; i++) {
            hashMap.put(options[i], i);
        }
        System.gc();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initSlide needs the base views that super.onCreateView sets up, and it fills the slide
        // id fields that the log line and the loaders read.
        initSlide();
        sendScreenAnalytics(getClass().getSimpleName());

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Without the location permissions no updates are requested and mLocation stays null.
        if (((BaseActivity) getActivity()).isPermissionsGranted(getActivity(), permissions)) {
            initLocation();
        }
        Log.i("slideAddBug", "setting slide, mSlideParseId: " + mSlideParseId);
        DBHelper.createSettingsTable(getActivity().getApplicationContext());
        return mRootView;
    }

    @SuppressLint("MissingPermission")
    private void initLocation() {
        if (((BaseActivity) getActivity()).isPermissionsGranted(getActivity(), permissions)) {
            try {
                // Network updates arrive at most every 10 seconds or 5 metres; the last GPS fix
                // seeds mLocation. IllegalArgumentException, which LocationManager throws for an
                // unknown provider, is swallowed so the network fallback below still runs.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 5, locationListener);
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (IllegalArgumentException e) {
            }

            //in case GPS is turned off, location will be null in first opening this screen.
            if (mLocation == null)
                mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }


    /**
     * Keeps only the newest fix in mLocation; it is detached in onDestroyView.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


    @Override
    protected void listItemsLoaded() {
    }

    /**
     * Reads the local rows for mSlideLocalId, building each into a UserSetting that goes both into
     * the returned list and into cachedSettings; the cursor is closed after the loop. The flag is
     * set only when the count equals exactly five, so six rows would not set it.
     */
    @Override
    protected ArrayList<EditableHomeItem> loadItemsInBg() {
        sendAnalytics("SettingSlide - Loading Settings");
        Cursor cursor = SettingsOnSlidesDataBase.getCursorforSettingInSlide(mContext, mSlideLocalId);
        ArrayList<EditableHomeItem> editableHomeItems = new ArrayList<>(cursor.getCount());
        cachedSettings.clear();
        while (cursor.moveToNext()) {
            UserSetting setting = SettingsOnSlidesDataBase.buildFromLocalDb(cursor);
            editableHomeItems.add(setting);
            cachedSettings.add(setting);
        }
        cursor.close();
        if (cachedSettings.size() == SLIDE_SETTINGS)
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("setting_alert", true).commit();

        Log.d(TAG, "returning list size: " + editableHomeItems.size());
        return editableHomeItems;
    }


    @Override
    protected void loadItemsFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback) {
        // cachedSettings is cleared before the request, so the comparison below sees only what a
        // cached reply or another loader puts back in the meantime.
        Log.d("refresh", "load items from back with id setting: " + mSlideParseId);
        final ArrayList<EditableHomeItem> empty = new ArrayList<>();
        cachedSettings.clear();
        if (mSlideParseId == null) {

            callback.onDone(empty);
            Log.e("ziv", "Slide ID was null empty list was returned");
        } else {
            Log.i("settingBugTest", "getting slide: " + mSlideParseId);

            ParseApi.getSlide(getActivity(), mSlideParseId, new ComplicatedCallBack<Slide>() {
                @Override
                public void onDone(Slide slide, int returnCode, boolean cach) {
                    // If the fragment is no longer added, the reply is dropped and the callback is
                    // not invoked.
                    if (!isAdded())
                        return;

                    // A slide id that resolves to no slide makes the activity delete the current
                    // slide, and the callback is never called.
                    if (slide == null && mSlideParseId != null) {
                        Log.e("cachTest", "slide is null and id is not");
                        mActivityListener.deleteCurrentSlide(mSlideParseId);
                        return;
                    }
                    else if (slide == null) {
                        // Reached only when mSlideParseId is null at reply time; the callback gets
                        // null rather than an empty list.
                        callback.onDone(null);
                        Log.e("cachTest", "slide setting is null");
                        return;
                    }
                    else if (slide.getName().equals("error")) {
                        // A slide named "error" is dropped without calling the callback, so the
                        // list shown stays as it was.
                        Log.e("cachTest", "slide setting is ERROR");
                        return;
                    }

                    List<UserSetting> settings = slide.getList("user_settings");
                    if (settings == null)
                        settings = new ArrayList<>();
                    settings = ParseApi.verifySettingListIntegrity(settings);

                    // A cached reply is always rendered and becomes the baseline. A later reply is
                    // compared to it position by position with equalType and is dropped only if it
                    // has the same length, the same types and at least one item. Example: cache
                    // [Wifi, Battery] and reply [Wifi, Battery] stops here, while reply [Battery,
                    // Wifi] differs at index 0 and is rendered. Two empty lists still reach
                    // getSlideDetails.
                    boolean same = true;
                    // return code 1: result came from the cache
                    if (returnCode == 1) {
                        cachedSettings = Utils.copyList((ArrayList<UserSetting>) settings);
                    } else {
                        same = cachedSettings.size() == settings.size();
                        if (same) {
                            for (int i = 0; i < cachedSettings.size(); i++) {
                                UserSetting setting = settings.get(i);
                                if (!setting.equalType(cachedSettings.get(i))) {
                                    same = false;
                                    break;
                                }
                            }
                        }
                        if (same && settings.size() > 0) {
                            Log.d("callbackTest", "same");
                            return;
                        }
                    }
                    Log.w("refresh", "got reply: " + settings.size() + " settings");

                    Log.i("callbackTest", "settings getSlideDetails");
                    getSlideDetails(mSlideParseId, settings, callback);
                }
            });
        }
    }


    @Override
    protected void loadItemsOfflineFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback, ParseObject parseObject, final boolean add) {

        // The caller must pass a UserSetting here, otherwise the cast throws ClassCastException.
        final UserSetting newSetting = (UserSetting) parseObject;
        final ArrayList<EditableHomeItem> empty = new ArrayList<>();

        if (mSlideParseId == null) {

            callback.onDone(empty);
            Log.e("ziv", "Slide ID was null empty list was returned");
        } else {

            ParseApi.getSlide(getActivity(), mSlideParseId, new SimpleCallback<Slide>() {
                @Override
                public void onDone(Slide detailedSlide) {
                    if (!isAdded())
                        return;

                    // The same missing-slide handling as the online path, except that a null slide
                    // with no id returns without calling the callback.
                    if (detailedSlide == null && mSlideParseId != null) {
                        mActivityListener.deleteCurrentSlide(mSlideParseId);
                        return;
                    } else if (detailedSlide == null)
                        return;

                    List<UserSetting> settings = detailedSlide.getList("user_settings");
                    // When the slide has no list, it is treated as empty.
                    if (settings == null)
                        settings = new ArrayList<>();
                    if (settings != null) {
                        List<UserSetting> verifySettingList = ParseApi.verifySettingListIntegrity(settings);

                        // The new setting is appended after the integrity check, so it is rendered
                        // and counted in cachedSettings together with the fetched ones.
                        if (add)
                            verifySettingList.add(newSetting);

                        getSlideDetails(mSlideParseId, verifySettingList, callback);

                    }
                }
            });

        }
    }


    @Override
    protected void onItemsClicked(Bundle bundle) {


        // With the edit toggle on, a tap deletes the item: local slides delete by "setting_type",
        // remote slides by "objectId" within mSlideId.
        if (mEditToggleButton.isChecked()) {
            // isDeleting blocks a second delete while one runs. The local path clears it at once;
            // the remote path clears it when the call returns.
            if (!isDeleting) {
                isDeleting = true;

                sendAnalytics("SettingSlide - Delete Setting");
                if (isLocal()) {
                    String currentSettingType = bundle.getString("setting_type");
                    SettingsOnSlidesDataBase.deleteItem(currentSettingType, mContext, mSlideLocalId);
                    isDeleting = false;
                    reloadItemsFromDb();
                } else {
                    // refreshSlide runs whether or not the removal returned a result, so the list
                    // is reloaded after failures too.
                    ParseApi.removeUserSettingFromSlide((String) (bundle.get("objectId")), mSlideId, new SimpleCallback<String>() {
                        @Override
                        public void onDone(String result) {
                            isDeleting = false;
                            if (result != null) {
                                Log.d("remove setting", "result: " + result);
                            }
                            refreshSlide();
                        }
                    });
                }
            }

        } else {
            // Outside edit mode the tap opens the system screen for the item's type.
            String settingType = (String) bundle.get("setting_type");
            intentSelection(settingType);
        }
        // Runs after either branch, including taps ignored while a delete is in progress; the host
        // must be a NewHomeActivity for the cast to hold.
        if (Utils.isLayoutOverlayPermissionGranted(getActivity()))
            ((NewHomeActivity) getActivity()).callWiserService();
    }


    @Override
    protected void onSOSCalling() {

    }

    /**
     * The upgrade message replaces the chooser only when the user is not subscribed, exactly five
     * settings are cached and the flag is set. Example: five items and flag true shows the message
     * and clears the flag, so the next tap opens the chooser.
     */
    @Override
    protected void onAddClicked() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean settingSlideAlert = pref.getBoolean("setting_alert", false);
        boolean isSubs = tinyDB.getBoolean("is_subscribed", false);

        if (!isSubs && cachedSettings.size() == SLIDE_SETTINGS && settingSlideAlert) {
            showUpgradeDialog();
        } else {
            showDialog();
            Utils.stopWiserService(getActivity());

        }

    }

    /**
     * Builds a UserSetting carrying only its type. Local slides insert it and reload from the
     * database; remote slides add it to mSlideId and refresh once the call returns.
     */
    private void SaveSetting(String setting) {
        UserSetting settingObject = new UserSetting();
        settingObject.setType(setting);

        Log.d("ziv", "is local: " + isLocal());
        if (isLocal()) {
            SettingsOnSlidesDataBase.insertItem(settingObject, mSlideLocalId, mContext);
            // The qualified super call runs the base class version of reloadItemsFromDb.
            SettingsOnSlideFragment.super.reloadItemsFromDb();
        } else {
            ParseApi.addSettingToSlide(settingObject, mSlideId, new SimpleCallback<String>() {
                @Override
                public void onDone(String result) {
                    Log.d("adding reminder", "result: " + result);
                    refreshSlide();
                }
            });
        }
    }

    private void showDialog() {
        // Kept in the dialog field so addSetting can dismiss the chooser whichever button is
        // pressed.
        dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        dialog.setContentView(R.layout.dialog_choose_settings);
        dialog.show();
        dialog.findViewById(R.id.chooser_wifi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSetting(TYPE_WIFI);
            }
        });
        dialog.findViewById(R.id.chooser_bluetooth_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSetting(TYPE_BLUETOOTH);
            }
        });
        dialog.findViewById(R.id.chooser_location_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSetting(TYPE_LOCATION);
            }
        });
        dialog.findViewById(R.id.chooser_sounds_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSetting(TYPE_SOUND);
            }
        });
        dialog.findViewById(R.id.chooser_datetime_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSetting(TYPE_DATETIME);
            }
        });
        dialog.findViewById(R.id.chooser_battery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addSetting(TYPE_BATTERY);
            }
        });
        dialog.findViewById(R.id.chooser_fav_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel also goes through addSetting, which dismisses the chooser before
                // returning early.
                addSetting(TYPE_CANCEL);

            }
        });

    }

    /**
     * Analytics are sent for every chooser button, cancel included, because the event is logged
     * before the cancel check.
     */
    private void addSetting(String settingType) {
        sendAnalytics("SettingSlide - Added Setting");
        dialog.dismiss();
        boolean alertExist = false;

        // Returns without saving when settingType equals the header_button_cancel string, ignoring
        // case.
        if (settingType.equalsIgnoreCase(getResources().getString(R.string.header_button_cancel)))
            return;

        // The duplicate test ignores case, so a type already on the slide is never saved twice.
        for (UserSetting setting : cachedSettings) {
            if (setting.getType().equalsIgnoreCase(settingType))
                alertExist = true;
        }
        if (!alertExist) {
            SaveSetting(settingType);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_setting_added, null);
            // This local dialog shadows the field, so its button closes only the "already added"
            // notice; the chooser was dismissed above.
            final Dialog dialog = Utils.showHeaderDialog(getActivity(), dialogView);
            dialog.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }


    private void populateSelection(RoundedImageWithText setting, String type) {
        // Every item gets the same background tint; a type that matches none of the branches keeps
        // its existing label and image.
        setting.getImage().getBackground().setColorFilter(getActivity().getResources().getColor(R.color.slide_button_plus_add), PorterDuff.Mode.SRC);

        if (type.equalsIgnoreCase(TYPE_WIFI)) {
            setting.setLabel(TYPE_WIFI);
            setting.getImage().setImageResource(R.drawable.ic_wifi_black);

        } else if (type.equalsIgnoreCase(TYPE_BLUETOOTH)) {
            setting.setLabel(TYPE_BLUETOOTH);
            setting.getImage().setImageResource(R.drawable.ic_bluetooth_black);

        } else if (type.equalsIgnoreCase(TYPE_LOCATION)) {
            setting.setLabel(TYPE_LOCATION);
            setting.getImage().setImageResource(R.drawable.ic_location_black);

        } else if (type.equalsIgnoreCase(TYPE_SOUND)) {
            setting.setLabel(TYPE_SOUND);
            setting.getImage().setImageResource(R.drawable.ic_sound_black);

        } else if (type.equalsIgnoreCase(TYPE_DATETIME)) {
            setting.setLabel(TYPE_DATETIME);
            setting.getImage().setImageResource(R.drawable.ic_datetime_black);

        } else if (type.equalsIgnoreCase(TYPE_BATTERY)) {
            // Remembered so later battery broadcasts can update this same view.
            batteryView = setting;
            setting.setLabel(TYPE_BATTERY);
            // A missing "level" extra falls back to 0, which shows the lowest battery icon.
            int batLevel = batteryIntent.getIntExtra("level", 0);
            setBatteryLevel(batLevel);

        }
    }

    /**
     * Maps the level to one of four icons in bands of 25, for example 25 to step 1, 26 to step 2
     * and 60 to step 3. A value outside 0 to 100 leaves the current icon unchanged.
     */
    private void setBatteryLevel(int batLevel) {
        if (batLevel >= 0 && batLevel <= 25) {
            batteryView.getImage().setImageResource(R.drawable.icon_battery_step1);
        } else if (batLevel >= 26 && batLevel <= 50) {
            batteryView.getImage().setImageResource(R.drawable.icon_battery_step2);
        } else if (batLevel >= 51 && batLevel <= 75) {
            batteryView.getImage().setImageResource(R.drawable.icon_battery_step3);
        } else if (batLevel >= 76 && batLevel <= 100) {
            batteryView.getImage().setImageResource(R.drawable.icon_battery_step4);
        }
    }

    private void intentSelection(String settingType) {
        // Matching is exact and case-sensitive here, unlike populateSelection, so a type differing
        // only in case opens nothing; an unknown type does nothing at all.
        switch (settingType) {
            case "Wifi":
                try {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                break;
            case "Bluetooth":
                try {
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                break;
            case "Location":
                try {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } catch (IllegalStateException e){
                }
                break;
            case "Sounds":
                try {
                    startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                break;
            case "Date & Time":
                try {
                    startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                } catch (ActivityNotFoundException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
                break;
            case "Battery level":
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

                // The battery screen is started only if some activity resolves it, so no exception
                // handling is needed here.
                if (getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void configureViewItem(RoundedImageWithText view) {
        // The tag must be a Bundle holding "setting_type"; a detached fragment leaves the view
        // untouched.
        if (isDetached())
            return;
        view.setVisibility(View.VISIBLE);

        Bundle tag = (Bundle) view.getTag();
        String settingType = tag.getString("setting_type");
        // Any failure while populating is logged rather than passed to the caller.
        try {
            populateSelection(view, settingType);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);

        }
    }

    @Override
    protected String getToolTipText() {
        // Fragment.getResources throws when the fragment is not attached, so a detached fragment
        // gets an empty string instead.
        if (isDetached())
            return "";

        return getResources().getString(R.string.tool_tip_settings_slide);
    }


    private void initSlide() {
        //set header title
        mTitle.setText(R.string.home_title_setting);
        mHeader.setBackgroundResource(R.color.settings_slide_title_color);

        Bundle bundle = getArguments();
        // getArguments must be non-null. "parseSlideId" fills both mSlideParseId and mSlideId, so
        // the two always hold the same value.
        mSlideLocalId = bundle.getString("localSlideId");
        mSlideParseId = bundle.getString("parseSlideId");
        mSlideName = bundle.getString("slide_name");
        mSlideNo = (String) bundle.get("slide_no");
        mSubTitle.setText(mSlideNo);
        mSlideId = bundle.getString("parseSlideId");
        mSlideType = String.valueOf(SLIDE_SETTINGS);
        Log.d("ziv", "parse id: " + mSlideParseId);
        Log.d("ziv", "local id: " + mSlideLocalId);


        if (mSlideName == null)
            mSlideName = getString(R.string.home_title_setting);


        //create battery bat info receiver and unregister on destroy view
        batteryIntent = getActivity().registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Updates the battery icon on every change, but only once a battery item has been rendered.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            int batLevel = intent.getIntExtra("level", 0);

            if (batteryView != null)
                setBatteryLevel(batLevel);

        }
    };


    @Override
    public void onStart() {
        super.onStart();
        // Stops WiserHomeService whenever the fragment starts; onItemsClicked may start it again
        // through the activity.
        Intent serviceIntent = new Intent(getActivity(), WiserHomeService.class);
        getActivity().stopService(serviceIntent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initSlide; the listener is detached so no location
        // updates reach a destroyed view.
        getActivity().unregisterReceiver(mBatInfoReceiver);
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
    }

    /**
     * A null list yields an empty list for the callback. Otherwise the items are passed on and
     * cachedSettings is replaced by them. slideId is used only for logging.
     */
    private void getSlideDetails(String slideId, List<UserSetting> parseSettings, SimpleCallback<ArrayList<EditableHomeItem>> callback) {

        sendAnalytics("SettingSlide - Loading Settings");
        Log.d("refresh", "getSlideDetails settings: " + mSlideParseId);
        final ArrayList<EditableHomeItem> editableHomeItems = new ArrayList<>();

        if (parseSettings == null) {
            Log.w("callbackTest", "settings callback called");
            callback.onDone(editableHomeItems);
            return;
        }

        for (UserSetting setting : parseSettings) {
            Log.e("ziv", "settings in slide: " + slideId + ", " + setting.getType());
            editableHomeItems.add(setting);
        }
        cachedSettings.clear();
        cachedSettings.addAll(parseSettings);
        // Exactly five settings turn the flag on, which lets the next add tap show the upgrade
        // message.
        if (cachedSettings.size() == SLIDE_SETTINGS)
            PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("setting_alert", true).commit();

        Log.w("callbackTest", "settings callback called");
        callback.onDone(editableHomeItems);
    }

    /**
     * The message appears only while the flag is set and the flag is then cleared, so it shows
     * once each time a load sets it again.
     */
    public void showUpgradeDialog() {
        if (getActivity() == null)
            return;

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (pref.getBoolean("setting_alert", false)) {
            showMessageIfSlideIsFull(mSlideId, SettingsOnSlideFragment.SLIDE_SETTINGS);
            pref.edit().putBoolean("setting_alert", false).commit();
        }
    }

    @Override
    public String getParseId() {
        // Null when the fragment arguments carried no "parseSlideId".
        return mSlideParseId;
    }
}
