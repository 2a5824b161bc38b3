package com.valtazo.home.people.utilities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.util.LruCache;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows a contact's phone-book photo, found by its photo id (the data row id that
 * ContactUtils.getContactPhotoId gives), in a SimpleDraweeView, or the placeholder when the
 * contact has none. Decoded photos are kept in a cache shared by all loaders until it is cleared.
 */
public class ContactPhotoLoader {

    private static final LruCache<Long, Bitmap> sPhotoCache = new LruCache<>(50);

    private final Context mContext;
    private final int mPlaceholder;

    /**
     * The activity may be null: photos are read on the calling thread, so only the context is used.
     */
    public ContactPhotoLoader(Activity activity, Context context, int placeholder) {
        mContext = context;
        mPlaceholder = placeholder;
    }

    public void loadPhoto(SimpleDraweeView view, Long photoId) {
        Bitmap photo = sPhotoCache.get(photoId);
        if (photo == null) {
            Cursor cursor = mContext.getContentResolver().query(
                    ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, photoId),
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getBlob(0) != null) {
                    byte[] bytes = cursor.getBlob(0);
                    photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
                cursor.close();
            }
            if (photo != null) {
                sPhotoCache.put(photoId, photo);
            }
        }
        // a photo data row has no URI Fresco can fetch, so the decoded photo is shown without a
        // controller, in the hierarchy's placeholder place
        view.setController(null);
        if (photo != null) {
            view.getHierarchy().setPlaceholderImage(new BitmapDrawable(mContext.getResources(), photo));
        } else {
            view.getHierarchy().setPlaceholderImage(mPlaceholder);
        }
    }

    public static void clearPhotoCache() {
        sPhotoCache.evictAll();
    }

    /**
     * Drops one photo, e.g. after ContactPhotoPickerActivity gave the contact a new one.
     */
    public static void clearPhotoCacheId(Long photoId) {
        sPhotoCache.remove(photoId);
    }
}
