/*
 * Crops a bitmap to a circle. It draws a filled circle on a transparent square canvas, then draws
 * the image over it with SRC_IN, which keeps image pixels only where the circle is.
 */
package com.bravalor.androidapp.extra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class CreateCircularImage {

    public static Bitmap getRoundedBitmap(Bitmap bitmap, int pixels) {

        final int color = 0xff424242;
        Bitmap output = null;
        Canvas canvas = null;

        try {

            int bh = bitmap.getHeight();
            int bw = bitmap.getWidth();
            int r;

            // Square the image on its larger side
            if (bw < bh) {
                bw = bh;
                r = bw / 2;
            } else {
                bh = bw;
                r = bh / 2;
            }

            // A 100x60 source gives bw = bh = 100 and r = 50. The scale then stretches it to
            // 100x100 without keeping its aspect ratio.
            Bitmap bb = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
            output = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(output);

            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bh, bh);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);

            canvas.drawCircle(bw / 2, bh / 2, r, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bb, rect, rect, paint);

        } catch (NullPointerException e) {
        } catch (OutOfMemoryError o) {

        }
        // A null bitmap returns null, as does an OutOfMemoryError thrown before the output bitmap
        // is created.
        return output;
    }
}
