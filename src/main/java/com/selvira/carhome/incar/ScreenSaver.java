/*
 * Launches JumpingClockActivity after a period of inactivity. One shared instance owns a Handler
 * and Runnable: resetDisconnectTimer cancels any pending run and reposts it with a delay chosen
 * from the saved screen saver preference, and stopDisconnectTimer only cancels. getInstance
 * replaces the static context on every call, so the launch uses the context passed last.
 */
package com.selvira.carhome.incar;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.selvira.carhome.BrightnessControl;
import com.selvira.carhome.JumpingClockActivity;
import com.selvira.carhome.R;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;

public class ScreenSaver {
    private static Context mContext;
    private static ScreenSaver screenSaver = null;
    public static long SCREENSAVER_TIME = 1000 * 60 * 5;
    private Handler disconnectHandler = new Handler();
    private Runnable disconnectCallback = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(mContext,JumpingClockActivity.class);
            mContext.startActivity(i);
            BrightnessControl.startJumpActivity = false;
        }
    };

    private ScreenSaver(){}

    public static ScreenSaver getInstance(Context context) {
        mContext = context;
        if (screenSaver == null){
            screenSaver = new ScreenSaver();
        }
        return screenSaver;
    }

    public void resetDisconnectTimer(){
        disconnectHandler.removeCallbacks(disconnectCallback);
        String[] screen_saver = mContext.getResources().getStringArray(R.array.screen_saver);
        // Entries 1, 2 and 3 of the screen_saver array select 5, 10 and 30 minutes (300000,
        // 600000, 1800000 ms); any other saved value leaves SCREENSAVER_TIME at whatever it last
        // held.
        if(PreferencesStorage.savedScreenSeverString(mContext).equalsIgnoreCase(screen_saver[1])){
            SCREENSAVER_TIME = 1000 * 60 * 5;
        }else if(PreferencesStorage.savedScreenSeverString(mContext).equalsIgnoreCase(screen_saver[2])){
            SCREENSAVER_TIME = 1000 * 60 * 10;
        }else if(PreferencesStorage.savedScreenSeverString(mContext).equalsIgnoreCase(screen_saver[3])){
            SCREENSAVER_TIME = 1000 * 60 * 30;
        }
        disconnectHandler.postDelayed(disconnectCallback, SCREENSAVER_TIME);
    }

    public void stopDisconnectTimer() {
        disconnectHandler.removeCallbacks(disconnectCallback);
    }
}
