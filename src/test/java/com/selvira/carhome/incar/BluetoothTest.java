/*
 * Sends Bluetooth connection and power broadcasts through the application and checks which
 * activity, if any, the manifest receiver starts. Each broadcast carries the same remote device
 * and is followed by idling the main looper, so the receiver has run before the shadow application
 * is asked for started activities or sent broadcasts. The receiver's behaviour is set through
 * default preferences: a comma-separated device list, a close-on-disconnect switch and a
 * launch-on-power switch.
 */
package com.selvira.carhome.incar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.selvira.carhome.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Bluetooth and power receiver from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The device address is the second entry in the list the first test stores.
     */
    private final BluetoothDevice car = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

    private void send(String action) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        // Broadcast delivery is queued on the main looper, so the receiver runs only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // Popping the intent consumes it, so each call sees only starts made since the last one.
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void listedDeviceStartsTheAppAndItsDisconnectClosesIt() {
        prefs.edit().putString("bt_device_info", "AA:BB:CC:DD:EE:FF,00:11:22:33:44:55,").commit();
        send(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals(MainActivity.class.getName(), started());

        // A disconnect from the same listed device is expected to finish the running main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertTrue(main.isFinishing());
    }

    @Test
    public void otherDevicesAndSwitchedOffOptionsDoNothing() {
        prefs.edit().putString("bt_device_info", "Don't Launch").commit();
        send(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertNull(started());

        // With closing on disconnect switched off, no state-change broadcast is sent.
        prefs.edit().putString("bt_device_info", "00:11:22:33:44:55,").putBoolean("close_app_bt_dis", false).commit();
        send(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(StateChangeBroadcastReceiver.ACTION_STATE.equals(sent.getAction()));
        }
    }

    @Test
    public void powerConnectedStartsTheAppOnlyWhenSet() {
        // Launching on power is off by default, so the first broadcast starts nothing.
        send(Intent.ACTION_POWER_CONNECTED);
        assertNull(started());
        prefs.edit().putBoolean("launch_app_bt_power_connect", true).commit();
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals(MainActivity.class.getName(), started());
    }
}
