package com.bravalor.androidapp.extra;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns a bitmap into a Base64 PNG string for SaveImages, and back.
 */
public class EncodeDecodeImage {

    public static String encodeImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The empty string of a missing key decodes to no bytes, which give null.
     */
    public static Bitmap decodeImage(String imgStr) {
        byte[] bytes = Base64.decode(imgStr, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
