package com.valtazo.home.home.application;

import android.content.Context;

/**
 * Shared image downloader of the app screens. The screens only take the shared instance: app icons
 * come from the PackageManager and Fresco.
 */
public class CachedImageDownloader {

    private static CachedImageDownloader sInstance;

    private CachedImageDownloader() {
    }

    public static CachedImageDownloader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CachedImageDownloader();
        }
        return sInstance;
    }
}
