/*
 * Robolectric tests that open rows of the settings list, answer their dialogs, and check both the
 * stored preference and the value text the row shows. Rows are addressed by group index and title
 * resource, and dialog items by position. The static helpers act on SettingsTest's latest dialog
 * and idle the main looper after each click, so posted handlers run. BackupTest reuses them.
 */
package com.selvira.carhome;

import static com.selvira.carhome.SettingsTest.latestDialog;
import static com.selvira.carhome.SettingsTest.open;
import static com.selvira.carhome.SettingsTest.row;
import static com.selvira.carhome.SettingsTest.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvira.carhome.prefs.AllAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** The settings list's choice dialogs: what each stores, and what the list then shows. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceDialogsTest {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the row titled title in group, as a tap on it. */
    static void tap(SettingScreenActivity a, int group, int title) {
        ExpandableListView list = a.findViewById(R.id.Explist);
        // A collapsed group is expanded first by clicking its header, passed as child -1, so the
        // row exists to be clicked.
        if (!list.isGroupExpanded(group)) SettingsTest.clickRow(a, group, -1);
        SettingsTest.clickRow(a, group, row(a, group, title));
    }

    static void choose(int item) {
        shadowOf(latestDialog()).clickOnItem(item);
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static String shown(SettingScreenActivity a, int group, int title) {
        // Reads the value text inside the row's view, not the preference itself.
        return ((TextView) rowView(a, group, row(a, group, title)).findViewById(R.id.settings_row_value)).getText().toString();
    }

    static void press(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void choicesAreStoredAndShownInTheList() {
        SettingScreenActivity a = open("Hide");
        tap(a, 0, R.string.wifi_title);
        // Item 1 stores "turn_off_wifi" and the row shows its label.
        choose(1);
        assertEquals("turn_off_wifi", prefs.getString("wi-fi", null));
        assertEquals("Turn off while in the car", shown(a, 0, R.string.wifi_title));

        tap(a, 3, R.string.screen_saver);
        // Item 2 of the screen-saver list stores "10 Minutes".
        choose(2);
        assertEquals("10 Minutes", prefs.getString("screen_saver", null));
        tap(a, 3, R.string.brightness_title);
        // Item 3 stores "night" and the row shows "Night".
        choose(3);
        assertEquals("night", prefs.getString("brightness", null));
        assertEquals("Night", shown(a, 3, R.string.brightness_title));

        tap(a, 1, R.string.pref_auto_answer);
        // Item 2 stores "delay-5".
        choose(2);
        assertEquals("delay-5", prefs.getString("auto_answer", null));
        assertEquals("Answer after 5 seconds", shown(a, 1, R.string.pref_auto_answer));
        tap(a, 1, R.string.pref_auto_answer); // the dialog opens on the stored choice; any other turns it off
        assertEquals(2, latestDialog().getListView().getCheckedItemPosition());
        choose(0);
        assertEquals("disabled", prefs.getString("auto_answer", null));

        tap(a, 4, R.string.pref_media_volume_level);
        AlertDialog volume = latestDialog();
        ((SeekBar) volume.findViewById(R.id.seekbar)).setProgress(40);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(40, prefs.getInt("volume-level", 0));
        assertEquals("40%", shown(a, 4, R.string.pref_media_volume_level));
    }

    static void writeSettings(int mode) {
        AppOpsManager ops = RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class);
        // Sets the write-settings app-op for this app's uid and package. MODE_ERRORED denies the
        // op and MODE_ALLOWED grants it.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), "com.selvira.carhome", mode);
    }

    @Test
    public void lockOrientationAsksForTheMissingPermissions() {
        SettingScreenActivity a = open("Hide");
        writeSettings(AppOpsManager.MODE_ERRORED);
        // With write-settings denied, the tap brings up a prompt instead of the orientation
        // choices.
        tap(a, 3, R.string.lock_orientation);
        // Without write-settings permission the prompt leads to the system screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(false);
        tap(a, 3, R.string.lock_orientation);
        // Item 3 stores "Landscape" before the overlay permission is checked.
        choose(3);
        assertEquals("Landscape", prefs.getString("lock_orientation", null));
        // OK on this prompt opens the system overlay-permission screen.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent overlay = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Back without the overlay permission: No Action.
        shadowOf(a).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals("No Action", prefs.getString("lock_orientation", null));
    }

    @Test
    public void autorunAppIsPickedFromTheAppListAndDisabledClearsIt() {
        SettingScreenActivity a = open("Hide");
        tap(a, 5, R.string.pref_autorun_app_title);
        // Item 1 opens AllAppsActivity to pick an app.
        choose(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(AllAppsActivity.class.getName(), pick.getComponent().getClassName());
        ComponentName app = new ComponentName(a, SetUpScreenActivity.class);
        // The picked component is stored in flattened form. The row shows that app's label.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(app));
        assertEquals(app.flattenToString(), prefs.getString("autorun-app", null));
        assertEquals(a.getString(R.string.app_name), shown(a, 5, R.string.pref_autorun_app_title));

        tap(a, 5, R.string.pref_autorun_app_title);
        // When an app is stored, the dialog reopens with item 1 checked.
        assertEquals(1, latestDialog().getListView().getCheckedItemPosition());
        choose(0);
        // Item 0 removes the key entirely rather than storing an empty value.
        assertNull(prefs.getString("autorun-app", null));
        assertEquals(a.getString(R.string.pref_autorun_app_disabled), shown(a, 5, R.string.pref_autorun_app_title));
    }

    @Test
    public void bluetoothDevicesAreChosenAndDontLaunchIsConfirmed() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(car).setName("Car");
        BluetoothDevice phone = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(phone).setName("Phone");
        // Two paired devices, named so that the test can find them in the list.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(car, phone)));
        SettingScreenActivity a = open("Hide");
        tap(a, 0, R.string.bt_device_title);
        // Lets 13 seconds of scheduled main-looper work run before the dialog is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        press(DialogInterface.BUTTON_POSITIVE); // OK on the stored Don't Launch keeps it
        assertEquals("Don't Launch", prefs.getString("bt_device_info", null));

        tap(a, 0, R.string.bt_device_title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        AlertDialog devices = latestDialog();
        // Three items: Don't Launch at position 0, then the two paired devices.
        assertEquals(3, devices.getListView().getCount());
        // The paired devices come from a HashSet, so their order is not fixed and the Car entry is
        // found by its text.
        shadowOf(devices).clickOnItem("Car".equals(devices.getListView().getItemAtPosition(1).toString()) ? 1 : 2);
        press(DialogInterface.BUTTON_POSITIVE);
        // The stored value is the address followed by a comma. The row shows the address without
        // the comma.
        assertEquals("00:11:22:33:44:55,", prefs.getString("bt_device_info", null));
        assertEquals("00:11:22:33:44:55", shown(a, 0, R.string.bt_device_title));

        tap(a, 0, R.string.bt_device_title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        // Choosing item 0 brings up a confirmation dialog, whose positive button is pressed next.
        shadowOf(latestDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE); // the confirmation: Continue
        assertEquals("Don't Launch", prefs.getString("bt_device_info", null));
    }

    @Test
    public void dockAppAndDockSettingsOpenTheSystemScreensOrSaySoWhenMissing() {
        SettingScreenActivity a = open("Hide");
        tap(a, 5, R.string.default_car_dock_app);
        // Before car mode is on, the button opens the app-details screen for the "android"
        // package.
        latestDialog().findViewById(R.id.button1).performClick();
        assertEquals("package:android", shadowOf(a).getNextStartedActivity().getDataString());
        ((UiModeManager) a.getSystemService(UiModeManager.class)).enableCarMode(0); // after the screen opened
        latestDialog().findViewById(R.id.button1).performClick();
        // With car mode on, the same dialog's button opens this app's details instead.
        assertEquals("package:" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());

        tap(a, 5, R.string.dock_setting_title);
        assertEquals("com.android.settings.DockSettings", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // From here, Robolectric fails starts of activities that no component resolves, so the
        // second tap ends in the not-available toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(a, 5, R.string.dock_setting_title);
        assertEquals(a.getString(R.string.activity_not_available), ShadowToast.getTextOfLatestToast());
    }
}
