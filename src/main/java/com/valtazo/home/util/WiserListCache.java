/*
 * Holds one process-wide list of WiserListEntry objects behind a lazily created instance. getList
 * returns the live list, and setList replaces its contents in place, so references taken earlier
 * see the new entries.
 */
package com.valtazo.home.util;

import com.valtazo.home.ParseTools.ParseObjects.WiserListEntry;

import java.util.concurrent.CopyOnWriteArrayList;

public class WiserListCache {

    private static WiserListCache sInstance;

    public static WiserListCache getInstance() {
        if (sInstance == null) {
            synchronized (SlidesCache.class) {
                if (sInstance == null) {
                    sInstance = new WiserListCache();
                }
            }
        }
        return sInstance;
    }

    private WiserListCache() {
    }

    CopyOnWriteArrayList<WiserListEntry> wisers = new CopyOnWriteArrayList<WiserListEntry>();

    public CopyOnWriteArrayList<WiserListEntry> getList() {
        return wisers;
    }

    public void clearList() {
        wisers.clear();
    }

    public void setList(CopyOnWriteArrayList<WiserListEntry> list) {
        // If the list passed in is the cached list itself, clearing it first would empty it before
        // the copy.
        if (list == wisers) return;
        clearList();
        if (list != null) wisers.addAll(list);
    }
}
