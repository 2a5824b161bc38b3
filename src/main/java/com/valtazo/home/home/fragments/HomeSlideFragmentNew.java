package com.valtazo.home.home.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseObject;
import com.valtazo.home.ParseTools.ParseApi;
import com.valtazo.home.ParseTools.ParseObjects.App;
import com.valtazo.home.ParseTools.ParseObjects.Slide;
import com.valtazo.home.ParseTools.SimpleCallback;
import com.valtazo.home.R;
import com.valtazo.home.activities.AllApplicationsActivity;
import com.valtazo.home.activities.ContactListActivity;
import com.valtazo.home.activities.DialerActivity;
import com.valtazo.home.activities.NewHomeActivity;
import com.valtazo.home.util.Utils;
import com.valtazo.home.views.RoundedImageWithText;

import java.util.ArrayList;
import java.util.List;

/**
 * The home slide (slide type 0). Its tiles are the pseudo-apps com.valtazo.0 to com.valtazo.5
 * (contacts, dialer, messages, camera, gallery, all applications), labelled by App.resetLabel:
 * all six in local mode, the slide's "apps" list on Parse online. The host's press button,
 * shown only on this slide, opens the home menu.
 */
public class HomeSlideFragmentNew extends EditableHomeSFragment {

    private static final String TAG = "HomeSlideFragmentNew";
    private static final String PSEUDO_APP_PREFIX = "com.valtazo.";
    /**
     * Tile icons, indexed by the pseudo-app number.
     */
    private static final int[] ICONS = {R.drawable.ic_contact_black, R.drawable.ougoing_call_icon,
            R.drawable.home_slide_message_solid, R.drawable.home_slide_camera_solid,
            R.drawable.home_slide_gallery_solid, R.drawable.home_slide_apps_solid};

    private appReturnListener mReturnListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement appReturnListener; otherwise this cast throws on attach.
        mReturnListener = (appReturnListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mTitle.setText(R.string.home);
        mSubTitle.setText(getArguments().getString("slide_no"));
        setHeaderBackground(R.color.home_slide_title_color);
        // The tiles are fixed, so there is nothing to edit.
        mEditToggleButton.setVisibility(View.GONE);
        getActivity().findViewById(R.id.home_press_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFragmentHandler.showWiserMenuChooserDialog();
            }
        });
        sendScreenAnalytics(getClass().getSimpleName());
        return mRootView;
    }

    @Override
    protected ArrayList<EditableHomeItem> loadItemsInBg() {
        ArrayList<EditableHomeItem> items = new ArrayList<EditableHomeItem>();
        for (int i = 0; i < ICONS.length; i++) {
            App app = new App();
            app.setPackageName(PSEUDO_APP_PREFIX + i);
            app.resetLabel(mContext);
            items.add(app);
        }
        return items;
    }

    @Override
    protected void loadItemsFromParseInBg(final SimpleCallback<ArrayList<EditableHomeItem>> callback) {
        if (mSlideParseId == null) {
            callback.onDone(new ArrayList<EditableHomeItem>());
            return;
        }
        ParseApi.getSlide(getActivity(), mSlideParseId, new SimpleCallback<Slide>() {
            @Override
            public void onDone(Slide slide) {
                if (!isAdded()) {
                    return;
                }
                // A slide gone from the server is dropped from the pager; an error ends the load.
                if (slide == null) {
                    mActivityListener.deleteCurrentSlide(mSlideParseId);
                    return;
                } else if (slide.getName().equals("error")) {
                    callback.onDone(null);
                    return;
                }
                List<App> apps = slide.getList("apps");
                if (apps == null) {
                    apps = new ArrayList<App>();
                }
                ArrayList<EditableHomeItem> items = new ArrayList<EditableHomeItem>();
                for (App app : ParseApi.verifyAppListIntegrity(apps)) {
                    app.resetLabel(mContext);
                    items.add(app);
                }
                callback.onDone(items);
            }
        });
    }

    /**
     * Nothing is added to the home slide on the device, so this reloads the slide from Parse.
     */
    @Override
    protected void loadItemsOfflineFromParseInBg(SimpleCallback<ArrayList<EditableHomeItem>> callback, ParseObject obj, boolean flag) {
        loadItemsFromParseInBg(callback);
    }

    @Override
    protected void configureViewItem(RoundedImageWithText viewItem) {
        String packageName = ((Bundle) viewItem.getTag()).getString(App.PARAM_PACKAGE_NAME);
        for (int i = 0; i < ICONS.length; i++) {
            if ((PSEUDO_APP_PREFIX + i).equals(packageName)) {
                Utils.setImageURI(ICONS[i], viewItem.getImage());
            }
        }
    }

    /**
     * Opens what the tile stands for: contacts, the dialer, the default SMS app, the camera, the
     * gallery or the list of all applications.
     */
    @Override
    protected void onItemsClicked(Bundle extra) {
        String packageName = extra.getString(App.PARAM_PACKAGE_NAME);
        PackageManager pm = getActivity().getPackageManager();
        Intent intent;
        String event;
        if ((PSEUDO_APP_PREFIX + 0).equals(packageName)) {
            intent = new Intent(getActivity(), ContactListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            event = "Contact app";
        } else if ((PSEUDO_APP_PREFIX + 1).equals(packageName)) {
            intent = new Intent(getActivity(), DialerActivity.class);
            event = "Dialer app";
        } else if ((PSEUDO_APP_PREFIX + 2).equals(packageName)) {
            String smsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
            intent = smsPackage == null ? null : pm.getLaunchIntentForPackage(smsPackage);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setType("vnd.android-dir/mms-sms");
            }
            event = "SMS app";
        } else if ((PSEUDO_APP_PREFIX + 3).equals(packageName)) {
            intent = launcherIntent(pm, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            event = "Camera app";
        } else if ((PSEUDO_APP_PREFIX + 4).equals(packageName)) {
            intent = launcherIntent(pm, new Intent(Intent.ACTION_VIEW).setType("image/*"));
            event = "Gallery app";
        } else if ((PSEUDO_APP_PREFIX + 5).equals(packageName)) {
            intent = new Intent(getActivity(), AllApplicationsActivity.class);
            event = "Application Drawer";
        } else {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((NewHomeActivity) getActivity()).sendUiAnalytics(event);
        // Coming back from the opened screen is then not taken for a fresh start.
        mReturnListener.setReturnToActivity(true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "Unable to open " + event + ": " + e);
            Crashlytics.logException(e);
        }
    }

    /**
     * The first app that handles action, opened at its main screen; action itself when none does.
     */
    private Intent launcherIntent(PackageManager pm, Intent action) {
        List<ResolveInfo> apps = pm.queryIntentActivities(action, PackageManager.MATCH_DEFAULT_ONLY);
        if (apps.isEmpty()) {
            return action;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(apps.get(0).activityInfo.packageName, apps.get(0).activityInfo.name));
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }

    /**
     * Shown only online, for a slide holding fewer than six tiles; no tile can be added here.
     */
    @Override
    protected void onAddClicked() {
    }

    @Override
    protected void onSOSCalling() {
    }

    @Override
    protected void listItemsLoaded() {
    }

    @Override
    public String getParseId() {
        return mSlideParseId;
    }

    @Override
    protected String getToolTipText() {
        // Returns an empty tip when detached, because getResources() needs an attached fragment.
        if (isDetached()) return "";
        return getResources().getString(R.string.no_items);
    }

    /**
     * Implemented by the host activity: told when a tile opens another screen.
     */
    public interface appReturnListener {
        void setReturnToActivity(boolean flag);
    }
}
