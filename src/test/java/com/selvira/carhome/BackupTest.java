/*
 * Robolectric tests of preference backup and restore. They run through the settings rows with a
 * temporary folder as "default_path", then straight through Backup's string methods, then the
 * no-file case, and finally the folder browser. Checks read the written file, the default
 * SharedPreferences and the latest toast. The dialog helpers are statics shared from
 * ChoiceDialogsTest and SettingsTest.
 */
package com.selvira.carhome;

import static com.selvira.carhome.ChoiceDialogsTest.choose;
import static com.selvira.carhome.ChoiceDialogsTest.press;
import static com.selvira.carhome.ChoiceDialogsTest.tap;
import static com.selvira.carhome.SettingsTest.latestDialog;
import static com.selvira.carhome.SettingsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selvira.carhome.model.LauncherShortcutsModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Backup to and restore from the SD card, through the settings rows, DropboxShared and Backup. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Each test gets a fresh directory that is deleted after the test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * This is the same default store the settings screens read and write.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void backupWritesEveryPreferenceAndRestoreReadsItBack() throws Exception {
        File dir = folder.newFolder("backups");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingScreenActivity a = open("Hide");
        // A shortcut record stored under positionId-2-0, which the comment below treats as cell 2
        // of screen 0.
        String dock = "0~2~true~com.selvira.carhome~com.selvira.carhome.DockModeActivity";
        prefs.edit().putString("positionId-2-0", dock).putString("default_path", dir.getPath()).putString("wi-fi", "turn_off_wifi").putInt("volume-level", 40).putString("SMS1", "Driving!").commit();
        // In this row's dialog, item 1 writes the backup; item 0 opens the folder browser, as the
        // last test shows.
        tap(a, 6, R.string.pref_backupsd_title);
        choose(1);
        // The file is named BackupDND. Each entry reads key!value///-Type followed by a comma and
        // newline; for example, volume-level 40 becomes "volume-level!40///-Int,\n".
        String written = new String(Files.readAllBytes(new File(dir, "BackupDND").toPath()), "UTF-8");
        assertTrue(written.contains("wi-fi!turn_off_wifi///-String,\n"));
        assertTrue(written.contains("volume-level!40///-Int,\n"));
        // This key was never set by the test, yet it is still written.
        assertTrue(written.contains("KPH-mode-enabled!true///-Boolean,\n"));
        assertEquals(a.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());

        // Every value changes and the shortcut is removed, so the restore has to put each one
        // back.
        prefs.edit().putString("wi-fi", "no_action").putInt("volume-level", 90).putString("SMS1", "x")
                .remove("positionId-2-0").commit();
        SettingScreenActivity firstRun = open("Show");
        tap(firstRun, 6, R.string.restore_setting_title_sd);
        choose(1);
        assertEquals("turn_off_wifi", prefs.getString("wi-fi", null));
        assertEquals(40, prefs.getInt("volume-level", 0));
        assertEquals("Driving!", prefs.getString("SMS1", null));
        // The shortcut in cell 2 of screen 0 is back in that cell.
        assertEquals(dock, prefs.getString("positionId-2-0", null));
        // A fresh model for screen 0 is built and init() reloads it, so the title comes from the
        // restored record.
        LauncherShortcutsModel screen0 = new LauncherShortcutsModel(firstRun, 0);
        screen0.init();
        assertEquals(firstRun.getString(R.string.dock_mode_activity), screen0.getShortcut(2).title);
        assertEquals(firstRun.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyCheckedRestoreKeepsValuesWithTheSeparatorAndLeavesShortcutsWhenAKeyIsMissing() {
        // The key list for the default preference name is what decides whether a restore string is
        // accepted.
        Backup backup = new Backup(Backup.kDefaultPreferenceName,
                Backup.getKeysToCheckForPrefName(Backup.kDefaultPreferenceName), RuntimeEnvironment.getApplication());
        prefs.edit().putString("SMS1", "Later!").commit();
        // The snapshot holds "SMS1!Later!", whose value contains the same "!" that separates key
        // from value.
        String file = backup.prepareStringToWriteFromSharedPrefs();
        String dock = "0~2~true~com.selvira.carhome~com.selvira.carhome.DockModeActivity";
        prefs.edit().putString("SMS1", "x").putString("positionId-2-0", dock).commit();

        // Renaming one checked key makes the whole string fail the check, so neither the message
        // nor the shortcut is touched.
        backup.restoreFromFileDataString(file.replace("wi-fi!", "wifi!")); // a key missing: rejected
        assertEquals("x", prefs.getString("SMS1", null));
        assertEquals(dock, prefs.getString("positionId-2-0", null));

        backup.restoreFromFileDataString(file);
        // The value keeps its own "!" after the restore.
        assertEquals("Later!", prefs.getString("SMS1", null));
        // positionId-2-0 was not set when the snapshot was taken, so the restore writes a single
        // space over the dock record.
        assertEquals(" ", prefs.getString("positionId-2-0", null));
    }

    @Test
    public void restoreWithoutABackupSaysFileNotFoundAndChangesNothing() throws Exception {
        // The folder is empty, so no BackupDND exists there.
        prefs.edit().putString("default_path", folder.newFolder("empty").getPath()).putInt("volume-level", 40).commit();
        SettingScreenActivity a = open("Show");
        tap(a, 6, R.string.restore_setting_title_sd);
        choose(1);
        assertEquals(a.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(40, prefs.getInt("volume-level", 0));
    }

    @Test
    public void folderBrowserWalksFoldersAndStoresTheChosenOne() throws Exception {
        File dir = folder.newFolder("sd");
        new File(dir, "cars").mkdir();
        prefs.edit().putString("default_path", dir.getPath()).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingScreenActivity a = open("Hide");
        tap(a, 6, R.string.pref_backupsd_title);
        choose(0);
        // The browser lists ".." first, then subfolders with a trailing slash.
        assertEquals("..", latestDialog().getListView().getAdapter().getItem(0));
        assertEquals("cars/", latestDialog().getListView().getAdapter().getItem(1));
        // Picking "cars/" enters that folder. OK then stores its absolute path as the new
        // default_path.
        choose(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new File(dir, "cars").getAbsolutePath(), prefs.getString("default_path", null));
    }
}
