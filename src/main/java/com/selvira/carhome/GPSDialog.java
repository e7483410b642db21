/*
 * Decides how car mode starts: at once when the GPS provider is on, otherwise after a dialog where
 * every outcome ends in startSystemCarMode, either directly or through the settings result. The
 * method keeps no state and returns before the user answers.
 */
package com.selvira.carhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Offers the location settings when GPS is off. The settings screen is started for result with
 * REQUEST_LOCATION_SETTINGS, which MainActivity.onActivityResult answers with startSystemCarMode;
 * cancelling, or GPS already on, goes straight to startSystemCarMode.
 */
public class GPSDialog {

	static final int REQUEST_LOCATION_SETTINGS = 501;

	public static void gpsUpdatedDialog(final Activity activity) {
		// The activity must be a MainActivity; any other activity fails this cast before anything
		// is shown.
		final MainActivity mainActivity = (MainActivity) activity;
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mainActivity.startSystemCarMode();
			return;
		}

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle(activity.getResources().getString(R.string.gps_off_title));
		alertDialog.setMessage(activity.getResources().getString(R.string.gps_off_message));
		alertDialog.setPositiveButton(activity.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// This request code is what lets MainActivity.onActivityResult recognise the
				// return from the location settings.
				activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
			}
		});
		alertDialog.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mainActivity.startSystemCarMode();
			}
		});
		// Back or a touch outside cancels the dialog without pressing a button, so this listener
		// makes those exits start car mode too.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mainActivity.startSystemCarMode();
			}
		});

		// For a finishing activity no dialog is shown, and car mode is not started from here
		// either.
		if (!activity.isFinishing()) {
			alertDialog.create().show();
		}
	}
}
