/*
 * Reacts to power and Bluetooth link broadcasts. A power connection is handled first and ignores
 * the device list. For link events, the device's address must be among the stored comma-separated
 * entries. A connection then opens the main screen, and a disconnection, when allowed, broadcasts
 * STATE_STOP. getBluetoothDevices is a separate helper that lists the paired devices.
 */
package com.selvira.carhome.incar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selvira.carhome.MainActivity;
import com.selvira.carhome.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * Starts the app when a device listed in "bt_device_info" connects or, with
 * "launch_app_bt_power_connect", when power is connected; with "close_app_bt_dis" closes it when
 * such a device disconnects.
 */
public class Bluetooth extends BroadcastReceiver {

    /**
     * The paired devices, or null when there are none.
     */
    public static ArrayList<BluetoothDevice> getBluetoothDevices() {
        // Null on hardware without Bluetooth, which then counts as having no paired devices.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded == null || bonded.isEmpty()) {
            return null;
        }
        return new ArrayList<>(bonded);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logd("Bluetooth: " + intent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String act = intent.getAction();
        // This broadcast carries no device, so it is settled before the device lookup.
        if (Intent.ACTION_POWER_CONNECTED.equals(act)) {
            if (prefs.getBoolean("launch_app_bt_power_connect", false)) {
                startMain(context);
            }
            return;
        }
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // comma-separated addresses, or "Don't Launch"
        String[] listed = prefs.getString("bt_device_info", "Don't Launch").split(",");
        // split drops trailing empty entries, so "A,B," gives ["A", "B"]. The default "Don't
        // Launch" is a single entry that matches no address, and a broadcast without a device also
        // ends here.
        if (device == null || !Arrays.asList(listed).contains(device.getAddress())) {
            return;
        }
        if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(act)) {
            startMain(context);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(act) && prefs.getBoolean("close_app_bt_dis", true)) {
            // the main screen closes itself on this state
            Intent state = new Intent(StateChangeBroadcastReceiver.ACTION_STATE);
            state.putExtra(StateChangeBroadcastReceiver.EXTRA_STATE, StateChangeBroadcastReceiver.STATE_STOP);
            context.sendBroadcast(state);
        }
    }

    private void startMain(Context context) {
        Intent main = new Intent(context, MainActivity.class);
        // A receiver's context is not an activity, so startActivity needs a new task and throws
        // without this flag.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(main);
    }
}
