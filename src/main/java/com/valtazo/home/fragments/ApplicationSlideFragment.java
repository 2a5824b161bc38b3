/*
 * Shows the favourite apps stored for one slide id, on top of the editable slide base class. Items
 * are loaded on a background thread from ApplicationSlideManager, and rows whose package is no
 * longer installed are dropped along the way. Tapping the add tile opens the app picker, and
 * onActivityResult inserts the app it returns. In normal mode a tapped tile launches its app; in
 * edit mode the tap deletes it and reloads. Analytics events carry the slide id.
 */
package com.valtazo.home.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.valtazo.activities.AllApplicationsActivity;
import com.valtazo.home.R;
import com.valtazo.home.application.ApplicationDescription;
import com.valtazo.home.application.ApplicationSlideManager;
import com.valtazo.home.application.CachedImageDownloader;
import com.valtazo.views.RoundedImageWithText;

import java.util.ArrayList;

public class ApplicationSlideFragment extends EditableHomeSFragment {

	public static final String APPLICATION = "application";

	public static final String TAG = "ApplicationSlideFragment";
	

	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private static final int APPLICATION_PICK_MODE = 0;

	private EasyTracker mTracker;
	private PackageManager mPm;
	/**
	 * Fetched lazily in configureViewItem, and only for items that have a class name.
	 */
	private CachedImageDownloader mImageDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		initSlide();
		
		return mRootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both depend on the activity, so they stay null until the fragment is attached;
		// sendAnalytics checks the tracker for null.
		mPm = activity.getPackageManager();
		mTracker = EasyTracker.getInstance(activity);
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The picker returns the chosen app under the APPLICATION extra.
			ApplicationDescription description = (ApplicationDescription) data.getExtras().get(APPLICATION);
			if (requestCode == APPLICATION_PICK_MODE) {

				// Unchecking the button here leaves edit mode without calling toggleEditMode; the
				// new item appears through the load that onResume starts after this result is
				// delivered.
				if (mEditToggleButton.isChecked()) {
					mEditToggleButton.setChecked(false);
				}
				ApplicationSlideManager.insertItem(description, mSLideId, mContext);
				mTipTextView.setVisibility(View.GONE);
				mEditToggleButton.setVisibility(View.VISIBLE);
			}
			
			// Sent for any successful result, not only for the pick request code.
			sendAnalytics("app_added");		
		}
	}

	@Override
	protected ArrayList<EditableHomeItem> loadItemsInBg() {
		Cursor c;
		c = ApplicationSlideManager.getCursorforAppsInSlide(mContext, mSLideId);
		// Capacity comes from the row count, even though rows for missing packages are skipped
		// below.
		ArrayList<EditableHomeItem> res = new ArrayList<EditableHomeSFragment.EditableHomeItem>(c.getCount());
		ApplicationDescription app;
		while (c.moveToNext()) {
			app = ApplicationDescription.buildFromDb(c);

			// Uninstalled apps are deleted from the table during the background load, so they
			// never reach the tiles.
			if(!isPackageExists(app.getPackageName())){
                ApplicationSlideManager.deleteItem(app.getPackageName(), mContext, mSLideId);
    			continue;
    		}
            res.add(app);
		}
		c.close();

		return res;
	}

	@Override
	protected void onAddClicked() {

		Intent intent = new Intent(mContext, AllApplicationsActivity.class);
		// These extras open the picker in pick mode for this slide, and its result comes back
		// under APPLICATION_PICK_MODE.
		intent.putExtra("application_pick_mode",true);
		intent.putExtra("slide_id",mSLideId);
		startActivityForResult(intent, APPLICATION_PICK_MODE);
		
		sendAnalytics("add_clicked");
	}

	
	@Override
	protected void onItemsClicked(Bundle data) {
		// Reads the bundle that the base class set as this tile's tag from the item's extra.
		String pckName = data.getString("PackageName");
		String className = data.getString("class");
		if (mEditToggleButton.isChecked()) {
			ApplicationSlideManager.deleteItem(pckName, mContext, mSLideId);
			reloadItemsFromDb();
			sendAnalytics("app_deleted");
		} else {
			Intent launchIntent;
			// With no class name, the package's default launch intent is used; with one, an
			// explicit MAIN/LAUNCHER intent starts that activity in a new task.
			if(TextUtils.isEmpty(className)){
				launchIntent = getActivity().getPackageManager()
						.getLaunchIntentForPackage(pckName);
				startActivity(launchIntent);
			}else{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setPackage(pckName);
				intent.setClassName(pckName, className);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			sendAnalytics("app_clicked");
		}

	}

	@Override
	protected void configureViewItem(RoundedImageWithText view) {
		// mRes is set in the base onAttach; until then the view is left unchanged.
		if (mRes != null) {
			view.setVisibility(View.VISIBLE);
			Bundle b = ((Bundle) (view.getTag()));
			String pkgName = b.getString("PackageName");
			String appName = b.getString("Label");
			String className = b.getString("class");

			try {
				// Apps with no class name use the installed package icon, and others get their
				// image through the cached downloader. Any failure is only logged, and the label
				// below is still set.
				if(TextUtils.isEmpty(className)){
					Drawable icon = mPm.getApplicationIcon(pkgName);
					view.getImage().setImageDrawable(icon);
				}else{
					mImageDownloader = CachedImageDownloader.getInstance(mContext.getApplicationContext());
					ApplicationDescription app = new ApplicationDescription(pkgName, appName);
					app.setClassName(className);
					mImageDownloader.download(app, view.getImage(), mRes, null);
				}				
			} catch (Exception e) {
				Crashlytics.logException(e);
			}

			view.setLabel(appName);
			view.getImage().setRoundBackground(true);
			view.getImage().setBackgroundColor(view.getResources().getColor(R.color.slide_button_plus_add));
		}
		

	}

	@Override
	protected String getToolTipText() {
		// Avoids calling getResources on a detached fragment.
		return isDetached() ? "" : getResources().getString(R.string.tool_tip_app_slide);
	}

	private boolean isPackageExists(String targetPackage) {
		// mContext is the application context set in the base onAttach; while it is null every
		// package counts as missing, so loadItemsInBg would delete each row it reads.
		if (mContext == null) {
			Crashlytics.log(5, "ApplicationSlideFragment","isPackageExists: My activity is null for some reason - returning false");
			return false;
		}
		try {
		    mContext.getPackageManager().getPackageInfo(targetPackage, 1);
		} catch (PackageManager.NameNotFoundException e) {
		    // Only a missing package returns false; any other error returns true, so the item is
		    // kept.
		    return false;
		} catch (Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
			return true;
		}

		return true;
	}

	private void initSlide() {
		mTitle.setText(R.string.home_title_apps);
		mHeader.setBackgroundResource(R.color.apps_slide_title_color);
	}
	
	private void sendAnalytics(String event){
		if(mTracker != null){
			// Uses category "ui_action" and action "app_slide " plus the slide id, with the event
			// name as the label.
			mTracker.send(MapBuilder.createEvent("ui_action", "app_slide " +  mSLideId, event, null).build());	
		}
	}
	
	
}
