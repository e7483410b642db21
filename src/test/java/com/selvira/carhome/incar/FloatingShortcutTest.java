/*
 * Checks the floating shortcut overlay that FloatingShortcutService adds through the window
 * manager: with "fs-small" and "fs-transparent" set it is drawn at the small size and half
 * opacity. A tap on it starts MainActivity, and a drag moves it and saves its place in
 * FloatingShortcutStorage without starting anything. Destroying the service removes the overlay,
 * and without overlay permission none is ever added. Each test reads the overlays from
 * Robolectric's shadow window manager and sends raw touch events to the added view.
 */
package com.selvira.carhome.incar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.selvira.carhome.MainActivity;
import com.selvira.carhome.R;
import com.selvira.carhome.prefs.preferences.FloatingShortcutStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The floating shortcut: small and transparent as set, a tap opens the main screen, a drag is kept. */
@RunWith(RobolectricTestRunner.class)
public class FloatingShortcutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> overlays() {
        // The shadow of the window manager keeps every view added to it, so the test can find the
        // overlay without holding a reference from the service.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and meta state are 0; only the action and the point matter to the button's
        // touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void tapOpensMainAndDragIsKept() {
        // Overlay permission must be granted before create(), or the service adds no view, as the
        // second test shows.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("fs-small", true)
                .putBoolean("fs-transparent", true).commit();
        ServiceController<FloatingShortcutService> service = Robolectric.buildService(FloatingShortcutService.class).create();
        // The shortcut is the only overlay here, so it is taken as the first view.
        View button = overlays().get(0);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.fs_size_small), button.getLayoutParams().width);
        // "fs-transparent" is expected to give exactly half opacity.
        assertEquals(0.5f, button.getAlpha(), 0f);

        // DOWN and UP at the same point with no MOVE between them count as a tap.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // The finger moves by 200 px in x and 300 px in y.
        touch(button, MotionEvent.ACTION_MOVE, 210, 310);
        touch(button, MotionEvent.ACTION_UP, 210, 310);
        // A drag must not also be read as a tap, so no activity starts.
        assertNull(shadowOf(app).getNextStartedActivity());
        // The saved location expected after the drag is {200, 400}, and the overlay's window x
        // matches the stored x.
        assertArrayEquals(new int[]{200, 400}, new FloatingShortcutStorage(app).getLocation());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        assertEquals(200, params.x);

        service.destroy();
        // destroy() must remove the view it added, leaving no overlay behind.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void noOverlayWithoutPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(FloatingShortcutService.class).create().destroy();
        assertTrue(overlays().isEmpty());
    }
}
