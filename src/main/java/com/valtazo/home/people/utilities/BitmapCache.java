package com.valtazo.home.people.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Process-wide cache of decoded slide images (contact photos, app icons), keyed by photo URI or
 * package name.
 */
public class BitmapCache {

    public interface BitmapWorkerListener {
        void onJobDone(ImageView imageView, Bitmap result);
    }

    private static BitmapCache sInstance;

    private final LruCache<String, Bitmap> mCache = new LruCache<>(50);

    private BitmapCache() {
    }

    public static BitmapCache getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    public void setBitmap(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }

    /**
     * Hands the listener the cached bitmap for the key, or the bytes decoded (and then cached).
     * A null key (an item without a photo URI) is decoded every time.
     */
    public void loadByteArrayToBitmapAndSaveInCache(BitmapWorkerListener listener, ImageView imageView,
                                                    String key, byte[] bytes) {
        Bitmap bitmap = key != null ? mCache.get(key) : null;
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (key != null && bitmap != null) {
                mCache.put(key, bitmap);
            }
        }
        listener.onJobDone(imageView, bitmap);
    }
}
