package com.selvira.carhome.dropbox;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.selvira.carhome.Backup;
import com.selvira.carhome.DropboxShared;
import com.selvira.carhome.R;
import com.selvira.carhome.prefs.Configuration;
import com.selvira.carhome.utils.Utils;

import java.io.ByteArrayOutputStream;

/**
 * Dropbox sign-in and restore shared by the setup and settings screens. The token is kept in its
 * own preference file, so it never goes into a settings backup.
 */
public class BaseActivityRestoreDropbox extends Activity {

	private static final String DROPBOX_PREFS = "dropbox";
	private static final String ACCESS_TOKEN = "access-token";
	/** The file a Dropbox backup writes, in the app's Dropbox folder. */
	protected static final String BACKUP_FILE = "/BackupDND";

	/** Set while Dropbox's sign-in screen is open, so onResume picks up its result. */
	public boolean callForDropBoxAuth = false;
	protected DbxClientV2 mDbxClient;

	@Override
	protected void onResume() {
		super.onResume();
		if (callForDropBoxAuth) {
			String token = Auth.getOAuth2Token();
			if (token != null) {
				getSharedPreferences(DROPBOX_PREFS, MODE_PRIVATE).edit()
						.putString(ACCESS_TOKEN, token).commit();
				callForDropBoxAuth = false;
				restoreDropboxAuth();
				onDropboxLinked();
			}
		}
	}

	/**
	 * Carries on with what was asked before the sign-in.
	 */
	protected void onDropboxLinked() {
		if (Configuration.isRestorex) {
			generateDwnloadFileUrl("");
		}
	}

	public boolean hasToken() {
		return getSharedPreferences(DROPBOX_PREFS, MODE_PRIVATE).getString(ACCESS_TOKEN, null) != null;
	}

	/**
	 * Builds the Dropbox client from the stored token; without a token there is no client.
	 */
	public void restoreDropboxAuth() {
		String token = getSharedPreferences(DROPBOX_PREFS, MODE_PRIVATE).getString(ACCESS_TOKEN, null);
		mDbxClient = token == null ? null
				: new DbxClientV2(DbxRequestConfig.newBuilder(getPackageName()).build(), token);
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Downloads the backup from the given Dropbox folder ("" is the app's folder) off the UI
	 * thread and restores the settings from it.
	 */
	public void generateDwnloadFileUrl(final String folder) {
		final DbxClientV2 client = mDbxClient;
		progress(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String data = null;
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					client.files().download(folder + BACKUP_FILE).download(out);
					data = out.toString("UTF-8");
				} catch (Exception e) {
					Utils.logex(e);
				}
				final String fileData = data;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress(false);
						if (fileData == null || fileData.isEmpty()) {
							Toast.makeText(BaseActivityRestoreDropbox.this,
									R.string.dropbox_failed, Toast.LENGTH_LONG).show();
							return;
						}
						new Backup(Backup.kDefaultPreferenceName,
								Backup.getKeysToCheckForPrefName(Backup.kDefaultPreferenceName),
								BaseActivityRestoreDropbox.this).writeFileFromDropboxToPrefrences(fileData);
						Toast.makeText(BaseActivityRestoreDropbox.this, R.string.restore_done,
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	private void progress(boolean start) {
		if (this instanceof DropboxShared.IDropboxShared) {
			((DropboxShared.IDropboxShared) this).onProgress(start);
		}
	}
}
