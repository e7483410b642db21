/*
 * Applies the car settings once in onCreate, in this order: Bluetooth, Wi-Fi, hotspot, media
 * volume, autorun app, floating shortcut, then a receiver for call state and SMS. While the
 * service runs, the receiver schedules the auto answer, switches the speaker with the call state
 * and replies to SMS. mWifiTurnedOff and mHotspotOn record what this service changed, so onDestroy
 * undoes only that.
 */
package com.selvira.carhome.incar;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.selvira.carhome.MessageNotification;
import com.selvira.carhome.prefs.ConfigurationItCanWait;
import com.selvira.carhome.prefs.preferences.FloatingShortcutStorage;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

/**
 * Runs while the device is docked: applies the car settings when it starts, answers incoming SMS
 * and calls as set, and gives back the Wi-Fi and the hotspot when it stops.
 */
public class InCarService extends Service {

    private SharedPreferences mPrefs;
    private WifiManager mWifi;
    private AudioManager mAudio;
    // "turn_off_wifi" switched the Wi-Fi off, so it goes back on at stop
    private boolean mWifiTurnedOff;
    /**
     * True only when switching the hotspot on reported success.
     */
    private boolean mHotspotOn;
    private final android.os.Handler mHandler = new android.os.Handler();

    // "auto_answer" delay-5: the headset key answers the ringing call
    private final Runnable mAnswerCall = new Runnable() {
        @Override
        public void run() {
            // A down followed by an up makes one press of the headset key, which answers a ringing
            // call.
            mAudio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            mAudio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Call states are handled whatever incoming_message_on holds.
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                onCallState(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
                return;
            }
            // Incoming SMS: It Can Wait replies and counts it when its master switch is on
            if (!mPrefs.getBoolean("incoming_message_on", false)) {
                return;
            }
            // Only the first PDU is decoded, which gives the sender's address.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[0]);
            new ConfigurationItCanWait().sendAutoReply(sms.getOriginatingAddress(), context);
            new MessageNotification().showMessageNotification(context);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.logd("InCarService: start");
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mWifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mAudio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is only ever switched on here; onDestroy leaves it as it is.
        if (mPrefs.getBoolean("bluetooth", true) && bt != null && !bt.isEnabled()) {
            bt.enable();
        }
        // "turn_off_wifi": off while in the car; "disable_wi_fi": off
        String wifi = mPrefs.getString("wi-fi", "no_action");
        // Only a running Wi-Fi is touched. With "disable_wi_fi" the flag stays false, so Wi-Fi
        // stays off after stop.
        if (!"no_action".equals(wifi) && mWifi.isWifiEnabled()) {
            mWifi.setWifiEnabled(false);
            mWifiTurnedOff = "turn_off_wifi".equals(wifi);
        }
        if (mPrefs.getBoolean("wifi_hotspot", false)) {
            mHotspotOn = setHotspot(true);
        }
        // MainActivity sets "media_volume_call" on a fresh start, so the level is applied once
        if (mPrefs.getBoolean("adjust-volume-level", true) && mPrefs.getBoolean("media_volume_call", false)) {
            int max = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Multiplying before dividing keeps the level. With a maximum of 15 and a level of 90,
            // 15 * 90 / 100 = 13 in integer division, while dividing 90 / 100 first would give 0.
            mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, max * mPrefs.getInt("volume-level", 90) / 100, 0);
            // Cleared so that later starts of the service leave the volume alone.
            PreferencesStorage.saveBoolean("media_volume_call", false, this);
        }
        String app = mPrefs.getString("autorun-app", null);
        // A malformed stored name gives null, and then no app is started.
        ComponentName autorun = app == null ? null : ComponentName.unflattenFromString(app);
        if (Handler.isAutorunaApp && autorun != null) {
            // Cleared before the start is tried, so a later onCreate does not try again.
            Handler.isAutorunaApp = false;
            Utils.startActivitySafely(new Intent(Intent.ACTION_MAIN).setComponent(autorun), this);
        }
        if (FloatingShortcutStorage.isEnabled(this)) {
            startService(new Intent(this, FloatingShortcutService.class));
        }
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mReceiver, filter);
    }

    private void onCallState(String state) {
        // Every new state cancels a pending answer, so a caller who hangs up within the 5 seconds
        // is not answered.
        mHandler.removeCallbacks(mAnswerCall);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if ("delay-5".equals(mPrefs.getString("auto_answer", "disabled"))) {
                mHandler.postDelayed(mAnswerCall, 5000);
            }
        } else if (mPrefs.getBoolean("auto_speaker", false)) {
            // speaker on for the call, off again when it ends
            mAudio.setSpeakerphoneOn(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state));
        }
    }

    // The hotspot switch is hidden API, reached by reflection; Android 8 and later no longer have it
    private boolean setHotspot(boolean on) {
        try {
            // The method returns a boolean, which invoke boxes; a missing method or any other
            // failure is logged and gives false.
            return (Boolean) mWifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                    .invoke(mWifi, null, on);
        } catch (Exception e) {
            Utils.logex(e);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.logd("InCarService: stop");
        // Unregistered first, so no call or SMS is handled during teardown.
        unregisterReceiver(mReceiver);
        // Without this, a posted answer would still fire after the service stopped.
        mHandler.removeCallbacks(mAnswerCall);
        if (mWifiTurnedOff) {
            mWifi.setWifiEnabled(true);
        }
        if (mHotspotOn) {
            setHotspot(false);
        }
        // Stopped whether or not onCreate started it.
        stopService(new Intent(this, FloatingShortcutService.class));
    }
}
