package com.selvira.carhome.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selvira.carhome.prefs.MusicAppSettingsActivity;

/**
 * Media buttons and track names of the main screen and the dashboard.
 */
public class MusicUtils {

	/**
	 * Sends the media key (press and release) to the player chosen as "music-app"; with none
	 * chosen (the value "music-app"), to whatever player the system gives media keys to.
	 */
	public static void route(int keyCode, Context context) {
		String player = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(MusicAppSettingsActivity.MUSIC_APP, MusicAppSettingsActivity.MUSIC_APP);
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
		KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0);

		if (!MusicAppSettingsActivity.MUSIC_APP.equals(player)) {
			sendMediaButton(context, player, down);
			sendMediaButton(context, player, up);
		} else if (Utils.IS_KITKAT_OR_GREATER) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.dispatchMediaKeyEvent(down);
			audioManager.dispatchMediaKeyEvent(up);
		} else {
			sendMediaButton(context, null, down);
			sendMediaButton(context, null, up);
		}
	}

	private static void sendMediaButton(Context context, String packageName, KeyEvent event) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
		context.sendOrderedBroadcast(intent, null);
	}

	/**
	 * "track - album - artist" from the parts that are present; "" when none is.
	 */
	public static String buildSongName(String track, String album, String artist, Context context) {
		StringBuilder songName = new StringBuilder();
		for (String part : new String[] { track, album, artist }) {
			if (!TextUtils.isEmpty(part)) {
				if (songName.length() > 0) {
					songName.append(" - ");
				}
				songName.append(part);
			}
		}
		return songName.toString();
	}
}
