/*
 * Keeps the display in landscape while the service runs: onCreate adds a zero-sized, unfocusable,
 * untouchable overlay window whose layout params request landscape orientation, and onDestroy
 * removes it. mViewAdded tracks whether the window manager holds the view, so removal only happens
 * after a successful add.
 */
package com.selvira.carhome.incar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.selvira.carhome.utils.Utils;

public class LandScapeService extends Service {

    private WindowManager mWindowManager;
    private View mOverlayView;
    private boolean mViewAdded = false;
    private WindowManager.LayoutParams mLayoutParams;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Meant to be started, not bound; returning null gives binding clients no interface.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setLandscapeOrientation();
    }

    // Forces landscape by adding an invisible, non-touchable overlay window
    private void setLandscapeOrientation() {
        mWindowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        mOverlayView = new View(this);
        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Zero width and height keep the window invisible; it exists only to carry the orientation
        // request.
        mLayoutParams.width = 0;
        mLayoutParams.height = 0;
        mLayoutParams.flags |=
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Clearing these flags means the overlay itself neither wakes the screen nor keeps it on.
        mLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        mLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        if (mViewAdded) {
            mWindowManager.updateViewLayout(mOverlayView, mLayoutParams);
        } else {
            // From Marshmallow on, adding the overlay needs the draw-over-other-apps permission;
            // without it nothing is added, mViewAdded stays false and no orientation is forced.
            if (Utils.IS_MARSHMALLOW_OR_GREATER) {
                if (Settings.canDrawOverlays(this)) {
                    mWindowManager.addView(mOverlayView, mLayoutParams);
                    mViewAdded = true;
                }
            } else {
                mWindowManager.addView(mOverlayView, mLayoutParams);
                mViewAdded = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewAdded) {
            mWindowManager.removeView(mOverlayView);
            mViewAdded = false;
        }
    }
}
