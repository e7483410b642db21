/*
 * Static helpers used across the app: API-level flags, logging under one tag, status-bar
 * colouring, starting activities with a toast fallback, the main-screen intent, and applying the
 * orientation-lock preference. The version flags are computed once, when the class loads.
 * setOrientation reads the default SharedPreferences, writes Settings.System values and starts or
 * stops LandScapeService.
 */
package com.selvira.carhome.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.selvira.carhome.MainActivity;
import com.selvira.carhome.R;
import com.selvira.carhome.SettingScreenActivity;
import com.selvira.carhome.incar.LandScapeService;

public class Utils {
	private static final String TAG = "CarHome";

	/**
	 * SDK_INT does not change at runtime, so each flag is fixed for the life of the process.
	 */
	public static final boolean IS_HONEYCOMB_OR_GREATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static final boolean IS_JELLYBEAN_OR_GREATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	public static final boolean IS_KITKAT_OR_GREATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	public static final boolean IS_LOLLIPOP_OR_GREATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	public static final boolean IS_MARSHMALLOW_OR_GREATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	/**
	 * Each of these is the complement of its counterpart above, so exactly one of each pair is
	 * true.
	 */
	public static final boolean IS_BELOW_KITKAT = !IS_KITKAT_OR_GREATER;
	public static final boolean IS_BELOW_LOLLIPOP = !IS_LOLLIPOP_OR_GREATER;
	public static final boolean IS_BELOW_MARSHMALLOW = !IS_MARSHMALLOW_OR_GREATER;

	public static void logd(String msg) {
		// String.valueOf writes a null message as the text "null".
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logw(String msg) {
		Log.w(TAG, msg);
	}

	public static void loge(String msg) {
		Log.e(TAG, msg);
	}

	public static void logex(Throwable e) {
		// Passing the throwable logs its stack trace together with the message.
		Log.e(TAG, e.getMessage(), e);
	}

	/** Colours the status bar like the app's background (Lollipop and later). */
	public static void setStatusBarColor(Activity activity) {
		// Window.setStatusBarColor exists only from API 21, so the guard keeps older devices from
		// reaching the call.
		if (IS_LOLLIPOP_OR_GREATER) {
			// The window paints the status-bar colour set on the next line only when this flag is
			// on.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.default_background));
		}
	}

	/** Starts the activity; when nothing can open it, a toast says so. */
	public static void startActivitySafely(Intent intent, Context context) {
		// Starting an activity from a non-Activity context needs NEW_TASK. The flag is added to
		// the caller's own intent.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException | SecurityException e) {
			// The toast covers both cases: no activity matches, or the target refuses the caller.
			Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
			logex(e);
		}
	}

	/** The main screen, for starting from outside an activity. */
	public static Intent createMainActivityIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The package name is fixed here, so the intent targets this app's MainActivity whichever
		// context later sends it.
		intent.setClassName("com.selvira.carhome", MainActivity.class.getName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Applies the "lock_orientation" setting: the screen is held in the chosen rotation (landscape
	 * ones through LandScapeService's overlay); "No Action" gives back the auto-rotate state
	 * saved as "rotation_state". Writes system settings, so callers check the grant first.
	 */
	public static void setOrientation(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// When the key is unset, the default falls through to the restore branch below.
		String lock = prefs.getString(SettingScreenActivity.LOCK_ORIENTATION,
				SettingScreenActivity.LOCK_ORIENTATION_NO_ACTION);
		ContentResolver cr = activity.getContentResolver();
		Intent landscape = new Intent(activity, LandScapeService.class);
		int rotation;
		int orientation;
		// The comparisons ignore case. Each lock value maps to a Surface rotation for
		// USER_ROTATION and to the matching requested orientation.
		if (lock.equalsIgnoreCase(SettingScreenActivity.LOCK_ORIENTATION_PORTRAIT)) {
			rotation = Surface.ROTATION_0;
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (lock.equalsIgnoreCase(SettingScreenActivity.LOCK_ORIENTATION_REVERSE_PORTRAIT)) {
			rotation = Surface.ROTATION_180;
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if (lock.equalsIgnoreCase(SettingScreenActivity.LOCK_ORIENTATION_LANDSCAPE)) {
			rotation = Surface.ROTATION_90;
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if (lock.equalsIgnoreCase(SettingScreenActivity.LOCK_ORIENTATION_REVERSE_LANDSCAPE)) {
			rotation = Surface.ROTATION_270;
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else {
			// This branch also handles any string that matches none of the four locks.
			activity.stopService(landscape);
			// When no "rotation_state" was saved, the default of 1 turns auto-rotate on.
			Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, prefs.getInt("rotation_state", 1));
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			return;
		}
		// Only the two landscape rotations run the service. A portrait lock stops it, so the
		// service does not keep running after a switch from a landscape lock.
		if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
			activity.startService(landscape);
		} else {
			activity.stopService(landscape);
		}
		// Auto-rotate is switched off before USER_ROTATION is written, because the system applies
		// USER_ROTATION only while accelerometer rotation is off. For example, "Reverse Landscape"
		// writes 0 here and ROTATION_270 below.
		Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
		Settings.System.putInt(cr, Settings.System.USER_ROTATION, rotation);
		activity.setRequestedOrientation(orientation);
	}
}
