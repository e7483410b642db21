/*
 * Adds one overlay button when the service is created and removes it when the service is
 * destroyed. The touch handler shares its fields across a gesture. ACTION_DOWN records the
 * finger's screen position and the window's position. ACTION_MOVE moves the window by the offset
 * once the finger passes the touch slop. ACTION_UP either saves the new place or, when there was
 * no drag, starts the main screen.
 */
package com.selvira.carhome.incar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvira.carhome.MainActivity;
import com.selvira.carhome.R;
import com.selvira.carhome.prefs.preferences.FloatingShortcutStorage;
import com.selvira.carhome.utils.Utils;

/**
 * A button floating over other apps: a tap opens the main screen, a drag moves it and the place
 * is kept. Small and transparent as FloatingShortcutStorage says.
 */
public class FloatingShortcutService extends Service implements View.OnTouchListener {

    private WindowManager mWindowManager;
    private ImageView mButton;
    private WindowManager.LayoutParams mParams;
    private FloatingShortcutStorage mStorage;
    private float mDownX, mDownY;
    private int mStartX, mStartY;
    private boolean mMoved;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without overlay permission no button is added
        if (Utils.IS_MARSHMALLOW_OR_GREATER && !Settings.canDrawOverlays(this)) {
            // Returning here leaves mButton and mWindowManager null, which onDestroy checks.
            return;
        }
        mStorage = new FloatingShortcutStorage(this);
        int size = getResources().getDimensionPixelSize(mStorage.isSmall() ? R.dimen.fs_size_small : R.dimen.fs_size);
        // TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE leaves key input with the app
        // below.
        mParams = new WindowManager.LayoutParams(size, size, WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner, the
        // same values that saveLocation keeps.
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
        int[] location = mStorage.getLocation();
        mParams.x = location[0];
        mParams.y = location[1];
        mButton = new ImageView(this);
        mButton.setImageResource(R.drawable.ic_launcher);
        mButton.setAlpha(mStorage.isTransaprent() ? 0.5f : 1f);
        mButton.setOnTouchListener(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(mButton, mParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so they do not shift as the window moves under
                // the finger.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - mDownX);
                int dy = (int) (event.getRawY() - mDownY);
                int slop = ViewConfiguration.get(this).getScaledTouchSlop();
                // Once set, this stays set for the whole gesture. With a slop of 8, dx 5 does
                // nothing, dx 12 starts the drag, and a later dx 3 still moves the window.
                mMoved |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                if (mMoved) {
                    // The window goes to the start position plus the total offset since
                    // ACTION_DOWN, not a running sum, so the steps add no error.
                    mParams.x = mStartX + dx;
                    mParams.y = mStartY + dy;
                    mWindowManager.updateViewLayout(mButton, mParams);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    // The place is saved once, at the lift, rather than on every move.
                    mStorage.saveLocation(mParams.x, mParams.y);
                } else {
                    Intent main = new Intent(this, MainActivity.class);
                    main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(main);
                }
                break;
        }
        // Consuming every event keeps MOVE and UP coming to this listener.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mButton != null) {
            mWindowManager.removeView(mButton);
        }
    }
}
