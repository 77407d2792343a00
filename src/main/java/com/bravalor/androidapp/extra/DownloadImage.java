/*
 * Downloads one image per task. doInBackground fetches the URL passed as the first execute
 * argument, scales the image to 150x150 and caches it in SaveImages under that URL. onPostExecute
 * then places it in the ImageView on the UI thread. Position 0 shows the square image as it is;
 * any other position is passed through CreateCircularImage first.
 */
package com.bravalor.androidapp.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadImage extends AsyncTask<String, Void, Bitmap> {

    ImageView iv;
    SaveImages saveImages;
    int position = -1;

    public DownloadImage(ImageView imageView, Context context, int pos) {
        iv = imageView;
        saveImages = new SaveImages(context);
        position=pos;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

                Log.d("img url", position + " - " + params[0]);
                Bitmap bitmap = getImageFromServer(params[0]);
                // An image that did not download or decode is neither scaled nor cached.
                if (bitmap == null) {
                    return null;
                }
                  // The size is fixed at 150x150 whatever the source's aspect ratio.
                  Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                saveImages.SaveImage(params[0], scaledBitmap);
                return scaledBitmap;

    }

    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        // A null result reaches both branches. Position 0 sets null directly, and getRoundedBitmap
        // returns null for null input, so the view is cleared either way.
        if(position==0)
        {
            iv.setImageBitmap(result);
        }
        else {
            Bitmap croppedBitmap = CreateCircularImage.getRoundedBitmap(result, 140);
            iv.setImageBitmap(croppedBitmap);
        }
    }

    public Bitmap getImageFromServer(String img) {
        URL url;
        Bitmap bm = null;
        try {
            url = new URL(img);
            URLConnection ucon = url.openConnection();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // 50 is only the starting capacity; the buffer grows as each byte from the stream is
            // appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();
            // decodeByteArray gives null when the bytes are not a decodable image, leaving bm null
            // just as an IOException does.
            bm = BitmapFactory.decodeByteArray(baf.toByteArray(), 0, baf.toByteArray().length);
        } catch (IOException e) {
            Log.d("ImageManager", "Error: " + e);
        }
        return bm;
    }
}
