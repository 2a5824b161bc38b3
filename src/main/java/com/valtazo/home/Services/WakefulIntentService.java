/*
 * An IntentService that holds wake locks so a started service can finish its work with the CPU
 * awake. A shared static lock taken through acquireStaticLock is released when onStart runs. By
 * then, onStart has acquired this instance's partial lock, which stays held until onHandleIntent
 * releases it. Subclasses that override onHandleIntent must call super at the end, or that start's
 * partial lock stays held.
 */
package com.valtazo.home.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class WakefulIntentService extends IntentService{
    public static final String LOCK_NAME_LOCAL = "com.valtazo.home.Services.TaskButlerService.Local";
    public static final String LOCK_NAME_STATIC = "com.valtazo.home.Services.TaskButlerService.Static";
    private PowerManager.WakeLock lockLocal = null;
    private static PowerManager.WakeLock lockStatic=null;


    public WakefulIntentService(String name) {
        super(name);
    }

    public static void acquireStaticLock(Context context){
        getLock(context).acquire();
    }
    /**
     * Created on first use under the class lock, so all callers share one lock; reference counting
     * means each acquire needs its own release.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context){
        if (lockStatic == null){
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, LOCK_NAME_STATIC);
            lockStatic.setReferenceCounted(true);
        }
    return lockStatic;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        lockLocal = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_LOCAL);
        lockLocal.setReferenceCounted(true);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Acquired before super.onStart queues the intent for the worker thread, so the CPU stays
        // awake until that intent's onHandleIntent releases it.
        lockLocal.acquire();
        super.onStart(intent, startId);
        try {
            getLock(this).release();
        }catch (RuntimeException e){
            // the static lock may not be held
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        lockLocal.release();
    }
}
