/*
 * Tests what the Home key activity starts: the main screen while car mode is on, otherwise the
 * installed launchers. With one launcher it opens that launcher and finishes. With several it asks
 * the picker for a result once and then reuses the chosen launcher on later Home presses.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.selvira.carhome.prefs.ActivityPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Home key (HomeBugWorkaround): the main screen in car mode, else another launcher, picked once. */
@RunWith(RobolectricTestRunner.class)
public class HomeButtonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, because car and dock mode are static state that would
     * otherwise leak into the next test.
     */
    @Before
    @After
    public void undock() {
        CarMode.setDocked(false);
        CarMode.setCarMode(false);
    }

    /**
     * Registers a component under MAIN with the HOME and DEFAULT categories in the shadow package
     * manager, so it resolves as a launcher.
     */
    private void addLauncher(ComponentName cn) {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, home);
    }

    private HomeBugWorkaround home() {
        return Robolectric.buildActivity(HomeBugWorkaround.class).setup().get();
    }

    @Test
    public void inCarModeOpensTheMainScreen() {
        // The car-mode broadcast only takes effect once the main looper runs its queued work.
        app.sendBroadcast(new Intent(UiModeManager.ACTION_ENTER_CAR_MODE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(home()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneLauncherOpensAtOnceSeveralGoThroughThePickerOnce() {
        ComponentName first = new ComponentName("com.example.home", "com.example.home.Launcher");
        ComponentName second = new ComponentName("com.example.other", "com.example.other.Home");
        addLauncher(first);
        HomeBugWorkaround first1 = home();
        assertEquals(first, shadowOf(first1).getNextStartedActivity().getComponent());
        assertTrue(first1.isFinishing());

        addLauncher(second);
        ShadowActivity home = shadowOf(home());
        ShadowActivity.IntentForResult request = home.getNextStartedActivityForResult();
        assertEquals(ActivityPicker.class.getName(), request.intent.getComponent().getClassName());
        ActivityPicker picker = Robolectric.buildActivity(ActivityPicker.class, request.intent).setup().get();
        assertEquals(2, picker.getListView().getCount());
        // The picker's row order is not fixed, so the row is chosen by its label: row 0 if it
        // mentions other, else row 1.
        int row = picker.getListView().getItemAtPosition(0).toString().contains("other") ? 0 : 1;
        shadowOf(picker.getListView()).performItemClick(row);
        // Robolectric does not route the picker's result on its own, so it is handed to the
        // waiting Home activity. The picked launcher then starts, and a fresh Home activity goes
        // straight to it without asking again.
        home.receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(second, home.getNextStartedActivity().getComponent());
        assertEquals(second, shadowOf(home()).getNextStartedActivity().getComponent());
    }
}
