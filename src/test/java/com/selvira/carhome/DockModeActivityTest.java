/*
 * Checks that the dock activity flips the UI mode and closes itself: a first launch turns car mode
 * on and a second launch turns it back to normal.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DockModeActivityTest {

    @Test
    public void togglesCarModeAndCloses() {
        // The same UiModeManager is read after each launch, so the second assertion depends on the
        // mode the first launch left behind.
        UiModeManager ui = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        assertTrue(Robolectric.setupActivity(DockModeActivity.class).isFinishing());
        assertEquals(Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType());
        assertTrue(Robolectric.setupActivity(DockModeActivity.class).isFinishing());
        assertEquals(Configuration.UI_MODE_TYPE_NORMAL, ui.getCurrentModeType());
    }
}
