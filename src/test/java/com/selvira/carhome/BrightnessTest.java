/*
 * Robolectric tests of the main screen's brightness bar under the "brightness" modes day, night,
 * disabled and auto. Each test starts from manual mode at system level 200. drag() calls the bar's
 * listener directly as a user change. Checks read Settings.System and the window's
 * screenBrightness, a fraction from 0 to 1.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;

import com.selvira.carhome.incar.ChangeBrightnessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The brightness bar and the brightness modes (restoring on exit: MainScreenControlsTest). */
@RunWith(RobolectricTestRunner.class)
public class BrightnessTest extends MainScreenCase {
    private final ContentResolver cr = app.getContentResolver();

    @Before
    public void manualBrightness200() {
        // A fixed starting point: manual mode at 200 out of 255.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
    }

    private int system(String name) {
        // Returns -1 when the setting has never been written.
        return Settings.System.getInt(cr, name, -1);
    }

    private static float window(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static void drag(Activity activity, int percent) {
        SeekBar bar = activity.findViewById(R.id.backlightcontrol);
        // Only the listener is called, with fromUser true; the bar's own progress is not moved.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, percent, true);
    }

    @Test
    public void dragWritesSystemAndWindowAndDayAndNightLevelsComeBackOnResume() {
        prefs.edit().putString("brightness", "day").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS)); // day level until one is set
        drag(main, 50);
        // 50 percent of 255 is 127.5, stored as 127. The window gets 0.5 straight from the
        // percentage.
        assertEquals(127, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(0.5f, window(main), 0.001f);
        drag(main, 3); // below 5 % nothing is written
        assertEquals(127, system(Settings.System.SCREEN_BRIGHTNESS));

        // An outside change to the system level. On resume, the saved day level overwrites it.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 200);
        controller.pause().resume();
        assertEquals(127, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(127 / 255f, window(main), 0.001f);
        // The bar is set back from the level: 127 * 100 / 255 = 49.8, shown as 49.
        assertEquals(49, ((SeekBar) main.findViewById(R.id.backlightcontrol)).getProgress());

        prefs.edit().putString("brightness", "night").commit();
        controller.pause().resume();
        assertEquals(30, system(Settings.System.SCREEN_BRIGHTNESS)); // night level until one is set
        drag(main, 20);
        controller.pause().resume();
        // 20 percent of 255 is exactly 51, and it is kept as the night level.
        assertEquals(51, system(Settings.System.SCREEN_BRIGHTNESS));
        prefs.edit().putString("brightness", "day").commit();
        controller.pause().resume();
        // The day level is kept separately from the night level and comes back unchanged.
        assertEquals(127, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));

        prefs.edit().putString("brightness", "disabled").commit();
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 90);
        controller.pause().resume();
        // In "disabled" mode nothing is written, so the outside value of 90 stays.
        assertEquals(90, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(90 / 255f, window(main), 0.001f); // the window follows the system level
    }

    @Test
    public void autoModeHandsTheLevelToChangeBrightnessActivity() {
        prefs.edit().putString("brightness", "auto").commit();
        MainActivity main = main();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        Intent change = null;
        // Drains every started activity and keeps the ChangeBrightnessActivity intent.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && ChangeBrightnessActivity.class.getName().equals(i.getComponent().getClassName())) {
                change = i;
            }
        }
        // The level is passed as a fraction: 200 / 255 is about 0.784.
        assertEquals(200 / 255f, change.getFloatExtra("bright_level", -1), 0.001f);

        Activity applied = Robolectric.buildActivity(ChangeBrightnessActivity.class, change).setup().get();
        // Runs the work ChangeBrightnessActivity posted to the main looper before the window is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200 / 255f, window(applied), 0.001f);
        assertTrue(applied.isFinishing());
    }
}
