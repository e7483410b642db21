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
    public static Bitmap getCroppedBitmap(Bitmap bmp, int radius) {
        Bitmap scaled = bmp;
        if (bmp.getWidth() != radius || bmp.getHeight() != radius) {
            scaled = Bitmap.createScaledBitmap(bmp, radius, radius, false);
        }
        Bitmap output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawCircle(radius / 2f, radius / 2f, radius / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, radius, radius);
        canvas.drawBitmap(scaled, rect, rect, paint);
        return output;
    }
}
