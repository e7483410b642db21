/*
 * Robolectric tests for the preference screens opened from the settings list: It Can Wait, the
 * floating shortcut, OK Google, the music-app chooser and the dock settings. Each test starts a
 * screen, taps rows with click(), and answers dialogs with press() from ChoiceDialogsTest or with
 * type(). It then checks what landed in the default SharedPreferences, and checks permission
 * requests and started intents through the activity's shadow. Permission answers are delivered by
 * calling onRequestPermissionsResult directly, so the grant or refusal path runs without any
 * system dialog.
 */
package com.selvira.carhome;

import static com.selvira.carhome.ChoiceDialogsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvira.carhome.prefs.ConfigurationFloatingShortcut;
import com.selvira.carhome.prefs.ConfigurationGoogleHotword;
import com.selvira.carhome.prefs.ConfigurationItCanWait;
import com.selvira.carhome.prefs.DockSetting;
import com.selvira.carhome.prefs.MusicAppSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

/** The screens the settings list opens: It Can Wait, floating shortcut, OK Google, music app, dock settings. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceScreensTest {
    /**
     * The same default SharedPreferences the screens write to, so the asserts read exactly what a
     * tap stored.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Taps the preference row with this key. */
    static void click(PreferenceActivity a, String key) {
        // Scans the adapter rows in order for the first Preference with the key and clicks it. It
        // then idles the main looper so dialogs and listeners run. An unknown key fails with an
        // AssertionError instead of doing nothing.
        ListView list = a.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + key);
    }

    static CheckBoxPreference box(PreferenceActivity a, String key) { return (CheckBoxPreference) a.findPreference(key); }

    /**
     * Fills the EditText of the latest alert dialog and confirms with the positive button. It
     * expects that dialog's view to be the text field.
     */
    static void type(String text) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void itCanWaitTurnsOnThroughTheCostDialogAndKeepsOneOption() {
        ConfigurationItCanWait a = Robolectric.setupActivity(ConfigurationItCanWait.class);
        // The option rows stay disabled until the main switch is on.
        assertFalse(a.findPreference("incoming_message_on_1").isEnabled());
        click(a, "incoming_message_on");
        // The tap only opens the cost dialog, and the box stays unchecked until the cost is
        // accepted and SMS is granted.
        assertFalse(box(a, "incoming_message_on").isChecked());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 54 is passed straight to the activity's result handler along with a granted
        // SEND_SMS.
        a.onRequestPermissionsResult(54, new String[] {Manifest.permission.SEND_SMS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(box(a, "incoming_message_on").isChecked());
        assertTrue(a.findPreference("incoming_message_on_1").isEnabled());

        click(a, "incoming_message_on_1");
        // The first option's text is stored under SMS2 and also becomes its summary. The second
        // option's text goes to SMS1, as the later assert pins.
        type("Driving, later");
        assertTrue(box(a, "incoming_message_on_1").isChecked());
        assertEquals("Driving, later", prefs.getString("SMS2", null));
        assertEquals("Driving, later", a.findPreference("incoming_message_on_1").getSummary().toString());

        click(a, "incoming_message_on_2");
        // Picking option 2 clears option 1, so at most one option is checked and stored as true.
        assertFalse(box(a, "incoming_message_on_1").isChecked());
        type("Call you back");
        assertEquals("Call you back", prefs.getString("SMS1", null));
        assertTrue(prefs.getBoolean("incoming_message_on_2", false));
        assertFalse(prefs.getBoolean("incoming_message_on_1", true));

        // Turning the feature off also clears the remaining option.
        click(a, "incoming_message_off");
        assertFalse(box(a, "incoming_message_on_2").isChecked());
    }

    @Test
    public void itCanWaitStaysOffWhenTheCostIsDeclinedOrSmsRefused() {
        ConfigurationItCanWait a = Robolectric.setupActivity(ConfigurationItCanWait.class);
        click(a, "incoming_message_on");
        // Declining the cost dialog leaves the switch off. A later SMS denial must also store
        // false and keep the off row disabled.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(box(a, "incoming_message_on").isChecked());
        click(a, "incoming_message_on");
        press(DialogInterface.BUTTON_POSITIVE);
        a.onRequestPermissionsResult(54, new String[] {Manifest.permission.SEND_SMS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("incoming_message_on", true));
        assertFalse(a.findPreference("incoming_message_off").isEnabled());
    }

    @Test
    public void floatingShortcutSwitchNeedsTheOverlayPermission() {
        // The overlay permission starts out missing, so turning the switch on must go through the
        // dialog.
        ShadowSettings.setCanDrawOverlays(false);
        ConfigurationFloatingShortcut a = Robolectric.setupActivity(ConfigurationFloatingShortcut.class);
        click(a, "fs-enabled");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean("fs-enabled", true));

        click(a, "fs-enabled");
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting opens the system overlay-permission screen. The switch is stored as on only
        // once the result comes back with the permission granted.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("fs-enabled", false));

        // With the permission withdrawn, two taps bring the dialog up again. Cancelling it,
        // instead of pressing a button, must also leave the switch stored as off.
        ShadowSettings.setCanDrawOverlays(false);
        click(a, "fs-enabled");
        click(a, "fs-enabled");
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back, or a tap outside the dialog
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("fs-enabled", true));
    }

    @Test
    public void okGoogleOpensTheFirstVoiceSettingsThatExistsAndStoresTheCheckBox() {
        // Registers a voice-settings activity with a MAIN filter. With checkActivities(true),
        // starting an intent that nothing resolves fails, so the started component must be the
        // registered one.
        ComponentName gsa = new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.voicesearch.VoiceSearchPreferences");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(gsa);
        shadowOf(pm).addIntentFilterForActivity(gsa, new IntentFilter(Intent.ACTION_MAIN));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ConfigurationGoogleHotword a = Robolectric.setupActivity(ConfigurationGoogleHotword.class);
        click(a, "google_settings");
        assertEquals(gsa, shadowOf(a).getNextStartedActivity().getComponent());
        // The box stores its new state. After one tap from its default, it reads false.
        click(a, "ok_google");
        assertFalse(prefs.getBoolean("ok_google", true));
    }

    @Test
    public void musicAppIsChosenFromThePlayers() {
        // A receiver for MEDIA_BUTTON counts as a player. The list shows it at position 1, after a
        // row at position 0 that starts checked.
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Receiver");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addReceiverIfNotPresent(player);
        shadowOf(pm).addIntentFilterForReceiver(player, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        MusicAppSettingsActivity a = Robolectric.setupActivity(MusicAppSettingsActivity.class);
        ListView list = a.getListView();
        assertEquals(2, list.getCount());
        assertEquals(0, list.getCheckedItemPosition());
        // Choosing the player stores its package name under music-app and closes the chooser.
        list.performItemClick(null, 1, 1);
        assertEquals("com.example.player", prefs.getString("music-app", null));
        assertTrue(a.isFinishing()); // the media buttons then go to it: DashboardTest
    }

    @Test
    public void dockSettingsOpensFromItsXml() {
        DockSetting a = Robolectric.setupActivity(DockSetting.class);
        // The XML default has auto_car_mode checked, so one tap stores false.
        assertTrue(box(a, "auto_car_mode").isChecked());
        click(a, "auto_car_mode");
        assertFalse(prefs.getBoolean("auto_car_mode", true));
    }
}
