package com.valtazo.home.services;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.valtazo.managers.NotificationManger;

/**
 * Forwards notification post and remove events, keyed by package name, to NotificationManger.
 */
public class NotificationService extends NotificationListenerService {
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		NotificationManger.getInstance(getApplicationContext()).onNotificationPosted(sbn.getPackageName());
	}
	
	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		NotificationManger.getInstance(getApplicationContext()).clearNotifications(sbn.getPackageName());		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		boolean hasPermissions = true;
		// getActiveNotifications throws when notification access is not granted, so the catch
		// serves as the permission probe.
		try {
			getActiveNotifications();
		} catch (Exception e) {
			hasPermissions = false;
		}
		
		NotificationManger.getInstance(getApplicationContext()).setHasPermission(hasPermissions);
		
		// The service stops as soon as the result is recorded.
		stopSelf();
		return super.onStartCommand(intent, flags, startId);
	}

}
