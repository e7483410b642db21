/*
 * Robolectric tests of SlidingDrawerActivity, the dashboard opened from the main screen's speed
 * view. They cover where its buttons lead and how its close button ends the main screen through
 * the activity result. They also cover how the clock and speedometer swap and stay swapped across
 * a restart, and where media buttons go. Key events are encoded as keyCode * 10 + action, so down
 * and up pairs from pressed() compare as plain lists.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The dashboard, its clock flip, media buttons on both screens. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends MainScreenCase {
    private static SlidingDrawerActivity dashboard(Intent intent) {
        SlidingDrawerActivity dash = Robolectric.buildActivity(SlidingDrawerActivity.class, intent).setup().get();
        // Runs posted work so the views have their final visibility before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return dash;
    }

    private static SlidingDrawerActivity dashboard() {
        return dashboard(new Intent(RuntimeEnvironment.getApplication(), SlidingDrawerActivity.class));
    }

    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void speedTapOpensDashboardWhoseButtonsLeadOnAndWhoseCloseEndsTheApp() {
        MainActivity main = main();
        main.findViewById(R.id.textViewSpeed).performClick();
        // The dashboard is started for a result, with RESULT_CODE as the request code.
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SlidingDrawerActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(SlidingDrawerActivity.RESULT_CODE, open.requestCode);

        SlidingDrawerActivity dash = dashboard(open.intent);
        dash.findViewById(R.id.btn_jumping_clk).performClick();
        assertEquals(JumpingClockActivity.class.getName(), next(dash));
        dash.findViewById(R.id.buttonSetting_main).performClick();
        Intent settings = shadowOf(dash).getNextStartedActivity();
        assertEquals(SettingScreenActivity.class.getName(), settings.getComponent().getClassName());
        // The dashboard opens settings with "Hide" as start_app_btn.
        assertEquals("Hide", settings.getStringExtra("start_app_btn"));
        dash.findViewById(R.id.imageView_compass_bg).performClick();
        // Tapping the compass finishes only the dashboard; the main screen stays.
        assertTrue(dash.isFinishing());
        assertFalse(main.isFinishing());

        SlidingDrawerActivity closing = dashboard(open.intent);
        closing.findViewById(R.id.buttonClose_main).performClick();
        assertTrue(closing.isFinishing());
        // Close sets RESULT_CODE as the result. Handing that result back to the main screen makes
        // it finish too.
        assertEquals(SlidingDrawerActivity.RESULT_CODE, shadowOf(closing).getResultCode());
        shadowOf(main).receiveResult(open.intent, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
        assertTrue(main.isFinishing());
    }

    private static boolean shows(SlidingDrawerActivity dash, int id) {
        return dash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void flipAndLongPressSwapClockAndSpeedometerAcrossRestart() {
        SlidingDrawerActivity dash = dashboard();
        assertTrue(shows(dash, R.id.speedtext) && !shows(dash, R.id.clock_digital_big));
        dash.findViewById(R.id.btn_flip_speedometer).performClick();
        // Lets two seconds of scheduled work run before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(dash, R.id.clock_digital_big) && !shows(dash, R.id.speedtext));

        SlidingDrawerActivity restarted = dashboard();
        // A new instance starts on the clock, so the flip was kept across the restart.
        assertTrue(shows(restarted, R.id.clock_digital_big) && !shows(restarted, R.id.speedtext));
        assertTrue(((android.widget.TextView) restarted.findViewById(R.id.clock_digital_big)).getText().toString()
                .matches("\\d{1,2}:\\d\\d"));
        // A long press on the compass swaps back to the speed text.
        restarted.findViewById(R.id.imageView_compass_bg).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shows(restarted, R.id.speedtext) && !shows(restarted, R.id.clock_digital_big));

        // With clock_swapping off and ANALOG on, a fresh dashboard shows the analog clock instead
        // of the speed text.
        prefs.edit().putBoolean("clock_swapping", false).putBoolean("ANALOG", true).commit();
        SlidingDrawerActivity analog = dashboard();
        assertTrue(shows(analog, R.id.analogClock1) && !shows(analog, R.id.speedtext));
    }

    private List<Integer> dispatchedKeys() {
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent e : shadowOf(app.getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents()) {
            // ACTION_DOWN is 0 and ACTION_UP is 1, so KEYCODE_MEDIA_NEXT (87) becomes 870 and 871.
            keys.add(e.getKeyCode() * 10 + e.getAction());
        }
        return keys;
    }

    private List<Integer> playerKeys(String player) {
        List<Integer> keys = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Counts only media-button broadcasts addressed to that player's package.
            if (Intent.ACTION_MEDIA_BUTTON.equals(i.getAction()) && player.equals(i.getPackage())) {
                KeyEvent e = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                keys.add(e.getKeyCode() * 10 + e.getAction());
            }
        }
        return keys;
    }

    private static List<Integer> pressed(int... codes) {
        List<Integer> keys = new ArrayList<>();
        for (int code : codes) {
            keys.add(code * 10 + KeyEvent.ACTION_DOWN);
            keys.add(code * 10 + KeyEvent.ACTION_UP);
        }
        return keys;
    }

    @Test
    public void mediaButtonsGoToTheSystemOrToTheChosenPlayer() {
        MainActivity main = main();
        SlidingDrawerActivity dash = dashboard();
        main.findViewById(R.id.musicPause).performClick();
        main.findViewById(R.id.musicNext).performClick();
        dash.findViewById(R.id.imageButton_prev).performClick();
        // With no music-app set, clicks on both screens go through AudioManager, each as a down
        // event and an up event.
        assertEquals(pressed(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS), dispatchedKeys());

        // Once a player package is stored, the buttons send broadcasts to it instead.
        prefs.edit().putString("music-app", "com.example.player").commit();
        dash.findViewById(R.id.imageButton_play).performClick();
        dash.findViewById(R.id.imageButton_next).performClick();
        main.findViewById(R.id.musicPrevious).performClick();
        assertEquals(pressed(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS), playerKeys("com.example.player"));
        // The dispatched count stays at 6 from the first three presses, so none of the later
        // presses went through AudioManager.
        assertEquals(6, dispatchedKeys().size());
    }
}
