/*
 * Tests when the jumping clock opens, how it moves and closes, and what the main screen does with
 * brightness once it returns. Idle time is simulated by advancing the paused main looper. Started
 * activities are drained from the shadow, so each check sees only the starts since the previous
 * check.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The jumping clock (its dashboard button: DashboardTest). */
@RunWith(RobolectricTestRunner.class)
public class JumpingClockTest extends MainScreenCase {
    private final ContentResolver cr = app.getContentResolver();

    /**
     * Drains every pending started intent and reports whether any of them targets the clock, so a
     * later call only sees newer starts; an intent without a component is skipped.
     */
    private static boolean clockStarted(Activity activity) {
        boolean started = false;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started |= i.getComponent() != null
                    && JumpingClockActivity.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    private static void idle(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void opensFromTheButtonAndAfterTheChosenIdleTimeOnly() {
        MainActivity main = main();
        main.findViewById(R.id.buttonJumpingClock).performClick();
        assertTrue(clockStarted(main));
        // With no screen_saver value, 31 idle minutes start nothing.
        idle(31); // "Never" until chosen
        assertFalse(clockStarted(main));

        prefs.edit().putString("screen_saver", "10 Minutes").commit();
        MainActivity idle = main();
        // Ten-minute setting: 9 minutes pass, user interaction restarts the count, 9 more still
        // start nothing, and the tenth minute after the interaction starts the clock.
        idle(9);
        assertFalse(clockStarted(idle));
        idle.onUserInteraction();
        idle(9);
        assertFalse(clockStarted(idle));
        idle(1);
        assertTrue(clockStarted(idle));

        prefs.edit().putString("screen_saver", "5 Minutes").commit();
        MainActivity five = main();
        idle(5);
        assertTrue(clockStarted(five));
    }

    @Test
    public void clockMovesEvery30SecondsAndAKeyOrItsButtonClosesIt() {
        JumpingClockActivity clock = Robolectric.setupActivity(JumpingClockActivity.class); // its time: ScreensTest
        View block = clock.findViewById(R.id.animatevIEW);
        float x = block.getX(), y = block.getY();
        // The block stays put for 29 s, has moved by 31 s, and after another 30 s is asserted at x
        // = 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(x, block.getX(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(y, block.getY(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(10f, block.getX(), 0f);

        // Any key, here A, finishes the clock, and so does the button reached by
        // buttonBrightnessDialog on a second instance.
        clock.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(clock.isFinishing());
        JumpingClockActivity other = Robolectric.setupActivity(JumpingClockActivity.class);
        other.findViewById(R.id.buttonBrightnessDialog).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void brightnessIsResumedOnReturnFromTheClock() {
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 60);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.buttonJumpingClock).performClick();
        // The main screen is stopped while the clock runs and then restarted, which is where
        // brightness is reapplied.
        controller.pause().stop();
        Robolectric.setupActivity(JumpingClockActivity.class);
        controller.restart().start().resume();
        // Coming back sets the system brightness to 140 and the window to 140/255, about 0.549,
        // and leaves the slider at 54 and the jumpedClock flag cleared.
        assertEquals(140, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(54, ((SeekBar) controller.get().findViewById(R.id.backlightcontrol)).getProgress());
        assertEquals(140 / 255f, controller.get().getWindow().getAttributes().screenBrightness, 0.001f);
        assertFalse(JumpingClockActivity.jumpedClock);
    }
}
