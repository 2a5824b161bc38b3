/*
 * Observes content changes and hands each notification to the one shared
 * ContactChangeSynchronizer, which decides whether a server update starts.
 */
package com.valtazo.home.receivers;

import android.content.Context;
import android.database.ContentObserver;

public class ContactChangeObserver extends ContentObserver {
    Context context;

    public ContactChangeObserver(Context context) {
        // With a null handler, onChange is called on the thread that delivers the notification
        // instead of being posted to a Looper.
        super(null);
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        getInstance().updateContactsInServer(context);
    }

    private boolean isWorking;
    private static final long threshold_time = 10 * 1000;
    long lastTimeofUpdate = 0;

    private static class InstanceHolder {
        private static final ContactChangeSynchronizer instance = new ContactChangeSynchronizer();


    }

    /**
     * The holder class defers building the synchronizer until the first call. Class initialization
     * runs once, so every caller gets the same instance.
     */
    public static ContactChangeSynchronizer getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returning true lets changes made by this process also reach onChange.
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

}
