/*
 * A settings screen with two preferences loaded from the ok_google layout. The first opens the
 * voice search settings of Google's search app. It tries three known activity names in order and
 * stops at the first one that starts. If none starts, the click only prints stack traces. The
 * second is a checkbox whose clicks log an enable or disable analytics event, unless analytics is
 * turned off in the default shared preferences.
 */
package com.selvira.carhome.prefs;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.flurry.android.FlurryAgent;
import com.selvira.carhome.R;

public class ConfigurationGoogleHotword extends ConfigurationActivity {

    private static final String GOOGLE_SETTING = "google_settings";
    private static final String OK_GOOGLE = "ok_google";

    @Override
    protected int getXmlResource() {

        return R.xml.ok_google;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {

        Preference google_setting = findPreference(GOOGLE_SETTING);
        final CheckBoxPreference ok_google = (CheckBoxPreference) findPreference(OK_GOOGLE);

        google_setting.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // The target belongs to another app, so it is started in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Older and newer package and class names for the same settings screen, in the
                // order they are tried.
                ComponentName cn[] = {new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.VoiceSearchPreferences"),
                        new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.VoiceSearchPreferences"),
                        new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences")
                };
                // Try each known voice search settings screen until one starts
                for (ComponentName tempComponentName : cn) {
                    try {
                        intent.setComponent(tempComponentName);
                        startActivity(intent);
                        // Stops after the first success so that no later candidate is also opened.
                        break;
                    } catch (Exception e) {
                        // A failed start, such as a missing activity, is only printed, and the
                        // loop moves on to the next name.
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        ok_google.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ConfigurationGoogleHotword.this);
                // The checkbox has already toggled when this runs, so checked means the user just
                // turned it on.
                if (ok_google.isChecked())
                {
                    if (prefs.getBoolean("flurry_analytics_enable", true))
                        FlurryAgent.logEvent(getResources().getString(R.string.ok_google_enable_click));
                }
                else
                {
                    if (prefs.getBoolean("flurry_analytics_enable", true))
                        FlurryAgent.logEvent(getResources().getString(R.string.ok_google_disable_click));
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }
}
