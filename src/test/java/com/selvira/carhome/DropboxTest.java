/*
 * Drives the restore item on the settings screen and the backup activity, first with no Dropbox
 * token and then with no active network. Both tests share static flags on Configuration, so what
 * one launch sets is still visible to the next launch in the same test.
 */
package com.selvira.carhome;

import static com.selvira.carhome.ChoiceDialogsTest.tap;
import static com.selvira.carhome.SettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dropbox.core.android.AuthActivity;
import com.selvira.carhome.dropbox.BackupRestoreDropboxActivity;
import com.selvira.carhome.prefs.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Dropbox restore and backup up to Dropbox's own service, which is outside: sign-in and the network check. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Test
    public void withoutATokenRestoreAndBackupStartDropboxSignIn() {
        SettingScreenActivity a = open("Show");
        // Tapping item 6 (the restore title) with no token must hand off to the Dropbox sign-in
        // activity and record that a restore is pending.
        tap(a, 6, R.string.restore_setting_title);
        assertEquals(AuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.callForDropBoxAuth);
        assertTrue(Configuration.isRestorex);
        assertFalse(a.hasToken());

        // Starting backup afterwards also goes to sign-in, and it clears the restore flag the tap
        // just set, so the two pending flags are not both true.
        BackupRestoreDropboxActivity backup = Robolectric.buildActivity(BackupRestoreDropboxActivity.class).setup().get();
        assertEquals(AuthActivity.class.getName(), shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Configuration.isBackupx);
        assertFalse(Configuration.isRestorex);
    }

    @Test
    public void withoutANetworkBothSaySoAndStartNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check fail before any sign-in is tried.
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingScreenActivity a = open("Show");
        tap(a, 6, R.string.restore_setting_title);
        assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The backup activity shows the same message through a string resource, starts nothing and
        // finishes itself instead of staying open.
        BackupRestoreDropboxActivity backup = Robolectric.buildActivity(BackupRestoreDropboxActivity.class).setup().get();
        assertEquals(backup.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(backup).getNextStartedActivity());
        assertTrue(backup.isFinishing());
    }
}
