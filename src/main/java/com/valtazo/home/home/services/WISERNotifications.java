package com.valtazo.home.home.services;

import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.valtazo.home.managers.NotificationManger;
import com.valtazo.home.util.TinyDB;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Forwards notification post and remove events, keyed by package name, to NotificationManger,
 * and tells the notifications slide ("notification_change") and the home screen's glow (TinyDB
 * glowFlag) about them.
 */
public class WISERNotifications extends NotificationListenerService {
	
	// Ongoing notifications already counted; an update of one of these does not add to the count.
	private final Set<String> postedKeys = new HashSet<String>();
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		if (sbn.isOngoing() && !postedKeys.add(sbn.getPackageName() + ":" + sbn.getId() + ":" + sbn.getTag())) {
			return;
		}
		CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
		CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
		String message = text == null ? null : text.toString();
		// This app's own messages are stored as "<pkg_name>-<full_message>", the prefs
		// ParseBroadcastReceiver writes before it posts; the slide's makeNotification parses that.
		if (sbn.getPackageName().equals(getPackageName())) {
			message = PreferenceManager.getDefaultSharedPreferences(this).getString("pkg_name", "") + "-"
					+ PreferenceManager.getDefaultSharedPreferences(this).getString("full_message", "");
		}
		NotificationManger.getInstance(getApplicationContext()).onNotificationPosted(sbn.getPackageName(), null, null,
				title == null ? null : title.toString(), message);
		new TinyDB(getApplicationContext()).putBoolean("glowFlag", true);
		sendBroadcast(new Intent("notification_change"));
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		NotificationManger.getInstance(getApplicationContext()).clearNotifications(sbn.getPackageName());		
		for (Iterator<String> it = postedKeys.iterator(); it.hasNext();) {
			if (it.next().startsWith(sbn.getPackageName() + ":")) {
				it.remove();
			}
		}
		sendBroadcast(new Intent("notification_change"));
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// NotificationManger reads the permission itself (Android's list of enabled listeners),
		// so nothing is probed here. Android keeps the listener bound while access is given.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

}
