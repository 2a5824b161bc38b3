/*
 * Shows an editable slide of app tiles, backed by a local database when the slide is local and
 * otherwise by the remote slide's "apps" list fetched through ParseApi. During onCreateView,
 * initSlide reads the local id, remote id and name from the fragment arguments, and every later
 * load, add and delete picks its id from those fields. Adding goes out to AllApplicationsActivity
 * in pick mode and comes back through onActivityResult, which refreshes from the server or, with
 * no network, appends a locally built App. In edit mode a tap deletes the tile; otherwise it
 * launches the app or opens its store page.
 */
package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ComplicatedCallBack;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.WiserApp;
import com.valtazo.home.activities.AllApplicationsActivity;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.home.application.CachedImageDownloader;
import com.valtazo.home.home.database.SettingsOnSlidesDataBase;
import com.valtazo.home.home.utilities.BitmapUtils;
import com.valtazo.home.people.utilities.BitmapCache;
import com.valtazo.home.receivers.ParseBroadcastReceiver;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Relies on the parent EditableHomeSFragment for the root view, header, title, edit toggle,
 * refresh state and the load hooks overridden below.
 */
public class SettingsSlideFragment extends EditableHomeSFragment {

    public static final String TAG = "SettingsSlideFragment";

    /**
     * Request code for the app picker; onActivityResult only acts on this code.
     */
    public static final int APPLICATION_PICK_MODE = 0;

    private PackageManager mPm;
    private Tracker mTracker;
    public ProgressDialog pd;
    private CachedImageDownloader mImageDownloader;
    private String mSlideLocalId;
    private String mSlideParseId;
    private String mSlideName;
    private ArrayList<App> onlineApps;
    /**
     * Apps from the latest cached slide reply, compared against a later network reply in
     * loadItemsFromParseInBg; reset to an empty list at the start of each load.
     */
    private ArrayList<App> cachedApps;
    /**
     * Intent extra keys sent to AllApplicationsActivity; the slide id value is the local or the
     * remote id depending on isLocal().
     */
    public static final String EXTRA_APPLICATION_PICK_MODE = "application_pick_mode";

    public static final String EXTRA_SLIDE_ID = "slide_id";

    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_PACKAGE_NAME = "app_package_name";

    public static final String APPLICATION = "application";

    /**
     * Slide type codes; SlideChooserFragment passes these to FragmentHandler.addSlide.
     */
    public static final int SLIDE_APPLICATION = 2;
    public static final int SLIDE_NOTICE_BOARD = 6;

    /**
     * Starts at 2, the same value as SLIDE_APPLICATION.
     */
    private int mSlideType = 2;
    public static final int SLIDE_HOME = 0;
    public static final int SLIDE_PEOPLE = 1;
    public static final int SLIDE_BOOKMARKS = 3;
    public static final int SLIDE_PHOTO = 4;
    public static final int SLIDE_SETTINGS = 5;
    public static final int SLIDE_REGISTER = 7;
    public static final int SLIDE_DIRECTIONS = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ziv", "onCreate ApplicationsSlideFragment");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        initSlide();
        sendScreenAnalytics(getClass().getSimpleName());
        Log.i("slideAddBug", "app slide, mSlideParseId: " + mSlideParseId);
        return mRootView;
    }

    @Override
    protected String getToolTipText() {

        // Returns an empty tip once detached, because getResources needs a host activity.
        if (isDetached()) {
            return "";
        }
        return getResources().getString(R.string.tool_tip_app_slide);
    }

    @Override
    protected void configureViewItem(RoundedImageWithText view) {
        // Leaves the tile untouched until the parent's resources are set.
        if (mRes == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        Bundle bundle = (Bundle) view.getTag();
        String packageName = bundle.getString("PackageName");
        String label = bundle.getString("Label");
        String className = bundle.getString("class");
        byte[] bitmapAsByteArray = null;

        try {
            // Read as a plain Object and kept only when it really is a byte array, so any other
            // stored type leaves the bytes null.
            Object appIconObj = bundle.get("appIcon");
            if (appIconObj instanceof byte[]) {
                bitmapAsByteArray = (byte[]) appIconObj;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.d(TAG, "Error getting app icon for " + packageName + " : " + label);
        }

        BitmapCache cache = BitmapCache.getInstance();

        try {

            if (packageName != null) {

                if (appInstalledOrNot(packageName)) {
                    // 30dp converted to pixels for the current screen density; used as the border
                    // width.
                    int px = Utils.dpToPx(30.0F);

                    Drawable icon = mContext.getPackageManager().getApplicationIcon(packageName);

                    Drawable icon2 = getContext().getPackageManager().getApplicationIcon(packageName);
                    // The icon is drawn into a bitmap whatever its drawable type.
                    Bitmap bm = Bitmap.createScaledBitmap(BitmapUtils.drawableToBitmap(icon2), 192, 192, true);
                    bm = BitmapUtils.addTransparentBorder(bm, px);

                    if (icon2 == null) {
                        bm = BitmapUtils.drawableToBitmap(icon);
                        Log.d("images", "bitmap size, width: " + bm.getWidth() + ", height: " + bm.getHeight());
                        bm = Bitmap.createScaledBitmap(bm, 192, 192, true);
                        bm = BitmapUtils.addTransparentBorder(bm, px);
                        view.getImage().setImageBitmap(bm);
                        cache.setBitmap(packageName, bm);
                        Log.d("images", label + "  installed 367");
                    } else {
                        view.getImage().setImageBitmap(bm);
                    }
                } else if (bitmapAsByteArray != null) {
                    // The package manager is asked once more; a NameNotFoundException just leaves
                    // icon3 null so the stored bytes are used instead.
                    Drawable icon3 = null;
                    try {
                        icon3 = getContext().getPackageManager().getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    if (icon3 != null) {
                        view.getImage().setImageDrawable(icon3);
                    } else {
                        // inSampleSize 1 decodes at full size; the result is then scaled to
                        // 192x192 without filtering.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        options.inSampleSize = 1;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapAsByteArray, 0, bitmapAsByteArray.length, options);

                        Bitmap bm = Bitmap.createScaledBitmap(bitmap, 192, 192, false);
                        bm = BitmapUtils.addTransparentBorder(bm, Utils.dpToPx(30.0F));
                        view.getImage().setImageBitmap(bm);
                        cache.setBitmap(packageName, bm);
                        Log.d("images", label + "  installed 381");
                    }

                } else {
                    view.getImage().setImageDrawable(getResources().getDrawable(R.drawable.android_icon));
                    Log.d("images", label + " not installed");
                }

            } else {
                try {
                    Drawable icon = mContext.getPackageManager().getApplicationIcon(packageName);
                    Bitmap bm = BitmapUtils.drawableToBitmap(icon);
                    bm = BitmapUtils.addTransparentBorder(bm, Utils.dpToPx(30.0F));
                    view.getImage().setImageBitmap(bm);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        Log.d("images", "-------------------------------------");
        // Label and tinted background are set for every tile, whichever icon path ran or failed.
        view.setLabel(label);
        (view.getImage()).getBackground().setColorFilter(
                view.getResources().getColor(R.color.slide_button_plus_add), PorterDuff.Mode.SRC);

    }

    /**
     * check if the app is installed on the device
     *
     * @param packageName - the package name we need to check if installed.
     * @return true if the package is installed
     */
    private boolean appInstalledOrNot(String packageName) {
        // Returns false with no host activity or for a null or empty name; otherwise it returns
        // true exactly when getPackageInfo finds the package. A not-found error is reported to
        // crash logging.
        if (getActivity() == null || getActivity().getPackageManager() == null) {
            return false;
        }

        PackageManager pm = getActivity().getPackageManager();
        boolean isInstalled = false;
        if (packageName == null || packageName.isEmpty() || pm == null) {
            return false;
        }
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException ex) {
            Crashlytics.logException(ex);
        }
        return isInstalled;
    }

    /**
     * Unlike appInstalledOrNot, this uses mContext and treats any error other than not-found as
     * the package existing, so only a NameNotFoundException or a missing context or name gives
     * false.
     */
    private boolean isPackageExists(String targetPackage) {
        if (mContext != null && targetPackage != null) {
            try {
                mContext.getPackageManager().getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                Crashlytics.logException(e);
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return true;
            }
            return true;
        }

        Crashlytics.log(Log.WARN, TAG, "isPackageExists: My activity is null for some reason - returning false");
        return false;
    }

    @Override
    protected void onAddClicked() {
        // Ignored while the slide is refreshing, so no picker opens over a load in progress.
        if (isRefreshing()) {
            return;
        }
        Intent intent = new Intent(mContext, AllApplicationsActivity.class);
        intent.putExtra(EXTRA_APPLICATION_PICK_MODE, true);
        // The picker gets the local id for a local slide and the remote id otherwise.
        if (isLocal()) {
            intent.putExtra(EXTRA_SLIDE_ID, mSlideLocalId);
        } else {
            intent.putExtra(EXTRA_SLIDE_ID, mSlideParseId);
        }
        // The pick returns to onActivityResult with APPLICATION_PICK_MODE as its request code.
        startActivityForResult(intent, APPLICATION_PICK_MODE);
        sendAnalytics("SettingSlide - add_clicked");
    }

    @Override
    protected ArrayList<EditableHomeSFragment.EditableHomeItem> loadItemsInBg() {
        Cursor applicationOnSlideCursor = SettingsOnSlidesDataBase.getCursorforSettingInSlide(mContext, mSlideLocalId);
        ArrayList<EditableHomeSFragment.EditableHomeItem> items = new ArrayList<>(applicationOnSlideCursor.getCount());
        while (applicationOnSlideCursor.moveToNext()) {
            items.add(SettingsOnSlidesDataBase.buildFromDb(applicationOnSlideCursor));
        }
        applicationOnSlideCursor.close();
        Log.d("ziv", "returning list size: " + items.size());
        return items;
    }

    @Override
    public String getParseId() {
        return mSlideParseId;
    }

    @Override
    protected void loadItemsFromParseInBg(final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback) {
        Log.d("refresh", "load items from back with id apps: " + mSlideParseId);
        final ArrayList<EditableHomeSFragment.EditableHomeItem> items = new ArrayList<>();
        cachedApps = new ArrayList<>();
        // With no remote id the callback gets an empty list at once.
        if (mSlideParseId == null) {
            callback.onDone(items);
            Log.e("ziv", "Slide ID was null empty list was returned");
        } else {
            Log.i("appBugTest", "getting slide: " + mSlideParseId);
            ParseApi.getSlide(getActivity(), mSlideParseId, new ComplicatedCallBack<Slide>() {
                @Override
                public void onDone(Slide slide, int resultFromCache, boolean getNetWorks) {

                    // Replies arriving after the fragment left its activity are dropped without
                    // calling back.
                    if (isAdded() == false) return;

                    // A missing slide with a known id makes the host delete this slide, and the
                    // callback is not called.
                    if (slide == null && mSlideParseId != null) {
                        Log.e("cachTest", "slide is null and id is not");
                        mActivityListener.deleteCurrentSlide(mSlideParseId);
                        return;
                    }

                    // Reached only when the id field is null by the time the reply arrives; the
                    // callback then gets null.
                    if (slide == null) {
                        callback.onDone(null);
                        Log.e("cachTest", "slide apps is null");
                        return;
                    }

                    // A slide named "error" ends the load without calling back.
                    if (slide.getName().equals("error")) {
                        Log.e("cachTest", "slide apps is ERROR");
                        return;
                    }

                    List<App> apps = slide.getList("apps");
                    if (apps == null) {
                        apps = new ArrayList<>();
                    }

                    // The verified list is what both the comparison and the delivery use.
                    List<App> appsList = ParseApi.verifyAppListIntegrity(apps);

                    // a cached reply is stored; a later reply that matches it
                    // does not call the callback again
                    boolean isSame = true;
                    if (resultFromCache == 1) {
                        // This cached reply is still delivered below; only non-cache replies are
                        // compared against it.
                        cachedApps = Utils.copyList((ArrayList<App>) appsList);
                    } else {
                        // A size mismatch settles it; the element loop runs only for equal
                        // lengths, so index i is in range for both lists.
                        if (cachedApps.size() != appsList.size()) {
                            isSame = false;
                        }

                        if (isSame) {
                            for (int i = 0; i < cachedApps.size(); i++) {
                                if (!appsList.get(i).equalApp(cachedApps.get(i))) {
                                    isSame = false;
                                    break;
                                }
                            }
                        }

                        if (isSame && appsList.size() > 0) {
                            Log.d("callbackTest", "same");
                            return;
                        }
                    }

                    Log.w("refresh", "got reply: " + appsList.size() + " apps");

                    Log.i("callbackTest", "apps getSlideDetails");
                    getSlideDetails(mSlideParseId, appsList, callback);
                }

            });

        }
    }

    @Override
    protected void loadItemsOfflineFromParseInBg(final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback, final ParseObject app, final boolean isNewAppAdded) {
        // The cast runs on every call, so the ParseObject passed in must be an App or null.
        final App newApp = (App) app;
        final ArrayList<EditableHomeSFragment.EditableHomeItem> items = new ArrayList<>();
        if (mSlideParseId == null) {
            callback.onDone(items);
            Log.e("ziv", "Slide ID was null empty list was returned");
        } else {
            ParseApi.getSlide(getActivity(), mSlideParseId, new SimpleCallback<Slide>() {
                @Override
                public void onDone(final Slide slide) {
                    if (isAdded() == false) return;

                    if (slide == null && mSlideParseId != null) {
                        mActivityListener.deleteCurrentSlide(mSlideParseId);
                        return;
                    }

                    if (slide == null) {
                        return;
                    }
                    // When the slide has no "apps" list, an empty list is used.
                    List<App> apps = slide.getList("apps");
                    if (apps == null) {
                        apps = new ArrayList<>();
                    }
                    if (apps != null) {
                        List<App> appsList = ParseApi.verifyAppListIntegrity(apps);
                        if (isNewAppAdded) {
                            appsList.add(newApp);
                        }
                        getSlideDetails(mSlideParseId, appsList, callback);
                    }
                }

            });

        }
    }

    /**
     * get all the details of the slide
     */
    private void getSlideDetails(final String slideId, List<App> apps, final SimpleCallback<ArrayList<EditableHomeSFragment.EditableHomeItem>> callback) {

        Log.d("refresh", "getSlideDetails apps: " + mSlideParseId);
        final ArrayList<EditableHomeSFragment.EditableHomeItem> items = new ArrayList<>();
        if (apps == null) {
            Log.w("callbackTest", "apps callback called");
            callback.onDone(items);
            return;
        }
        for (App app : apps) {
            Log.e("ziv", "app in slide: " + slideId + ", " + app.getLabel());
            items.add(app);
        }
        Log.w("callbackTest", "apps callback called");
        callback.onDone(items);

    }


    @Override
    protected void onSOSCalling() {

    }

    @Override
    protected void onItemsClicked(Bundle bundle) {
        String packageName = bundle.getString("PackageName");
        String label = bundle.getString("Label");
        String className = bundle.getString("class");

        if (mEditToggleButton.isChecked()) {
            // isDeleting blocks further deletes. For a remote slide it is cleared when the
            // removal returns; until then, taps in edit mode only send
            // analytics.
            if (!isDeleting) {
                isDeleting = true;
                if (isLocal()) {
                    // Local deletion runs synchronously, so the lock is released right away and
                    // the list is reloaded from the database.
                    ApplicationSlideManager.deleteItem(packageName, mContext, mSlideLocalId);
                    isDeleting = false;
                    reloadItemsFromDb();
                } else {
                    // Read before the asynchronous call so the callback does not need the
                    // fragment's resources.
                    final String updatedText = getString(R.string.wiser_updated);
                    ParseApi.removeAppFromSlide(mSlideParseId, packageName, new SimpleCallback<String>() {
                        @Override
                        public void onDone(String companion) {
                            // A null result counts as a failed removal: the lock is released and
                            // nothing is pushed or refreshed.
                            if (companion == null) {
                                isDeleting = false;
                                return;
                            }
                            Log.d("deleteAPPbUG", "remove app result: " + companion);
                            isDeleting = false;
                            // After a successful removal, each invitation with status 0 gets an
                            // update push carrying this slide id and the updated text; the slide
                            // refreshes without waiting for these pushes.
                            ParseApi.getInvitatioData(new SimpleCallback<ArrayList<Invitation>>() {
                                public void onDone(ArrayList<Invitation> object) {
                                    if (object != null && object.size() > 0) {
                                        for (final Invitation invitation : object) {
                                            if (invitation.getStatus() == 0) {
                                                JSONObject updateRequestObject = ParseApi.createUpdateRequestObject(mSlideParseId, 1, "", updatedText, true);
                                                ParseApi.push(invitation.getCompanionID(), null, updateRequestObject, new SimpleCallback<String>() {
                                                    @Override
                                                    public void onDone(String result) {
                                                        Log.d("SettingsSlideFragment", "push sent: " + result + ", to: " + invitation.getCompanionID());
                                                    }
                                                });

                                            }

                                        }
                                    }
                                }
                            });

                            Log.d("deleteAPPbUG", "refreshSlide");
                            Log.i("appBugTest", "refresh on item click");
                            refreshSlide();
                        }

                    });
                }
            }
            sendAnalytics("SettingSlide - setting deleted");
        } else {
            // With no class name the launch intent gets FLAG_ACTIVITY_NEW_TASK; with a class name
            // the plain launch intent is used. Both branches need the package installed.
            if (TextUtils.isEmpty(className) && appInstalledOrNot(packageName)) {
                Intent LaunchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(LaunchIntent);

            } else if (appInstalledOrNot(packageName)) {
                startActivity(mContext.getPackageManager().getLaunchIntentForPackage(packageName));
            } else {
                // The store app is tried first, and the web page opens when no activity handles
                // market links; the install prompt is then shown either way.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                ParseBroadcastReceiver.showInstallAppPopUpApproval(getActivity().getApplicationContext());
            }
            sendAnalytics("SettingSlide- setting clicked");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPm = activity.getPackageManager();
        mTracker = ((WiserApp) getActivity().getApplicationContext()).getDefaultTracker();
    }

    @Override
    protected void listItemsLoaded() {
    }

    /**
     * Entry Point. sets up the slide from the given arguments.
     */
    private void initSlide() {
        // mTitle and mHeader come from the parent's view setup, so this must run after
        // super.onCreateView.
        mTitle.setText(R.string.home_title_apps);

        mHeader.setBackgroundResource(R.color.apps_slide_title_color);

        // get the slide ids and name from the arguments
        mSlideLocalId = getArguments().getString("localSlideId");
        mSlideParseId = getArguments().getString("parseSlideId");
        mSlideName = getArguments().getString("slide_name");
        Log.d("ziv", "parse id: " + mSlideParseId);
        Log.d("ziv", "local id: " + mSlideLocalId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case APPLICATION_PICK_MODE:
                    setRefreshing(true);
                    if (mEditToggleButton.isChecked()) {
                        mEditToggleButton.setChecked(false);
                    }

                    boolean isAdded = data.getBooleanExtra("added", false);
                    boolean isLocal = data.getBooleanExtra("isLocal", false);
                    if (isAdded) {

                        if (Utils.isNetworkAvailable(getActivity())) {
                            Log.i("appBugTest", "refresh on activity result");
                            refreshSlide();
                        } else {
                            String name = data.getStringExtra("app_name");
                            String packageName = data.getStringExtra("app_package_name");
                            App app = new App();
                            app.setLabel(name);
                            app.setPackageName(packageName);
                            // Needs a signed-in Parse user; the app is tagged with that user's
                            // object id.
                            app.setWiserId(ParseUser.getCurrentUser().getObjectId());
                            refreshOffline(app, true);
                        }

                    } else if (isLocal) {
                        reloadItemsFromDb();
                    }

                    mTipTextView.setVisibility(View.GONE);
                    mEditToggleButton.setVisibility(View.VISIBLE);
            }
            // Sent for any OK result, whatever the request code.
            sendAnalytics("SettingSlideFragment");
        }
    }

}
