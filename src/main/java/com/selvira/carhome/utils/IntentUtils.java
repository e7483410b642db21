/*
 * Static helpers that build or send intents: the system app-details screen for a package, a check
 * that some activity can handle an intent, the shortcut picker reopened for a cell, and starting
 * or stopping the in-car service.
 */
package com.selvira.carhome.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.selvira.carhome.incar.InCarService;
import com.selvira.carhome.prefs.ShortcutAddActivity;

public class IntentUtils {

	/** The system's "App info" screen of a package. */
	public static Intent createApplicationDetailsIntent(String packageName) {
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		// Only activities that match with the default category count, so an empty result means
		// there is no activity to handle the intent.
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/** Reopens the shortcut picker for a cell; the caller adds the screen. */
	public static Intent createShortcutEditIntent(Context context, int cellId, long shortcutId) {
		Intent intent = new Intent(context, ShortcutAddActivity.class);
		intent.putExtra("CarHomeWidgetCellId", cellId);
		intent.putExtra("shortcut_id", shortcutId);
		return intent;
	}

	public static void startInCarModeService(Context context) {
		context.startService(new Intent(context, InCarService.class));
	}

	public static void stopInCarModeService(Context context) {
		context.stopService(new Intent(context, InCarService.class));
	}
}
