package com.valtazo.home.CallPackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

import com.valtazo.home.R;
import com.valtazo.home.managers.NotificationManger;
import com.valtazo.home.util.TinyDB;

/**
 * Watches the call state while the home screen runs (NewHomeActivity registers it for PHONE_STATE
 * and NEW_OUTGOING_CALL). A call that rang and went idle without being answered is a missed call:
 * it is stored for the notifications slide as a "com.android.missed" row with the caller's name,
 * photo and number, which the slide offers to call back, and the slide is told.
 * Calls this phone places (the dialer's, the SOS slide's) go off hook without ringing, so they
 * never count.
 */
public class CallReceiver extends BroadcastReceiver {

    private static final String MISSED_CALL_PACKAGE = "com.android.missed";

    private String mLastState = TelephonyManager.EXTRA_STATE_IDLE;
    private String mIncomingNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // NEW_OUTGOING_CALL carries no call state
        if (state == null) {
            return;
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Android sends the ringing state twice, with the number only when it may be read
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (number != null) {
                mIncomingNumber = number;
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(mLastState) && mIncomingNumber != null) {
                onMissedCall(context, mIncomingNumber);
            }
            mIncomingNumber = null;
        }
        mLastState = state;
    }

    private void onMissedCall(Context context, String number) {
        String name = number;
        // no photo: the slide shows its placeholder
        String photo = "";
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
                if (cursor.getString(1) != null) {
                    photo = cursor.getString(1);
                }
            }
            cursor.close();
        }
        NotificationManger.getInstance(context).onNotificationPosted(MISSED_CALL_PACKAGE, photo, number, name,
                context.getString(R.string.missed_call) + ": " + name);
        new TinyDB(context).putBoolean("glowFlag", true);
        context.sendBroadcast(new Intent("notification_change"));
    }
}
