/*
 * Robolectric tests that broadcast car-mode, desk-mode and dock intents to the app. They check
 * CarMode's static docked and car-mode flags, the services started or stopped, and the activities
 * launched. The flags are static, so they are cleared before and after each test. names() drains
 * the shadow's started-service or stopped-service queue, which also empties it for the next check.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.selvira.carhome.incar.FloatingShortcutService;
import com.selvira.carhome.incar.InCarService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** Car mode and dock events through ActionDockReceiver, CarMode and the main screen's state receiver. */
@RunWith(RobolectricTestRunner.class)
public class CarModeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void undocked() {
        CarMode.setDocked(false);
        CarMode.setCarMode(false);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper lets the registered receivers handle the broadcast before the
        // asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names(boolean started) {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void carModeDocksAndStartsTheServiceLeavingItStopsAll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards the services MainActivity started at setup, so the next check sees only what
        // car mode starts.
        names(true);
        send(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
        assertTrue(CarMode.isDocked());
        assertTrue(CarMode.isCarModeEnabled());
        assertTrue(names(true).contains(InCarService.class.getName()));

        // Clears the stopped-service queue before leaving car mode.
        names(false);
        send(new Intent(UiModeManager.ACTION_EXIT_CAR_MODE));
        assertFalse(CarMode.isDocked());
        assertFalse(CarMode.isCarModeEnabled());
        List<String> stopped = names(false);
        assertTrue(stopped.contains(InCarService.class.getName()));
        assertTrue(stopped.contains(FloatingShortcutService.class.getName()));
        // Leaving car mode also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void undockEventAndDeskModeAreNotCarMode() {
        // Desk mode sets docked without setting car mode.
        send(new Intent(UiModeManager.ACTION_ENTER_DESK_MODE));
        assertTrue(CarMode.isDocked());
        assertFalse(CarMode.isCarModeEnabled());
        send(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
        // An undocked dock event clears both flags, even after car mode was entered.
        send(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED));
        assertFalse(CarMode.isDocked());
        assertFalse(CarMode.isCarModeEnabled());
    }

    @Test
    public void htcDockAndGalaxyS5StartTheMainScreen() {
        // With manufacturer HTC, a car dock event turns the system UI mode to car and starts
        // MainActivity.
        ShadowBuild.setManufacturer("HTC");
        send(new Intent(Intent.ACTION_DOCK_EVENT).putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_CAR));
        UiModeManager ui = (UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE);
        assertEquals(Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowBuild.setManufacturer("samsung");
        // This manufacturer and device pair leads to MainActivity being started on entering car
        // mode.
        ShadowBuild.setDevice("klte");
        send(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
