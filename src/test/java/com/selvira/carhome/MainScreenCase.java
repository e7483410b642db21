package com.selvira.carhome;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

/** What the main screen's and the dashboard's tests share: location granted, rotation on, the wake lock freed after. */
public abstract class MainScreenCase {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void grantLocationAndRotation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    @After
    public void releaseWakeLock() {
        MainActivity.releaseWakeLock();
    }

    static MainActivity main() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Waits (five seconds at most) for what an app thread posts to the main looper: no looper time stands for a thread. */
    static void awaitUi(BooleanSupplier done) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            looper.poll(10);
            looper.idle();
        }
    }
}
