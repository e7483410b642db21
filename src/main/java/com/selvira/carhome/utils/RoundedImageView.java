/*
 * Scales a bitmap to a square and masks it to the circle inscribed in that square. The circle is
 * drawn opaque first. The scaled image is then drawn over it in SRC_IN mode, so only pixels inside
 * the circle keep the image.
 */
package com.selvira.carhome.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class RoundedImageView {

    /**
     * The bitmap scaled to a square of the given size and cut to the circle inside it.
     */
    public static Bitmap getCroppedBitmap(Bitmap bmp, int size) {
        // A non-square source is stretched rather than cropped, and filtering is off for this
        // scaling step.
        Bitmap scaled = Bitmap.createScaledBitmap(bmp, size, size, false);
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle stay transparent.
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // SRC_IN keeps the source only where the circle already has alpha, so the circle must be
        // drawn before this mode is set.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, size, size);
        canvas.drawBitmap(scaled, rect, rect, paint);
        return output;
    }
}
