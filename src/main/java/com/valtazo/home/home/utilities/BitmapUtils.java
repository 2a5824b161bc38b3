package com.valtazo.home.home.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for the app icons of the slides.
 */
public class BitmapUtils {

    /**
     * A new bitmap with borderSize transparent pixels on every side of the given one.
     */
    public static Bitmap addTransparentBorder(Bitmap bitmap, int borderSize) {
        Bitmap bordered = Bitmap.createBitmap(bitmap.getWidth() + 2 * borderSize,
                bitmap.getHeight() + 2 * borderSize, Bitmap.Config.ARGB_8888);
        new Canvas(bordered).drawBitmap(bitmap, borderSize, borderSize, null);
        return bordered;
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable (e.g. an adaptive icon) is drawn
     * at its intrinsic size, or 1x1 when it has none.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
