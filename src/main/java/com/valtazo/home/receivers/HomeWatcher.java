package com.valtazo.home.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the user presses HOME (or the recent-apps key): Android then closes the
 * system dialogs with the reason "homekey" or "recentapps".
 */
public class HomeWatcher {

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (mListener != null && ("homekey".equals(reason) || "recentapps".equals(reason))) {
                mListener.onHomePressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }
}
