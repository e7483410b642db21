/*
 * Tests how the lock_orientation preference is applied when the main screen resumes, and that
 * LandScapeService adds a window overlay only when drawing over other apps is allowed. Each choice
 * is written to preferences and then taken up by a pause and resume of the same activity.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.selvira.carhome.incar.LandScapeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** "lock_orientation" applied by the main screen on resume (Utils.setOrientation, LandScapeService). */
@RunWith(RobolectricTestRunner.class)
public class LockOrientationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ContentResolver cr = app.getContentResolver();

    /**
     * Walks the app's started (or stopped) service queue and returns true at the first
     * LandScapeService intent; intents after it stay queued for a later call.
     */
    private boolean landscapeService(boolean started) {
        Intent i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        for (; i != null; i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) {
            if (LandScapeService.class.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eachChoiceAppliesOnResumeAndNoActionGivesBackRotation() throws Exception {
        // Rotation starts on (1), so the test can see Landscape turn it off and No Action turn it
        // back on.
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        prefs.edit().putString("lock_orientation", "Landscape").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Landscape requests landscape, writes 0 to accelerometer rotation and starts the overlay
        // service.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.get().getRequestedOrientation());
        assertEquals(0, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(landscapeService(true));

        prefs.edit().putString("lock_orientation", "Reverse Portrait").commit();
        // A pause and resume is enough to pick up the changed choice; Reverse Portrait stops the
        // service started above.
        main.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, main.get().getRequestedOrientation());
        assertTrue(landscapeService(false));

        prefs.edit().putString("lock_orientation", "No Action").commit();
        main.pause().resume();
        // No Action restores rotation to 1 and leaves the orientation unspecified.
        assertEquals(1, Settings.System.getInt(cr, Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.get().getRequestedOrientation());
    }

    @Test
    public void landscapeServiceHoldsItsOverlayOnlyWithPermission() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Without the overlay permission, a create and destroy leave no view in the window
        // manager.
        Robolectric.buildService(LandScapeService.class).create().destroy();
        assertTrue(wm.getViews().isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission, create adds exactly one view and destroy removes it.
        ServiceController<LandScapeService> service = Robolectric.buildService(LandScapeService.class).create();
        assertEquals(1, wm.getViews().size());
        service.destroy();
        assertTrue(wm.getViews().isEmpty());
    }
}
