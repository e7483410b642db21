/*
 * A settings screen for a floating shortcut switch that, on Android M and later, needs the system
 * overlay permission before it can stay on. It overrides getXmlResource to load the preference
 * layout and onCreateImpl to wire up the switch. Turning the switch on without the permission
 * opens a dialog. Its Settings button starts the system overlay-permission screen for this app,
 * and its Cancel button or dismissing it clears the switch. onActivityResult then sets the switch
 * to match whether the permission was granted. Each click also logs an enable or disable analytics
 * event unless analytics is turned off.
 */
package com.selvira.carhome.prefs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.flurry.android.FlurryAgent;
import com.selvira.carhome.R;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

public class ConfigurationFloatingShortcut extends ConfigurationActivity {

    /**
     * Key of the switch in the preference layout.
     */
    private static final String FS_ENABLE = "fs-enabled";
    /**
     * Request code for the overlay-permission screen, matched again in onActivityResult.
     */
    public static int OVERLAY_PERMISSION_REQ_CODE = 57;
    SharedPreferences prefs;
    SwitchPreference switchPreference;

    @Override
    protected int getXmlResource() {

        return R.xml.prefrences_floating;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {

        switchPreference = (SwitchPreference) findPreference(FS_ENABLE);

        // Used only to read the analytics setting in the click listener.
        prefs = PreferenceManager.getDefaultSharedPreferences(ConfigurationFloatingShortcut.this);

        if (Utils.IS_MARSHMALLOW_OR_GREATER) {
            // On first launch the switch starts off until overlay permission is granted
            if (PreferencesStorage.isFloatingScreenLaunchFirstTime(this)) {
                switchPreference.setChecked(false);
            }
            // Writes false for the first-launch key every time this screen is created on M or
            // later.
            PreferencesStorage.saveBoolean("fs_launch_first_time", false, this);
        }

        switchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // isChecked already holds the toggled state here. Turned on without overlay
                // permission, the dialog asks for it, and the switch keeps its new state until the
                // dialog or the permission result resets it.
                if (switchPreference.isChecked() && Utils.IS_MARSHMALLOW_OR_GREATER && !Settings.canDrawOverlays(ConfigurationFloatingShortcut.this))
                    alertDialogForSettings();
                if (switchPreference.isChecked())
                {
                    // A missing analytics key counts as enabled, so events are logged by default.
                    if (prefs.getBoolean("flurry_analytics_enable", true))
                        FlurryAgent.logEvent(getResources().getString(R.string.floating_logo_enable_click));
                }
                else
                {
                    if (prefs.getBoolean("flurry_analytics_enable", true))
                        FlurryAgent.logEvent(getResources().getString(R.string.floating_logo_disable_click));
                }
                // Returning false leaves the click unconsumed, so the preference's normal click
                // handling still applies.
                return false;
            }
        });
    }

    private void alertDialogForSettings() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfigurationFloatingShortcut.this);
        alertDialog.setTitle(getResources().getString(R.string.fs_settings_title));
        alertDialog.setMessage(getResources().getString(R.string.fs_settings_desc));
        alertDialog.setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The "package:" URI opens the overlay-permission page for this app rather than
                // the general list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchPreference.setChecked(false);
            }
        });
        // So does leaving the dialog with back or a tap outside it.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                switchPreference.setChecked(false);
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored. The permission is read again, because whether it is granted
        // decides the switch state, whatever way the user left the screen.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(ConfigurationFloatingShortcut.this)) {
                switchPreference.setChecked(false);
            } else {
                switchPreference.setChecked(true);
            }
        }
    }

}
