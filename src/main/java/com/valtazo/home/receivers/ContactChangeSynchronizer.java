/*
 * Throttles requests to upload contacts to the server. A call starts an UpdateContactsInServer
 * task only when more than 15 seconds have passed since the last accepted call and a Parse user
 * with an object id is signed in.
 */
package com.valtazo.home.receivers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.parse.ParseUser;

public class ContactChangeSynchronizer {
    private static String TAG = "ContactChangeSync";
    Context context;
    private boolean isWorking;
    private static final long threshold_time = 15 * 1000;
    long lastTimeofUpdate = 0;

    public void updateContactsInServer(Context context) {
        Log.d(TAG, "isWorking : "+isWorking);
        synchronized (this) {
            isWorking = true;
        }

        long currentTime;
        long difference;
        // Reading and updating lastTimeofUpdate in one synchronized block stops two concurrent
        // calls from both seeing a gap over the threshold. For example, if the last accepted call
        // was at 100000 ms, a call at 112000 ms gives a difference of 12000 and is dropped. A call
        // at 116000 ms gives 16000, resets the stamp and goes on. The first call always passes,
        // because the stamp starts at 0.
        synchronized (this) {
            currentTime = System.currentTimeMillis();
            difference = currentTime - lastTimeofUpdate;
            if (difference > threshold_time)
                lastTimeofUpdate = System.currentTimeMillis();
        }
        if (difference > threshold_time) {
            Log.d("contactChangeTest", "difference =  - difference: " + difference);
            Log.d("contactChangeTest", "currentTime =  - currentTime: " + currentTime);
            Log.d("contactChangeTest", "lastTimeofUpdate =  - lastTimeofUpdate: " + lastTimeofUpdate);
            if (ParseUser.getCurrentUser()!=null&&ParseUser.getCurrentUser().getObjectId()!=null){
                Log.i("contactChangeTest", "go handler");
                Log.i("contactChangeTest", "UpdateContactsInServer");
                try {
                    // SERIAL_EXECUTOR runs queued tasks one at a time, so uploads set off by
                    // repeated changes do not overlap. If starting the task throws a
                    // RuntimeException, it is logged to Crashlytics and the working flag is
                    // cleared.
                    new UpdateContactsInServer(context).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                catch (RuntimeException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    setFinishedWorking();
                }catch (ExceptionInInitializerError e){
                }
            }
            else {
                setFinishedWorking();
            }


        }
    }

    public void setFinishedWorking() {
        Log.d(TAG, "Finished working");
        isWorking = false;
    }
}
