/*
 * Drives InCarService as IntentUtils starts it and checks what it does to the device and messages.
 * On start it applies car settings (Bluetooth, Wi-Fi, media volume, an autorun app, the floating
 * shortcut) and undoes the Wi-Fi change on stop. While running it answers incoming SMS with an "It
 * Can Wait" reply, once per number, and can answer ringing calls after a delay with the speaker
 * on. Broadcasts reach its receivers only after the main looper is idled. Some state is static
 * (SMSModel's number list, ConfigurationItCanWait.messageCount, Handler.isAutorunaApp) and
 * outlives a single test, so it is reset before each one.
 */
package com.selvira.carhome.incar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.selvira.carhome.model.SMSModel;
import com.selvira.carhome.prefs.ConfigurationItCanWait;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** The in-car service as IntentUtils starts it: car settings, It Can Wait SMS replies, calls. */
@RunWith(RobolectricTestRunner.class)
public class InCarServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final ComponentName dashcam = new ComponentName("com.example.dashcam", "com.example.dashcam.Main");

    @Before
    public void reset() {
        // Static state kept between tests would otherwise turn a first reply into a repeat and
        // skew the message count.
        SMSModel.getInstance().phoneArrayList.clear();
        ConfigurationItCanWait.messageCount = 0;
        Handler.isAutorunaApp = false;
        // Wi-Fi on and media volume at 3 give each test a known baseline to compare against.
        wifi.setWifiEnabled(true);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // a SIM's subscription: without one the host has no SMS service to split a reply with
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /**
     * Starting through IntentUtils also checks that the intent it builds names InCarService; that
     * same intent is then passed to the service so onStartCommand sees its extras.
     */
    private ServiceController<InCarService> start() {
        IntentUtils.startInCarModeService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InCarService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(InCarService.class, started).create().startCommand(0, 1);
    }

    private void send(Intent intent) {
        // Receivers registered by the service run on the main looper, so the broadcast is
        // delivered only after idling it.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appliesCarSettingsOnStartAndGivesWifiBackOnStop() {
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched off first, so that it being on after start shows the service
        // enabled it.
        shadowOf(bt).setEnabled(false);
        prefs.edit().putString("wi-fi", "turn_off_wifi").putBoolean("wifi_hotspot", true).putInt("volume-level", 50)
                .putBoolean("media_volume_call", true).commit();
        PreferencesStorage.saveAutorunApp(dashcam, app);
        Handler.isAutorunaApp = true;

        ServiceController<InCarService> service = start();
        assertTrue(bt.isEnabled());
        assertFalse(wifi.isWifiEnabled());
        // A "volume-level" of 50 is expected to set the music stream to half its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(dashcam, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(FloatingShortcutService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Stopping the service switches Wi-Fi back on after "turn_off_wifi" and stops the floating
        // shortcut service.
        service.destroy();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(FloatingShortcutService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void volumeAndAutorunOncePerAppStartDisabledWifiStaysOff() {
        prefs.edit().putString("wi-fi", "disable_wi_fi").putBoolean("fs-enabled", false).putBoolean("media_volume_call", true).commit();
        PreferencesStorage.saveAutorunApp(dashcam, app);
        Handler.isAutorunaApp = true;
        start().destroy();
        // Drains the autorun activity from the first start, so the null check below sees only what
        // the second start did.
        shadowOf(app).getNextStartedActivity();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

        start().destroy();
        // The volume set between the two starts stays at 3, so the volume and autorun steps are
        // not repeated on a second start.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        // With "disable_wi_fi" Wi-Fi stays off even after the service is destroyed, unlike
        // "turn_off_wifi".
        assertFalse(wifi.isWifiEnabled());
    }

    /** A GSM SMS-DELIVER PDU from the given international number, text "hi". */
    private static Intent sms(String digits) {
        StringBuilder bcd = new StringBuilder();
        // Digits are packed two per byte with each pair swapped, and an odd count is padded with
        // F: "15551234567" becomes "15551234567F", then "51551232547F".
        String d = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < d.length(); i += 2) {
            bcd.append(d.charAt(i + 1)).append(d.charAt(i));
        }
        // The length field counts digits, not bytes, so 11 digits give "0B".
        String hex = "0004" + String.format("%02X", digits.length()) + "91" + bcd + "0000" + "99309251619580" + "02E834";
        // Each two hex characters become one byte, so the string's length is even.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
    }

    @Test
    public void itCanWaitRepliesOncePerNumberAndNotifiesTheCount() {
        prefs.edit().putBoolean("incoming_message_on", true).putBoolean("incoming_message_on_1", true)
                .putString("SMS2", "Driving, later").commit();
        start();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        send(sms("15551234567"));
        // The reply goes to the sender in international form with a leading "+".
        assertEquals("+15551234567", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(Arrays.asList("Driving, later"), sms.getLastSentMultipartTextMessageParams().getParts());
        // The sent reply is also written to the SMS sent box through the content resolver.
        assertEquals("content://sms/sent", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri().toString());

        sms.clearLastSentMultipartTextMessageParams();
        send(sms("15551234567"));
        // A second SMS from the same number gets no reply, but the notification title, starting
        // with "2 ", still counts both messages.
        assertNull(sms.getLastSentMultipartTextMessageParams());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("2 "));

        prefs.edit().putString("SMS2", "x".repeat(200)).commit(); // longer than one SMS: sent in parts
        send(sms("15557654321"));
        // 200 characters do not fit one SMS, so the reply is split into two parts that join back
        // into the full text.
        assertEquals(2, sms.getLastSentMultipartTextMessageParams().getParts().size());
        assertEquals("x".repeat(200), String.join("", sms.getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void itCanWaitSendsNothingWhenOffOrToAnOddNumber() {
        // With "incoming_message_on" off the receiver ignores the SMS entirely, so messageCount
        // stays 0.
        prefs.edit().putBoolean("incoming_message_on", false).putBoolean("incoming_message_on_2", true).commit();
        start();
        send(sms("15551234567"));
        assertEquals(0, ConfigurationItCanWait.messageCount);
        prefs.edit().putBoolean("incoming_message_on", true).commit();
        // Calling sendAutoReply directly with "555-1234" sends nothing even while replies are on.
        new ConfigurationItCanWait().sendAutoReply("555-1234", app);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    private Intent call(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    @Test
    public void autoAnswerAfterFiveSecondsWithSpeaker() {
        prefs.edit().putString("auto_answer", "delay-5").putBoolean("auto_speaker", true).commit();
        start();
        send(call(TelephonyManager.EXTRA_STATE_RINGING));
        // At 4900 ms the five-second delay has not yet run out, so no key has been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(shadowOf(audio).getDispatchedMediaKeyEvents().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 100 ms more reaches 5000 ms; the call is answered with a headset-hook media key event.
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());

        send(call(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // The speaker comes on when the call goes off hook and goes off again when the line is
        // idle.
        assertTrue(audio.isSpeakerphoneOn());
        send(call(TelephonyManager.EXTRA_STATE_IDLE));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void noAnswerWhenTheCallEndsFirstOrAutoAnswerIsOff() {
        prefs.edit().putString("auto_answer", "delay-5").commit();
        start();
        send(call(TelephonyManager.EXTRA_STATE_RINGING));
        // The line goes idle before the delay ends, so the pending answer must not fire later.
        send(call(TelephonyManager.EXTRA_STATE_IDLE));
        prefs.edit().putString("auto_answer", "disabled").commit();
        send(call(TelephonyManager.EXTRA_STATE_RINGING));
        // Ten seconds covers both the first ring's delay and the second ring, which has auto
        // answer "disabled"; no key event is expected for either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(shadowOf(audio).getDispatchedMediaKeyEvents().isEmpty());
    }
}
