package com.selvira.carhome.model;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * One shortcut of a screen cell: what it starts, its title and icon, and its row in the
 * LauncherModel store (-1 until saved).
 */
public class ShortcutInfo {
    public long id = -1;
    public Intent intent;
    public String title;
    public Bitmap mIcon;
    /**
     * True for an application (or the app's own screens), kept as package and class in the
     * "positionId" backup string; false for any other shortcut, kept as intent URI, name and icon.
     */
    public boolean isApplication;
}
