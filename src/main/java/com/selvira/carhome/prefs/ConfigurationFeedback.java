/*
 * Fills in the feedback settings screen. It shows the installed version name as the summary of the
 * "version" preference. It makes "feedback" open a mail composer whose subject is built from the
 * app name and that version. The version is read once in onCreateImpl and captured by the click
 * listener.
 */
package com.selvira.carhome.prefs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.selvira.carhome.R;
import com.selvira.carhome.utils.Utils;

/**
 * Settings "Version and feedback": shows the installed version and offers to write feedback by
 * e-mail.
 */
public class ConfigurationFeedback extends ConfigurationActivity {

    private static final String VERSION = "version";
    private static final String FEEDBACK = "feedback";

    @Override
    protected int getXmlResource() {
        return R.xml.feedback;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be looked up, the summary is empty and the subject
            // gets an empty version.
            version = "";
        }
        // The final copy lets the anonymous listener capture the version.
        final String versionName = version;
        findPreference(VERSION).setSummary(versionName);
        findPreference(FEEDBACK).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SENDTO with a bare "mailto:" URI is answered by e-mail apps, and no
                // recipient is filled in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.feedback_subject, getString(R.string.app_name), versionName));
                Utils.startActivitySafely(intent, mContext);
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
