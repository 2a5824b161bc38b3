/*
 * Shows pending notification summaries (app notifications, missed calls, SMS) in a list and opens
 * the matching app when a row is tapped. Each resume registers mReceiver for the
 * "notification_change" broadcast and starts NotificationService. Every such broadcast makes the
 * inner adapter re-read NotificationManger and switch between the list, a permission prompt and an
 * empty message. getView renders each item by its type, while onItemClick builds a launch intent
 * by type, logs an analytics event and, for app notifications, clears that package's entries
 * afterwards. onClick serves only the permission button that the adapter wires in.
 */
package com.valtazo.home.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.valtazo.activities.DialerActivity;
import com.valtazo.datamodel.NotificationItem;
import com.valtazo.home.R;
import com.valtazo.home.application.ApplicationDescription;
import com.valtazo.home.application.CachedImageDownloader;
import com.valtazo.home.services.NotificationService;
import com.valtazo.managers.CallLogManager;
import com.valtazo.managers.NotificationManger;
import com.valtazo.views.RoundedImageView;

import java.util.ArrayList;

public class NotificationSlideFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mList;
	private View mEmptyCaseView;
	private NotificationAdapter mAdapter;
	private Context mContext;
	private View mRootView;
	private CachedImageDownloader mImgDownloader;
	private EasyTracker mTracker;
	private View mRecommendBtn;

	/**
	 * Every "notification_change" broadcast re-queries NotificationManger through the adapter,
	 * which also recomputes which views are visible.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.refreshNotifiations(context);
			}
		}
	};

	public NotificationSlideFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater
				.inflate(R.layout.notice_board_slide, null);
		// The list, empty view and recommend button are looked up once here because
		// refreshNotifiations toggles their visibility later.
		mContext = container.getContext();
		mList = (ListView) mRootView.findViewById(R.id.notice_board_list);
		mEmptyCaseView = mRootView
				.findViewById(R.id.notice_board_empty_case_container);
		mRecommendBtn = mRootView.findViewById(R.id.notice_board_recommend_btn);
		// The adapter starts with whatever NotificationManger currently holds; the list and empty
		// view only change visibility once a refresh broadcast arrives.
		mAdapter = new NotificationAdapter(container.getContext());
		mList.setAdapter(mAdapter);
		mImgDownloader = CachedImageDownloader.getInstance(mContext);
		mList.setOnItemClickListener(this);
		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on every resume, and NotificationService is started on every
		// resume as well.
		mContext.registerReceiver(mReceiver, new IntentFilter(
				"notification_change"));
		Intent i = new Intent(mContext, NotificationService.class);
		mContext.startService(i);
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mImgDownloader is dropped here, so getView must not render app notifications after the
		// view is destroyed.
		mContext.unregisterReceiver(mReceiver);
		mImgDownloader = null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The tracker is obtained at attach time; sendAnalytics skips events while it is still
		// null.
		mTracker = EasyTracker.getInstance(activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i;
		NotificationItem item = (NotificationItem) mList
				.getItemAtPosition(position);
		// item types: 0 = app notification, 1 = missed calls, 2 = sms
		switch (item.getType()) {
		case 1:
			i = new Intent(mContext, DialerActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("show_call_log", true);
			CallLogManager.markAllMissedCallsAsRead(mContext);
			sendAnalytics("missed_calls");
			break;
		case 2:
			// From API 19 the user's default SMS app is launched by its package name; older
			// releases fall back to an intent with the generic mms-sms MIME type.
			if (Build.VERSION.SDK_INT >= 19) {
				String pkgName = Telephony.Sms
						.getDefaultSmsPackage(mContext);
				PackageManager pm = mContext.getPackageManager();
				i = pm.getLaunchIntentForPackage(pkgName);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.setType("vnd.android-dir/mms-sms");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			sendAnalytics("sms");
			break;
		default:
			PackageManager pm = mContext.getPackageManager();
			i = pm.getLaunchIntentForPackage(item.getPackageName());
			// A row whose package has no launch intent, such as an uninstalled app, does nothing:
			// no analytics, no transition and no clearing.
			if (i == null) {
				return;
			}
			sendAnalytics(item.getPackageName());
			break;
		}

		// Fade animations are requested on the hosting activity before the new activity starts.
		getActivity().overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		startActivity(i);
		// Only app notifications are cleared here; missed calls were already marked read in case
		// 1, and SMS items are left unchanged.
		if (item.getType() == 0) {
			NotificationManger.getInstance(mContext).clearNotifications(
					item.getPackageName());
		}

	}

	/**
	 * All events share category "ui_action" and action "notification_slide"; the label is the
	 * event name or, for app notifications, the package name.
	 */
	private void sendAnalytics(String event) {
		if (mTracker != null) {
			mTracker.send(MapBuilder.createEvent("ui_action",
					"notification_slide", event, null).build());
		}
	}

	@Override
	public void onClick(View v) {

		// Opens the system notification-listener settings; refreshNotifiations attaches this
		// listener only to the permission button.
		Intent intent = new Intent(
				"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		startActivity(intent);
	}

	/**
	 * Backed by the list that NotificationManger returns; row ids are plain positions, so they
	 * shift whenever a refresh changes the list.
	 */
	private class NotificationAdapter extends BaseAdapter {

		private ArrayList<NotificationItem> mItems;

		public NotificationAdapter(Context c) {
			mItems = NotificationManger.getInstance(c.getApplicationContext())
					.getNotifications();
		}

		/**
		 * Picks one of three states: no permission (permission button and message shown, list
		 * hidden), permission but zero items (no-notification message), or a non-empty list.
		 * notifyDataSetChanged runs only in the last state.
		 */
		public void refreshNotifiations(Context c) {
			NotificationManger nm = NotificationManger.getInstance(c
					.getApplicationContext());
			if (!nm.isNotificationPermissionGranted()) {
				mList.setVisibility(View.GONE);
				mEmptyCaseView.setVisibility(View.VISIBLE);
				TextView tv = (TextView) mRootView
						.findViewById(R.id.notice_board_message);
				View btn = mRootView
						.findViewById(R.id.notice_board_permission_btn);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(NotificationSlideFragment.this);
				tv.setText(R.string.no_notification_permission);
				mRecommendBtn.setVisibility(View.GONE);
			} else {
				mRootView.findViewById(R.id.notice_board_permission_btn)
						.setVisibility(View.GONE);
				mItems = nm.getNotifications();
				if (mItems.size() == 0) {
					mList.setVisibility(View.GONE);
					mEmptyCaseView.setVisibility(View.VISIBLE);
					((TextView) mRootView
							.findViewById(R.id.notice_board_message))
							.setText(R.string.no_notification);
					mRecommendBtn.setVisibility(View.GONE);
				} else {
					mList.setVisibility(View.VISIBLE);
					mEmptyCaseView.setVisibility(View.GONE);
					// Short lists get the recommend button: with 3 items it is visible, with 4 it
					// is hidden; the empty case above already hides it.
					if (mItems.size() <= 3) {
						mRecommendBtn.setVisibility(View.VISIBLE);
					} else {
						mRecommendBtn.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A recycled row keeps what the previous item set, so each type branch below
			// overwrites the text and background colour.
			if (convertView == null) {
				v = LayoutInflater.from(mContext).inflate(
						R.layout.notification_item, null);
			} else {
				v = convertView;
			}
			NotificationItem item = mItems.get(position);
			TextView tv = (TextView) v.findViewById(R.id.notification_item_text);
			RoundedImageView iv = (RoundedImageView) v
					.findViewById(R.id.notification_item_icon);
			// The plural resource is chosen per package, and the count both selects the plural
			// form and fills the format argument; for example, a count of 2 yields that resource's
			// plural text formatted with 2.
			if (item.getType() == 0) {
				tv.setText(mContext.getResources()
						.getQuantityString(
								NotificationManger
										.getStringIdForPackage(item
												.getPackageName()), item
										.getCount(), item.getCount()));
				iv.setBackgroundColor(Color.WHITE);

				ApplicationDescription app = new ApplicationDescription(
						item.getPackageName(), "");
				app.setClassName(item.getClassName());
				mImgDownloader.download(app, iv, mContext.getResources(), null);

			} else if (item.getType() == 1) {
				// Missed calls and SMS use fixed plural strings, drawables and background colours;
				// any other type leaves the recycled row unchanged.
				tv.setText(mContext.getResources().getQuantityString(
						R.plurals.call, item.getCount(), item.getCount()));
				iv.setImageResource(R.drawable.home_slide_dialer_icon);
				iv.setBackgroundColor(mContext.getResources().getColor(
						R.color.dialer_bg));

			} else if (item.getType() == 2) {
				tv.setText(mContext.getResources().getQuantityString(
						R.plurals.sms, item.getCount(), item.getCount()));
				iv.setImageResource(R.drawable.home_slide_messaging_icon);
				iv.setBackgroundColor(mContext.getResources().getColor(
						R.color.messaging_bg));

			}
			return v;
		}

	}
}
