/*
 * Takes WakefulIntentService's static wake lock and starts TaskButlerService. A RuntimeException
 * from startService is caught and dropped, so onReceive still returns normally.
 */
package com.valtazo.home.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valtazo.home.Services.TaskButlerService;
import com.valtazo.home.Services.WakefulIntentService;

public class OnBootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent bootIntent) {
        WakefulIntentService.acquireStaticLock(context);
        Intent intent = new Intent(context, TaskButlerService.class);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
        }


    }
}
