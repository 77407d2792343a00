/*
 * Caches bitmaps as encoded strings in the private "PrixFixeImages" preferences file, keyed by a
 * string the caller chooses, such as an image URL.
 */
package com.bravalor.androidapp.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class SaveImages {

    Context context;
    SharedPreferences sp;

    public SaveImages(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("PrixFixeImages", Context.MODE_PRIVATE);
    }

    public void SaveImage(String key, Bitmap image) {

        String imgStr = EncodeDecodeImage.encodeImage(image);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, imgStr);
        editor.commit();
    }

    public boolean HasImage(String key) {

        return sp.contains(key);
    }

    public Bitmap GetImage(String key) {
        // A missing key passes the "" default to decodeImage, so check HasImage first.
        String imgStr = sp.getString(key, "");
        Bitmap image = EncodeDecodeImage.decodeImage(imgStr);
        return image;
    }
}
