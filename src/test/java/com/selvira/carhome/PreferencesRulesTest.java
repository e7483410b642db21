/*
 * Checks that the values PreferencesStorage returns on a fresh install are ones the screens can
 * display: the defaults must appear in the resource arrays those screens index, the screen-saver
 * default must be that array's first entry, and the brightness settings have fixed defaults.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import com.selvira.carhome.prefs.preferences.Main;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules PreferencesStorage keeps that the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unsetValuesAreOnesTheScreensCanShow() {
        Resources res = app.getResources();
        // SpeedTextColor, ScreenSaver and the look dialogs index their arrays with these values
        assertTrue(Arrays.asList(res.getStringArray(R.array.speed_font_style_values))
                .contains(PreferencesStorage.returnSpeedTextColor(app)));
        // The unset screen-saver value must equal the first entry of the screen_saver array.
        assertEquals(res.getStringArray(R.array.screen_saver)[0], PreferencesStorage.savedScreenSeverString(app));
        Main main = PreferencesStorage.loadMain(app);
        assertTrue(Arrays.asList(res.getStringArray(R.array.skin_values)).contains(main.getSkin()));
        assertTrue(Arrays.asList(res.getStringArray(R.array.icon_scale_values)).contains(main.getIconsScale()));
        // Brightness starts as "disabled", with a level of 255 and a night-mode level of 30.
        assertEquals("disabled", main.getBrightness());
        assertEquals(255, (int) PreferencesStorage.retrivesharedprefBrightnessCount(app));
        assertEquals(30, (int) PreferencesStorage.retrivesharedprefBrightnessNightMode(app));
    }
}
