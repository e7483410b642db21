package com.selvira.carhome.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class UtilitiesBitmap {

    /**
     * Draws the icon into a square bitmap of the system's launcher icon size.
     */
    public static Bitmap createSystemIconBitmap(Drawable icon, Context context) {
        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }
}
