/*
 * Tests the main screen's menu dialog, its exit path, the dialogs shown at start, window and touch
 * settings, hotword detection and the dashcam buttons on the dashboard. Most tests start a fresh
 * activity through MainScreenCase and read results from Robolectric shadows: queued started
 * activities, services and broadcasts, and the latest dialog or toast. Car and dock mode are
 * static state, so they are reset after each test. The wake lock is a static on MainActivity that
 * the dashboard also releases.
 */
package com.selvira.carhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.DialogFragment;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.hotword.client.HotwordServiceClient;
import com.selvira.carhome.incar.InCarService;
import com.selvira.carhome.prefs.LookAndFeelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Menu, exit, start dialogs, screen/bar/vibration, hotword, dashcam buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenControlsTest extends MainScreenCase {
    @After
    public void leaveCarMode() {
        CarMode.setDocked(false);
        CarMode.setCarMode(false);
    }

    /**
     * Runs the looper so the menu fragment's transaction is committed, then looks it up by the tag
     * dialog and returns the view with the given id from its dialog.
     */
    private View menuButton(MainActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment menu = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull("menu dialog shown", menu);
        return menu.getDialog().findViewById(id);
    }

    @Test
    public void menuKeyAndSettingsItemOpenTheMenu() {
        MainActivity main = main();
        // The menu key is consumed and shows the menu fragment; its settings button opens
        // SettingScreenActivity for result 1 with the start button set to Hide.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        menuButton(main, R.id.settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingScreenActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals("Hide", settings.intent.getStringExtra(SettingScreenActivity.START_APP_BUTTON));
        assertEquals(1, settings.requestCode);

        // The options menu's settings item opens the same menu dialog; its edit-shortcuts button
        // opens the editor on screen 1 for result 2.
        assertTrue(shadowOf(main).clickMenuItem(R.id.settings));
        menuButton(main, R.id.edit_shortcuts).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LookAndFeelActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("extra_screen_id", -1));
        assertEquals(2, edit.requestCode);

        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        menuButton(main, R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitRestoresBrightnessReleasesLockLeavesCarModeAndStopsServiceAndDashcam() {
        // The autorun title names the dashcam app, so exit has a dashcam to stop. Brightness is 90
        // before start and is raised to 255 afterwards, to see exit put 90 back.
        prefs.edit().putString("brightness", "day").putString("app_title_autorun", "DailyRoads Voyager Pro").commit();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 90);
        MainActivity main = main();
        UiModeManager ui = (UiModeManager) app.getSystemService(UiModeManager.class);
        // Car and dock mode are switched on after start, so exit has both to leave.
        ui.enableCarMode(0);
        CarMode.setDocked(true);
        assertTrue(MainActivity.mWakeLock.isHeld());
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);

        main.findViewById(R.id.buttonClose).performClick();

        assertTrue(main.isFinishing());
        assertEquals(90, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // Exit frees and nulls the static wake lock, leaves car mode, stops InCarService and
        // starts the dashcam's stop action.
        assertNull(MainActivity.mWakeLock);
        assertFalse(ui.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR);
        assertTrue(stoppedServices().contains(InCarService.class.getName()));
        assertTrue(startedActions(main).contains("com.dailyroads.intent.action.STOP_APP"));

        MainActivity tagged = main();
        // An NFC tag intent arriving at a running main screen closes it as well.
        tagged.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertTrue(tagged.isFinishing());
    }

    /**
     * Drains the app-wide stopped-service queue into class names; anything stopped earlier in the
     * test is included.
     */
    private List<String> stoppedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /**
     * Drains the activity's started intents into their actions; an intent without an action adds
     * null.
     */
    private static List<String> startedActions(android.app.Activity activity) {
        List<String> actions = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            actions.add(i.getAction());
        }
        return actions;
    }

    @Test
    public void startDialogsShowOncePerTask() {
        // Location is denied, the write-settings op errored and GPS turned off, so every start
        // dialog has a reason to appear.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The location permission is asked with request code 51, and the GPS dialog is shown at
        // the same time.
        assertEquals(51, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // GPS is off: the GPS dialog offers the location settings
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gps_off_title), shadowOf(gps).getTitle().toString());

        // the notification access dialog follows the permission answer, once
        main.onRequestPermissionsResult(51, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog access = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.notification_settings_title), shadowOf(access).getTitle().toString());
        // Calling notificationDialog again shows no new dialog: the latest is still the same
        // instance.
        main.notificationDialog();
        assertSame(access, ShadowDialog.getLatestDialog());

        // back from the location settings: the one-time car-mode confirmation
        gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings;
        // Other activities may have been started before the location settings, so the queue is
        // skipped until that action; the settings are started for result 501.
        do {
            settings = shadowOf(main).getNextStartedActivityForResult();
        } while (!Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.intent.getAction()));
        assertEquals(501, settings.requestCode);
        // Any result from the settings leads to the car-mode confirmation, whose positive button
        // enables car mode once the looper runs.
        shadowOf(main).receiveResult(settings.intent, 0, null);
        AlertDialog carMode = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_auto_enable_car_title), shadowOf(carMode).getTitle().toString());
        carMode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UiModeManager ui = app.getSystemService(UiModeManager.class);
        assertEquals(Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType());
        // Car mode is switched off so the next step can show it coming back by itself.
        ui.disableCarMode(0);

        // a later resume in the same task: no GPS dialog or confirmation; car mode after a second,
        // and the write-settings prompt while that grant is missing
        controller.pause().resume();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.brightness_settings_title), shadowOf(prompt).getTitle().toString());
        assertNotEquals(Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Configuration.UI_MODE_TYPE_CAR, ui.getCurrentModeType());
    }

    @Test
    public void keepScreenOnHideNotificationBarAndVibrateOnTouch() {
        // With notifiocation-hide on, the window gets FLAG_FULLSCREEN, the wake lock is held and a
        // touch-up vibrates for 200 ms.
        prefs.edit().putBoolean("notifiocation-hide", true).commit();
        MainActivity main = main();
        assertTrue(MainActivity.mWakeLock.isHeld());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Vibrator vibrator = (Vibrator) main.getSystemService(Vibrator.class);
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        main.finish();

        prefs.edit().putBoolean("notifiocation-hide", false).putBoolean("screen-timeout", false)
                .putBoolean("Tactile-mode-enabled", false).commit();
        // The vibration from the first screen is cancelled, so the shadow's state only reflects
        // the second.
        vibrator.cancel();
        MainActivity plain = main();
        // With screen-timeout off no wake lock is taken, and with Tactile-mode-enabled off a touch
        // does not vibrate.
        assertNull(MainActivity.mWakeLock);
        assertTrue((plain.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
        plain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void screenLockIsFreedWhileTheScreenIsLeftAndTakenAgainOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing releases and nulls the lock and resuming takes it again; the dashboard's pause
        // frees the same static lock.
        main.pause();
        assertNull(MainActivity.mWakeLock);
        main.resume();
        assertTrue(MainActivity.mWakeLock.isHeld());
        ActivityController<SlidingDrawerActivity> dashboard = Robolectric.buildActivity(SlidingDrawerActivity.class).setup();
        dashboard.pause();
        assertNull(MainActivity.mWakeLock);
    }

    @Test
    public void okGoogleRequestsHotwordOnResumeAndReleasesOnPause() throws Exception {
        // mHotwordServiceClient and mDetectionRequested are private, so reflection reads them;
        // detection is requested on resume and dropped on pause.
        Field field = BaseMainActivity.class.getDeclaredField("mHotwordServiceClient");
        field.setAccessible(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HotwordServiceClient hotword = (HotwordServiceClient) field.get(controller.get());
        Field requested = HotwordServiceClient.class.getDeclaredField("mDetectionRequested");
        requested.setAccessible(true);
        assertTrue(requested.getBoolean(hotword));
        controller.pause();
        assertFalse(requested.getBoolean(hotword));
        controller.resume();
        assertTrue(requested.getBoolean(hotword));

        // With ok_google off, a new main screen creates no hotword client.
        prefs.edit().putBoolean("ok_google", false).commit();
        assertNull(field.get(main()));
    }

    @Test
    public void dashcamButtonsFollowTheSettingAndTheApp() {
        MainActivity.releaseWakeLock();
        SlidingDrawerActivity hidden = Robolectric.setupActivity(SlidingDrawerActivity.class);
        // With voyager_buttons unset, the recording button is hidden.
        assertEquals(View.GONE, hidden.findViewById(R.id.recording).getVisibility());

        prefs.edit().putBoolean("voyager_buttons", true).commit();
        SlidingDrawerActivity notInstalled = Robolectric.setupActivity(SlidingDrawerActivity.class);
        assertEquals(View.VISIBLE, notInstalled.findViewById(R.id.recording).getVisibility());
        // With the buttons shown but the dashcam package missing, the photo button only shows a
        // toast.
        notInstalled.findViewById(R.id.photo).performClick();
        assertEquals(app.getString(R.string.app_installed_dialog), ShadowToast.getTextOfLatestToast());

        PackageInfo dashcam = new PackageInfo();
        dashcam.packageName = "com.dailyroads.v.pro";
        shadowOf(app.getPackageManager()).installPackage(dashcam);
        SlidingDrawerActivity dash = Robolectric.setupActivity(SlidingDrawerActivity.class);
        // Broadcasts sent so far are cleared, so the check only sees the one from the click.
        shadowOf(app).clearBroadcastIntents();
        ImageButton record = (ImageButton) dash.findViewById(R.id.recording);
        record.performClick();
        assertTrue(broadcasts().contains("com.dailyroads.background.START_VIDEO"));
        // Once the looper runs, the dashcam's VIDEO_ON status broadcast swaps the recording
        // button's image to the record drawable, and the next click sends STOP_VIDEO.
        app.sendBroadcast(new Intent("com.dailyroads.status.VIDEO_ON"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.record, shadowOf(record.getDrawable()).getCreatedFromResId());
        shadowOf(app).clearBroadcastIntents();
        record.performClick();
        assertTrue(broadcasts().contains("com.dailyroads.background.STOP_VIDEO"));
    }

    /**
     * Lists the actions of all broadcasts recorded since the last clear, without removing them.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }
}
