package com.valtazo.home.fragments;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.valtazo.activities.AllApplicationsActivity;
import com.valtazo.activities.ContactListActivity;
import com.valtazo.activities.DialerActivity;
import com.valtazo.activities.NewHomeActivity;
import com.valtazo.home.R;
import com.valtazo.managers.CallLogManager;
import com.valtazo.managers.MessagingManager;

import java.util.List;

public class HomeSlideFragment extends UIUFragment {
	
	private Intent mCameraIntent;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mTitle.setText(R.string.home_title_home);
		mHeader.setBackgroundResource(R.color.home_slide_title_color);
	    return mRootView;
	  }
	
	@Override
	public void onResume() {
	    super.onResume();
	    mItem1.setBadge(CallLogManager.getNumOfUnrededMissedCalls(mItem1.getContext()));	    
	    mItem2.setBadge(MessagingManager.getUnreadSmsCount(mItem2.getContext()));
	}
	
	@Override
	public void onClick(View v) {
		NewHomeActivity activity = (NewHomeActivity) getActivity();
		switch (v.getId()) {
		case R.id.home_item_0:
			Intent i = new Intent(getActivity(), ContactListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.sendUiAnalytics("Contact app");
			getActivity().startActivity(i);
			break;
		case R.id.home_item_1:
			i = new Intent(mContext, DialerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.sendUiAnalytics("Dialer app");
			if (mItem1.getBadgeValue() > 0) {
				i.putExtra("show_call_log", true);
				CallLogManager.markAllMissedCallsAsRead(mItem1.getContext());
			}
			startActivity(i);
			break;
		case R.id.home_item_2:
			if(Build.VERSION.SDK_INT >= 19) {
				String pkgName = Telephony.Sms.getDefaultSmsPackage(v.getContext());
				PackageManager pm = v.getContext().getPackageManager();
				i = pm.getLaunchIntentForPackage(pkgName);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(i);
			} else {
				i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.setType("vnd.android-dir/mms-sms");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.sendUiAnalytics("SMS app");
				getActivity().overridePendingTransition(
						android.R.anim.fade_in, android.R.anim.fade_out);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// no need crash in case we didn't find the SMS application
					Toast.makeText(getActivity(), "Could not find SMS Application",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.home_item_3:
			if (mCameraIntent!=null) {
				activity.sendUiAnalytics("Camera app");
				startActivity(mCameraIntent);
			} else {
				i = new Intent("android.media.action.IMAGE_CAPTURE");
				try {
					ResolveInfo mInfo = mContext.getPackageManager().resolveActivity(i, 0);
					mCameraIntent = new Intent();
					mCameraIntent.setComponent(new ComponentName(mInfo.activityInfo.packageName , mInfo.activityInfo.name));
					mCameraIntent.setAction(Intent.ACTION_MAIN);
					mCameraIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					mCameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					activity.sendUiAnalytics("Camera app");
					startActivity(mCameraIntent);
				} catch (Exception e) {
					Log.i("HomeSlide", "Unable to launch camera: " + e);
					Crashlytics.logException(e);
				}
			}
			break;
		case R.id.home_item_4:
			try {
				launchHtcCamera();
			} catch (Exception e) {
				i = new Intent(Intent.ACTION_VIEW);
				i.setType("image/*");
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				final PackageManager packageManager = mContext.getPackageManager();
		        final List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(
		                i, PackageManager.MATCH_DEFAULT_ONLY);
				ResolveInfo info = null;
				if (!availableActivities.isEmpty() ) {
					info = availableActivities.get(0);
				}
				if (info != null) {
					String pkg = info.activityInfo.packageName;
					String cls = info.activityInfo.name;
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(pkg, cls));
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().overridePendingTransition(
							android.R.anim.fade_in, android.R.anim.fade_out);
					activity.sendUiAnalytics("Gallery app");
					startActivity(intent);
				} else {
					i = new Intent(Intent.ACTION_VIEW);
					i.setType("image/*");
					startActivity(i);
				}
			}
			break;
		case R.id.home_item_5:
			i = new Intent(getActivity(), AllApplicationsActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.sendUiAnalytics("Application Drawer");
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	private void launchHtcCamera() {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName("com.htc.album",
				"com.htc.album.AlbumMain.ActivityMainDropList"));
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
