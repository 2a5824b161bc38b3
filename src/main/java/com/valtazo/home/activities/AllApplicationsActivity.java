/*
 * Shows a searchable grid of applications that either launches the tapped app or, in pick mode,
 * adds it to a slide and returns the result to the caller. onCreate wires the header buttons, the
 * search box and the adapter. onResume fills the grid only while it is empty. On first run (the
 * isFirstRun preference, which defaults to true) it shows the installed apps directly. Otherwise
 * it loads them in the background, merges them with the remote list from ParseApi, and passes the
 * sorted result to ApplicationAdapter.setAppList. Every tile click comes back to onClick, which
 * reads the tile's position tag, plays a press animation and acts on the app at that position.
 * When the screen is opened with a package_name extra, setAppList finds that package and
 * addAppToParse stores it remotely and closes the screen.
 */
package com.valtazo.home.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.parse.ParseUser;
import com.valtazo.home.ParseTools.ComplicatedCallBack;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Invitation;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.Services.WiserHomeService;
import com.valtazo.home.home.application.ApplicationManager;
import com.valtazo.home.home.application.ApplicationSlideManager;
import com.valtazo.home.home.application.CachedImageDownloader;
import com.valtazo.home.home.utilities.IntentBuilder;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.BaseEditText;
import com.valtazo.home.views.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class AllApplicationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the adapter and the remote-save paths; the lifecycle and loader logs use
     * "AppSync" instead.
     */
    private static final String TAG = "AllApplicationsGridView";

    /**
     * Holds what the grid shows: getCount, getItem and getView read it, and searchOnQuery clears
     * and refills it. As a copy-on-write list, a loop already running over it keeps its snapshot
     * while another path clears and refills it.
     */
    private CopyOnWriteArrayList<App> mApplicationList = new CopyOnWriteArrayList<>();
    /**
     * The adapter this screen's onCreate built, used by its text watcher and onClick.
     */
    public ApplicationAdapter mAdapter;


    /**
     * Read and written only through setPickingMode and getPickingMode; the branch in onClick is
     * chosen by mAppPickMode instead.
     */
    private boolean mIsInPickingMode = false;
    /**
     * Taken from EXTRA_APPLICATION_PICK_MODE in onCreate and false when that extra is absent. When
     * true, a tile click adds the app to slide mSlideId instead of launching it.
     */
    private boolean mAppPickMode;
    /**
     * Slide id from EXTRA_SLIDE_ID, read only in pick mode. The ids "0" and "1" are passed to
     * ApplicationSlideManager unchanged; any other id is first resolved to a local id through
     * ParseApi.getSlide.
     */
    private String mSlideId;
    public static final String EXTRA_APPLICATION_PICK_MODE = "application_pick_mode";
    /**
     * Result-intent keys that onClick fills with the picked app's package name and label on the
     * local-data path.
     */
    public static final String EXTRA_PACKAGE_NAME = "app_package_name";
    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_SLIDE_ID = "slide_id";
    /**
     * Shared instance obtained in onCreate from the application context, so its lifetime is not
     * tied to this activity.
     */
    private CachedImageDownloader mImageDownloader;
    public GridView mGrid;
    public static final int SLIDE_APPLICATION = 2;
    /**
     * Installed apps from ApplicationManager.LoadAppInfo. On first run, onResume replaces it with
     * a sorted load. Otherwise the online loader appends to it and syncAndOnlineAdapter merges it
     * into the remote list.
     */
    private CopyOnWriteArrayList<App> localApps = new CopyOnWriteArrayList<>();
    /**
     * Pick-mode guard that lets only the first tile tap proceed. It is cleared again only when the
     * app turns out to be in the slide already, so the user can choose another.
     */
    private boolean clicked = false;
    /**
     * Package name from the package_name extra, or null without it. setAppList matches tiles
     * against it, and syncAndOnlineAdapter skips the icon lookup for it.
     */
    private String mNewApp;
    private CustomTextView mAddButton;
    private CustomTextView mBackButton;
    /**
     * Request code sent with the intent the add button starts.
     */
    private int UPDATE_APPS = 1;
    private boolean isFromAppInstall;
    private BaseEditText etSearchApp;
    private FrameLayout mProgressBar;
    /**
     * Both animators are rebuilt by initAnimations on each click and target the tile that was
     * clicked last.
     */
    private Animator mPressAnimation;
    private ObjectAnimator mUnPressAnimation;


    @Override
    public void onDestroy() {
        Log.d("AppSync", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Log.d("AppSync", "onStop");
        super.onStop();
    }

    @Override
    protected void onStart() {
        Log.d("AppSync", "onStart");
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_list);

        mProgressBar = (FrameLayout) findViewById(R.id.app_list_progress_bar);

        // A package_name extra means the screen was opened for a newly installed app; setAppList
        // later finds that package and saves it.
        if (getIntent().getStringExtra("package_name") != null) {
            Log.d("appInstall", "now");
            isFromAppInstall = true;
            mNewApp = getIntent().getStringExtra("package_name");
        }

        mAddButton = (CustomTextView) findViewById(R.id.header_btn_right);
        mBackButton = (CustomTextView) findViewById(R.id.header_btn_left);
        etSearchApp = (BaseEditText) findViewById(R.id.etSearchApp);
        // The listener reads mAdapter only when text changes, so it can be registered before the
        // adapter is created below.
        etSearchApp.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every keystroke refilters the grid from the adapter's full list.
                mAdapter.searchOnQuery(s.toString());
            }
        });
        mAddButton.setText(R.string.new_app);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The catch shows an alert instead of crashing when no installed activity can
                // handle the intent.
                try {
                    startActivityForResult(IntentBuilder.enterPlayStore(), UPDATE_APPS);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Utils.showAlert(AllApplicationsActivity.this, getString(R.string.play_store_app), getResources().getColor(R.color.tw__blue_pressed));
                }
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUIUBackPressed();
            }
        });

        mGrid = (GridView) findViewById(R.id.application_list_grid);
        mAdapter = new ApplicationAdapter();
        mGrid.setAdapter(mAdapter);
        // The spacing is in pixels, so it looks different on screens of different density.
        mGrid.setVerticalSpacing(50);
        mGrid.setScrollingCacheEnabled(false);
        Intent intent = getIntent();
        mAppPickMode = intent.getBooleanExtra(EXTRA_APPLICATION_PICK_MODE,
                false);

        // Pick mode also shows the tip layout and keeps the target slide id for onClick.
        if (mAppPickMode) {
            mSlideId = intent.getStringExtra(EXTRA_SLIDE_ID);
            findViewById(R.id.application_list_tip_layout).setVisibility(
                    View.VISIBLE);
        }

        mImageDownloader = CachedImageDownloader.getInstance(getApplicationContext());


        sendEventAnalytics("- ApplicationActivity");

    }

    /**
     * Looks up the package remotely. If no record exists, it builds a new App with the package,
     * the label and the current user's objectId. If one exists, it updates the label and the
     * owner. In both cases the icon comes from the local PackageManager and is passed to
     * App.setAppIcon. A package that is not installed is only logged, and the toast and finish
     * still follow.
     */
    public void addAppToParse(final String pkg, final String lable) {

        sendEventAnalytics("ApplicationActivity - add application to slide");

        // Without a logged-in user nothing is looked up or saved; only a log line is written.
        if (ParseUser.getCurrentUser() != null) {

            Log.d(TAG, "addAppToParse: " + pkg);

            // add to parse
            ParseApi.getAppByPackageName(pkg, new SimpleCallback<App>() {
                @Override
                public void onDone(App app) {
                    // A null result means no remote record exists for this package yet.
                    if (app == null) {
                        app = new App();
                        app.setPackageName(pkg);
                        app.setLabel(lable);
                        app.setWiserId(ParseUser.getCurrentUser().getObjectId());
                        try {
                            Drawable icon = AllApplicationsActivity.this.getPackageManager().getApplicationIcon(app.getPackageName());
                            app.setAppIcon(app, AllApplicationsActivity.this, icon);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    } else {
                        app.setLabel(lable);
                        app.setWiserId(ParseUser.getCurrentUser().getObjectId());

                        try {
                            app.setAppIcon(app, AllApplicationsActivity.this, AllApplicationsActivity.this.getPackageManager().getApplicationIcon(app.getPackageName()));
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                            Log.d(TAG, "error saving icon");
                        }
                    }
                    // Runs after either branch, even when the icon lookup failed, and closes the
                    // screen when the callback fires.
                    Toast.makeText(AllApplicationsActivity.this, getString(R.string.app_added_to_your_online_data), Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } else
            Log.d(TAG, "user is null");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.runFinalization();
        Runtime.getRuntime().freeMemory();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Loading runs only while the grid list is empty, so resuming with a filled grid keeps its
        // contents.
        if (mApplicationList == null || !(mApplicationList.size() > 0)) {

            // check if first run
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isFirstRun", true) && localApps != null) {
                // On first run no remote sync happens, and LoadAppInfo runs on the main thread
                // here.
                mProgressBar.setVisibility(View.GONE);

                localApps = ApplicationManager.LoadAppInfo(this);
                ArrayList<App> tmp = new ArrayList<>();
                tmp.addAll(localApps);
                // A fresh App instance serves as the Comparator, so App's own compare decides the
                // order. The sort runs on a plain ArrayList copy, and the sorted order then
                // replaces the list contents.
                Collections.sort(tmp, new App());
                localApps.clear();
                localApps.addAll(tmp);
                mAdapter.setAppList(localApps);
            } else {
                // load local apps, then sync them with the online list
                mGrid.setVisibility(View.GONE);
                // The grid stays hidden behind the progress bar until syncAndOnlineAdapter shows
                // it again. THREAD_POOL_EXECUTOR lets the load run in parallel with other
                // AsyncTasks instead of waiting in the serial default queue.
                mProgressBar.setVisibility(View.VISIBLE);
                new ApplicationsAsyncTaskLoaderOnline().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }

            // WiserHomeService is stopped whenever the list is reloaded.
            Intent intent = new Intent(this, WiserHomeService.class);
            stopService(intent);
        }
    }



    @Override
    public void onUIUBackPressed() {
        finish();
        // Called after finish, so the fade transition applies to this screen's exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Fetches the remote app list and first requests background deletion of remote entries that
     * are this app's own packages or duplicates. It then appends each local app that has no remote
     * entry to the fetched list, sorts it and passes it to the adapter. A null list returns early,
     * which leaves the progress bar showing and the grid hidden.
     */
    private void syncAndOnlineAdapter() {
        ParseApi.getAppsFromParse(new SimpleCallback<CopyOnWriteArrayList<App>>() {
            @Override
            public void onDone(CopyOnWriteArrayList<App> list) {
                if (list == null)
                    return;
                mProgressBar.setVisibility(View.GONE);
                CopyOnWriteArrayList<App> dups = new CopyOnWriteArrayList<>();

                // delete own apps and duplicates from parse
                for (App app : list) {

                    // Packages containing "com.valtazo" are deleted remotely and skipped in the
                    // merge below. The deletes run in the background, so the entries are still in
                    // list when it reaches the adapter.
                    if (app.getPackageName().contains("com.valtazo"))
                        app.deleteInBackground();


                    // dups holds every entry whose package matches case-insensitively, including
                    // the app itself, so index 0 is the survivor. For example, with [x.a, X.A,
                    // x.a] the first x.a collects all three and deletion is requested for X.A and
                    // the second x.a.
                    dups.clear();
                    for (App comp : list) {
                        if (app.getPackageName().equalsIgnoreCase(comp.getPackageName()))
                            dups.add(comp);
                    }

                    // Each member of a duplicate group rebuilds the same group, so with three
                    // matches the same two extra entries are sent for deletion once per member.
                    for (int i = 1; i < dups.size(); i++)
                        dups.get(i).deleteInBackground();
                }


                // The comparison is case-insensitive, like the duplicate pass above.
                for (App localApp : localApps) {

                    if (localApp.getPackageName().contains("com.valtazo"))
                        continue;

                    // get if exists on parse
                    boolean found = false;

                    // A local app with no remote entry is given one (owner, icon) and added below;
                    // the newly installed app (mNewApp) is left for addAppToParse to save.
                    for (App temp : list) {
                        if (temp.getPackageName().equalsIgnoreCase(localApp.getPackageName())) {
                            found = true;
                            break;
                        }
                    }


                    if (!found) {
                        if (localApp != null) {
                            if (localApp.getPackageName().contains("com.valtazo"))
                                continue;

                            // Expects a logged-in ParseUser, since its objectId becomes the owner
                            // id.
                            localApp.setWiserId(ParseUser.getCurrentUser().getObjectId());

                            try {
                                // An icon is fetched only when the app has none yet and is not
                                // mNewApp.
                                if (localApp.getAppIcon() == null && !localApp.getPackageName().equals(mNewApp)) {
                                    Drawable icon = AllApplicationsActivity.this.getPackageManager().getApplicationIcon(localApp.getPackageName());
                                    localApp.setAppIcon(localApp, AllApplicationsActivity.this, icon);
                                }
                                // The add sits inside the try, so a package the PackageManager
                                // cannot find, when its icon is needed, is left out of the grid.
                                list.add(localApp);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                System.out.println(TAG + "19");
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }

                // adapter init
                ArrayList<App> tmp = new ArrayList<App>();
                // Same copy, sort and refill pattern as in onResume, applied to the merged remote
                // list.
                tmp.addAll(list);
                Collections.sort(tmp, new App());
                list.clear();
                list.addAll(tmp);
                mAdapter.setAppList(list);
                // The grid was hidden in onResume and becomes visible again once the adapter has
                // its data.
                mGrid.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Loads installed apps off the main thread and appends them to localApps. When not on first
     * run, it also converts the result and passes it to ParseApi.updateAppDataOnParse. A null or
     * empty result changes nothing.
     */
    private class ApplicationsAsyncTaskLoader extends AsyncTask<Void, Void, CopyOnWriteArrayList<App>> {

        @Override
        protected CopyOnWriteArrayList<App> doInBackground(Void... params) {
            Log.d("AppSync", "doInBackground");

            return ApplicationManager.LoadAppInfo(AllApplicationsActivity.this);
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<App> result) {
            super.onPostExecute(result);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AllApplicationsActivity.this);

            if (result != null && result.size() > 0) {
                Log.d("AppSync", "num of apps: " + result.size());
                localApps.addAll(result);

                // check if first run
                if (!prefs.getBoolean("isFirstRun", true))
                    ParseApi.updateAppDataOnParse(Utils.convertAppDescriptionListToAppList(result), AllApplicationsActivity.this);
            }
        }
    }

    /**
     * Loads installed apps in the background, appends them to localApps and then runs
     * syncAndOnlineAdapter on the main thread. A null or empty result skips the sync, so the
     * progress bar stays visible.
     */
    private class ApplicationsAsyncTaskLoaderOnline extends AsyncTask<Void, Void, CopyOnWriteArrayList<App>> {

        @Override
        protected CopyOnWriteArrayList<App> doInBackground(Void... params) {
            Log.d("AppSync", "doInBackground");

            return ApplicationManager.LoadAppInfo(AllApplicationsActivity.this);
        }

        @Override
        protected void onPostExecute(CopyOnWriteArrayList<App> result) {
            super.onPostExecute(result);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AllApplicationsActivity.this);


            if (result != null && result.size() > 0) {
                Log.d("AppSync", "num of apps: " + result.size());
                localApps.addAll(result);

                syncAndOnlineAdapter();
            }
        }

    }

    /**
     * Only stores the flag; getPickingMode returns it.
     */
    public void setPickingMode(boolean isInPickingMode) {
        this.mIsInPickingMode = isInPickingMode;
    }

    public boolean getPickingMode() {
        return mIsInPickingMode;
    }

    /**
     * Serves mApplicationList to the grid and keeps the full set in mNewList for filtering. It is
     * created in onCreate after setContentView, when the inflater and resources it reads at
     * construction are available.
     */
    private class ApplicationAdapter extends BaseAdapter {

        LayoutInflater inflater = getLayoutInflater();
        private Bitmap defaultBmp = BitmapFactory.decodeResource(
                getResources(), R.drawable.avatar_male2);
        /**
         * The unfiltered list that searches read from. setAppList appends to it and never clears
         * it.
         */
        private CopyOnWriteArrayList<App> mNewList = new CopyOnWriteArrayList<>();


        public ApplicationAdapter() {
        }

        /**
         * Case-insensitive substring match on each label. For example, "ma" keeps "Maps" and
         * "Gmail", and an empty query keeps every app, so clearing the box restores the full grid.
         */
        public void searchOnQuery(String str) {
            mApplicationList.clear();

            for (App slide : mNewList) {
                if (slide.getLabel().toLowerCase().contains(str.toLowerCase())) {
                    mApplicationList.add(slide);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * A null list is ignored. Otherwise the shown list is replaced, the list is appended to
         * mNewList, and the grid is refreshed before the mNewApp scan. Each tile whose package
         * equals mNewApp is scrolled to and passed to addAppToParse, which closes the screen when
         * its lookup returns. With mNewApp null, no tile matches.
         */
        public void setAppList(CopyOnWriteArrayList<App> list) {

            if (list != null) {
                mApplicationList.clear();
                mApplicationList.addAll(list);
                mNewList.addAll(list);
                notifyDataSetChanged();

                Log.d(TAG, "setAppList, new app: " + mNewApp);

                for (int i = 0; i < mApplicationList.size(); i++) {
                    if (mApplicationList.get(i).getPackageName().equals(mNewApp)) {
                        Log.d(TAG, "setAppList, found match");
                        mGrid.smoothScrollToPosition(i);

                        Log.d(TAG, mApplicationList.get(i).getPackageName() + ", " + mApplicationList.get(i).getLabel());
                        addAppToParse(mApplicationList.get(i).getPackageName(), mApplicationList.get(i).getLabel());
                    }
                }

            }
        }

        @Override
        public int getCount() {
            return mApplicationList.size();
        }

        @Override
        public Object getItem(int position) {

            // Positions at or past the end return the Integer 0 instead of an App.
            if (position < mApplicationList.size())
                return mApplicationList.get(position);
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids are not stable across searches or reloads.
            return position;
        }

        /**
         * The child views of one tile, stored on the tile under the R.layout.list_item tag key so
         * recycled tiles skip findViewById.
         */
        public class ViewHolder {
            int position;
            SimpleDraweeView iconImage;
            CustomTextView appText;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.round_image_text_layout, parent,
                        false);
                holder.appText = (CustomTextView) view.findViewById(R.id.app_label);
                holder.iconImage = (SimpleDraweeView) view.findViewById(R.id.icon_image);

                view.setOnClickListener(AllApplicationsActivity.this);
                // setTag with a key requires a resource id, so layout ids serve as the two tag
                // keys, list_item for the holder and notification_item for the position.
                view.setTag(R.layout.list_item, holder);

            } else {
                holder = (ViewHolder) convertView.getTag(R.layout.list_item);
                view = convertView;
            }


            // Read on every bind. On first run icons come from the installed packages; otherwise
            // they come from the remote icon URLs.
            boolean isFirstRun = PreferenceManager.getDefaultSharedPreferences(AllApplicationsActivity.this).getBoolean("isFirstRun", true);
            Drawable avatar;
            try {

                // Resetting to the default icon first stops a recycled tile from showing the
                // previous app's icon when no new one is found.
                holder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.android_icon));
                String packageName = mApplicationList.get(position).getPackageName();

                if (isFirstRun) {
                    try {
                        avatar = getPackageManager().getApplicationIcon(packageName);
                        holder.iconImage.setImageDrawable(avatar);
                    } catch (PackageManager.NameNotFoundException e) {
                        // keep the default icon
                    }
                } else {
                    try {

                        // A missing remote icon makes getAppIcon() return null, which ends in the
                        // NullPointerException caught below and keeps the default icon.
                        if (mApplicationList.get(position).getAppIcon().getUrl() != null)
                            Utils.setImageURI(Uri.parse(mApplicationList.get(position).getAppIcon().getUrl()), holder.iconImage);

                    } catch (NullPointerException npe) {
                        // keep the default icon
                    }
                }

            } catch (Exception e) {
                // Any other failure while binding the icon is logged, and the label is still set
                // below.
                Crashlytics.logException(e);
            }

            holder.appText.setText(mApplicationList.get(position).getLabel());
            // Rewritten on every bind, because a recycled tile may now sit at a different
            // position.
            view.setTag(R.layout.notification_item, Integer.valueOf(position));

            return view;
        }


    }

    /**
     * Builds a press effect on the given view: shrink to 0.7 scale over 150 ms linearly, then,
     * when that ends, grow back to 1.0 over 150 ms with an overshoot tension of 5. Both animators
     * are replaced on each call.
     */
    private void initAnimations(View scale) {
        mPressAnimation = ObjectAnimator.ofPropertyValuesHolder(scale,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.7f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.7f));

        mPressAnimation.setDuration(150);
        mPressAnimation.setInterpolator(new LinearInterpolator());


        mUnPressAnimation = ObjectAnimator.ofPropertyValuesHolder(scale,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f));

        mUnPressAnimation.setDuration(150);
        mUnPressAnimation.setInterpolator(new OvershootInterpolator(5));

        mPressAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Clears any listeners left on the release animator before it is started from
                // onAnimationEnd.
                mUnPressAnimation.removeAllListeners();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mUnPressAnimation.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

    }


    @Override
    public void onClick(View v) {

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("localChangesMade", true).commit();
        Log.d("showPopTest", "changes made 450? " + PreferenceManager.getDefaultSharedPreferences(this).getBoolean("localChangesMade", false));


        Log.d("crushTest", "btn clicked");
        // The position comes from the tag getView set, so it indexes the currently filtered list.
        int position = (Integer) v.getTag(R.layout.notification_item);
        AnimationUtils.loadAnimation(this, R.anim.bounce_interpolator_abim);
        // Animations are rebuilt for the clicked tile's frameLayout child and started at once.
        initAnimations(v.findViewById(R.id.frameLayout));
        mPressAnimation.start();

        Log.d("BUGBUG", "onclikc pos: " + position);
        if (mAdapter != null) {


            final App app = (App) mAdapter.getItem(position);


            Log.d("crushTest", "mAppPickMode: " + mAppPickMode);
            if (mAppPickMode) {
                // Further taps are ignored while the first pick is still being processed.
                if (clicked)
                    return;
                clicked = true;
                Log.d("dana", "inserting to id: " + mSlideId);
                if (mSlideId == null)
                    return;

                // Slide ids "0" and "1" go straight to ApplicationSlideManager. Other ids are
                // resolved asynchronously, and nothing is inserted when getSlide returns null.
                if (mSlideId.equals("0") || mSlideId.equals("1")) {
                    ApplicationSlideManager.insertItem(app, mSlideId, getApplicationContext());
                } else {
                    // sync slide id so can update parse
                    ParseApi.getSlide(this, mSlideId, new SimpleCallback<Slide>() {
                        @Override
                        public void onDone(Slide slide) {
                            if (slide != null) {

                                String mSlideLocalId = slide.getSlideLocalId();
                                ApplicationSlideManager.insertItem(app, mSlideLocalId, getApplicationContext());
                            }
                        }
                    });
                }

                // On first run the result is returned locally and the screen closes at once, with
                // no remote calls.
                boolean isLocalData = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isFirstRun", true);
                Log.d("crushTest", "isLocalData: " + isLocalData);
                if (isLocalData) {
                    Intent data = new Intent();
                    data.putExtra("isLocal", true);
                    data.putExtra("added", true);
                    data.putExtra(EXTRA_APP_NAME, app.getLabel());
                    data.putExtra(EXTRA_PACKAGE_NAME, app.getPackageName());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ParseApi.checkIfAppExistsInParseAndUnifyData(app, new SimpleCallback<App>() {
                        @Override
                        public void onDone(App parse) {

                            // The remote record is preferred when one exists; otherwise the picked
                            // local app is used.
                            App newApp = app;
                            if (parse != null)
                                newApp = parse;

                            ParseApi.addAppToSlide(AllApplicationsActivity.this, newApp, mSlideId, new SimpleCallback<String>() {
                                @Override
                                public void onDone(String result) {


                                    Intent data = new Intent();

                                    // The outcome is a string. It is compared with the localized
                                    // already-exists message and with "sendAppNoSlide"; either
                                    // match reports added=false, shows an alert and clears the
                                    // click guard.
                                    if (result.equals(AllApplicationsActivity.this.getString(R.string.app_already_exists_in_this_slide)) || result.equals("sendAppNoSlide")) {
                                        data.putExtra("added", false);
                                        if (AllApplicationsActivity.this != null)
                                            Utils.showAlert(AllApplicationsActivity.this, getString(R.string.app_already_exists_in_this_slide),
                                                    getResources().getColor(R.color.people_slide_title_colorDark));
                                        clicked = false;
                                    } else {
                                        data.putExtra("added", true);

                                        if (mSlideId != null) {
                                            data.putExtra("updatedSlideId", mSlideId);
                                        }
                                        Log.d("dana", "added app: " + app.getLabel());
                                        // setResult comes before finish so the caller receives the
                                        // data. The invitation fetch below starts after finish has
                                        // been requested.
                                        setResult(RESULT_OK, data);
                                        finish();
                                        ParseApi.getInvitatioData(new ComplicatedCallBack<ArrayList<Invitation>>() {
                                            @Override
                                            public void onDone(ArrayList<Invitation> list, int response, boolean hasCache) {
                                                Log.d("refreshBug", "onDone");

                                                // A cached answer counts only when response exceeds
                                                // 1, and a fresh one only when it equals 1. For
                                                // example, hasCache=true with response 1 sends
                                                // nothing, while hasCache=false with response 1
                                                // sends.
                                                if ((hasCache && response > 1) || (!hasCache && response == 1)) {

                                                    Log.d("refreshBug", "after condition - response: " + response + ", hasCach: " + hasCache);

                                                    // send update slide json to companions
                                                    try {
                                                        if (list != null && list.size() > 0) {

                                                            for (final Invitation invitation : list) {
                                                                // Only invitations whose status is 0 are sent the
                                                                // slide-update push.
                                                                if (invitation.getStatus().intValue() == 0) {
                                                                    JSONObject slideData = ParseApi.createUpdateRequestObject(mSlideId, 1, "",
                                                                            getString(R.string.wiser_updated), true);
                                                                    ParseApi.push(invitation.getCompanionID(), null, slideData, new SimpleCallback<String>() {
                                                                        @Override
                                                                        public void onDone(String result) {
                                                                            Log.d("refreshBug", "push sent: " + result + ", to: " + invitation.getCompanionID());
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    } catch (NullPointerException npe) {
                                                        // A null field inside an invitation stops the loop
                                                        // and is only logged.
                                                        Crashlytics.logException(npe);
                                                    }

                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }


            } else {

                // ActivityNotFoundException from either launch is caught here and printed.
                try {

                    // A null app or package skips the launch, but the service below is still
                    // started. An app that is not installed (a remote entry) opens in the store.
                    if (app != null && app.getPackageName() != null && !IntentBuilder.openApplication(this, app))
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));

                    // start wiser home when app starts
                    callWiserHomeService();
                } catch (android.content.ActivityNotFoundException anfe) {
                    anfe.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns the installed label for pkg. If the package is not found, it logs the error and
     * falls back to the text after the last dot, so "com.example.maps" gives "maps" and a name
     * with no dot comes back unchanged.
     */
    public String getAppName(Context context, String pkg) {

        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkg, 0);
            String name = pm.getApplicationLabel(applicationInfo).toString();
            return name;
        } catch (PackageManager.NameNotFoundException e) {

            e.getLocalizedMessage();
            Crashlytics.logException(e);
            String[] name = pkg.split("\\.");
            Log.d(TAG, "error with name: " + e.getLocalizedMessage());
            return name[name.length - 1];
        }
    }

}
