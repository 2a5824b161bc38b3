package com.valtazo.home.people.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Util class that manage the images
 */
public class ImageFactory {
    private static ImageFactory sBitmapFromBase64;

    private ImageFactory() {
    }

    public static ImageFactory getInstance() {
        if (sBitmapFromBase64 == null) {
            sBitmapFromBase64 = new ImageFactory();
        }
        return sBitmapFromBase64;
    }

    /**
     * Method that converts a base64-encoded string to Bitmap
     *
     * @param base64Str The image encoded in base64 format
     * @return The image as a bitmap
     */

    public Bitmap base64ToBitmapDecode(String base64Str) {
        // Throws on a null string or invalid Base64. decodeByteArray returns null when the bytes
        // are not a decodable image.
        byte[] imageAsBytes = Base64.decode(base64Str.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    /**
     * Method that converts a bitmap to a base64-encoded string
     *
     * @param bitmap The image
     * @return The image encoded in base64 format
     */
    public String bitmapToBase64Encode(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        // DEFAULT wraps the output with line breaks, which base64ToBitmapDecode accepts.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }
}
