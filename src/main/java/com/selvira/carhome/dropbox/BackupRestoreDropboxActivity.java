/*
 * Takes one of three paths when created. With no network it shows a message and closes; with no
 * stored token it opens Dropbox's sign-in; with a token it goes straight to the upload. After a
 * sign-in, the base class's onResume stores the token and calls onDropboxLinked, which uploads.
 * onPause and onResume together close the screen when the sign-in returns without a token.
 */
package com.selvira.carhome.dropbox;

import android.os.Bundle;
import android.widget.Toast;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.selvira.carhome.Backup;
import com.selvira.carhome.R;
import com.selvira.carhome.prefs.Configuration;
import com.selvira.carhome.utils.Utils;

import java.io.ByteArrayInputStream;

/**
 * Settings "Backup to Dropbox": writes every default preference to "BackupDND" in the app's
 * Dropbox folder, signing in first when there is no token, then closes.
 */
public class BackupRestoreDropboxActivity extends BaseActivityRestoreDropbox {

	private boolean mLeftForAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marks the job as a backup; onDropboxLinked uploads only while this stays set.
		Configuration.isBackupx = true;
		Configuration.isRestorex = false;
		if (!isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
			finish();
		} else if (!hasToken()) {
			callForDropBoxAuth = true;
			Auth.startOAuth2Authentication(this, getString(R.string.app_key));
		} else {
			restoreDropboxAuth();
			uploadBackup();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// True when the screen was left while a sign-in was pending, which is what opening
		// Dropbox's sign-in does.
		mLeftForAuth = callForDropBoxAuth;
	}

	@Override
	protected void onResume() {
		// This runs first. The base clears callForDropBoxAuth when a token came back, so only a
		// sign-in without one closes the screen below.
		super.onResume();
		// Back from the sign-in screen without a token: nothing to back up.
		if (mLeftForAuth && callForDropBoxAuth) {
			finish();
		}
	}

	@Override
	protected void onDropboxLinked() {
		if (Configuration.isBackupx) {
			uploadBackup();
		}
	}

	private void uploadBackup() {
		final DbxClientV2 client = mDbxClient;
		final String body = new Backup(Backup.kDefaultPreferenceName,
				Backup.getKeysToCheckForPrefName(Backup.kDefaultPreferenceName), this)
				.readPreferancesFromDefaultFile();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean done = false;
				try {
					// OVERWRITE replaces an earlier backup at the same path; any failure is
					// caught, logged and reported as failed.
					client.files().uploadBuilder(BACKUP_FILE).withMode(WriteMode.OVERWRITE)
							.uploadAndFinish(new ByteArrayInputStream(body.getBytes("UTF-8")));
					done = true;
				} catch (Exception e) {
					Utils.logex(e);
				}
				final boolean uploaded = done;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(BackupRestoreDropboxActivity.this,
								uploaded ? R.string.backup_done : R.string.dropbox_failed,
								Toast.LENGTH_LONG).show();
						// Cleared so that a later link does not upload again.
						Configuration.isBackupx = false;
						finish();
					}
				});
			}
		}).start();
	}
}
