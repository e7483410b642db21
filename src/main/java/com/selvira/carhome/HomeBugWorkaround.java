/*
 * Acts as a home-screen activity that sends the HOME press to MainActivity when car mode is on,
 * and otherwise on to another launcher. onCreate asks getIntentItems for candidate home
 * activities. That list leaves out this package and narrows to the saved launcher if one is
 * stored. With one candidate it starts it at once. With several it opens ActivityPicker, and
 * onActivityResult saves the picked component through PreferencesStorage and starts it. Every path
 * except the car-mode one finishes this activity.
 */
package com.selvira.carhome;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.selvira.carhome.prefs.ActivityPicker;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;

import java.util.ArrayList;
import java.util.List;

public class HomeBugWorkaround extends Activity {

	/**
	 * Package whose home entries getIntentItems skips and the picker is told to leave out.
	 */
	private static final String PACKAGE_NAME = "com.selvira.carhome";
	/**
	 * Request code that onActivityResult matches to recognise the picker's reply.
	 */
	private static final int REQUEST_PICK_LAUNCHER = 1;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		// A redelivered MAIN intent is only logged; nothing else is done with it.
		if (Intent.ACTION_MAIN.equals(action)) {
			Log.i("HomeBugWorkaround", "onNewIntent: HOME Key");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (CarMode.isCarModeEnabled()) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			List<ResolveInfo> launchers = getIntentItems();

			// An empty list means no launcher outside this package answers HOME, so the activity
			// just closes.
			if (launchers.size() == 0) {
				finish();
			} else if (launchers.size() == 1) {
				ResolveInfo rInfo = launchers.get(0);

				ActivityInfo actInfo = rInfo.activityInfo;
				ComponentName name = new ComponentName(
						actInfo.applicationInfo.packageName, actInfo.name);
				startHomeComponent(name);
				finish();
			} else if (launchers.size() > 1) {

				// Template HOME intent handed to the picker through EXTRA_INTENT to list the
				// matching activities.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);

				Intent internal_intent_picker = new Intent(this,
						ActivityPicker.class);
				// This package is left out of the picker
				internal_intent_picker.putExtra("exclude_packge", PACKAGE_NAME);
				internal_intent_picker.putExtra(Intent.EXTRA_INTENT, intent);
				internal_intent_picker.putExtra(Intent.EXTRA_TITLE,
						"Select Home Launcher");
				startActivityForResult(internal_intent_picker,
						REQUEST_PICK_LAUNCHER);

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Replies with other request codes are ignored and do not finish the activity.
		if (requestCode == REQUEST_PICK_LAUNCHER) {

			// The chosen activity arrives as the component of data; a cancelled or empty reply
			// skips saving and starting.
			if (resultCode == RESULT_OK && data != null) {

				ComponentName cname = data.getComponent();
				// Once stored, later getIntentItems calls narrow to this launcher's package, so
				// the picker is skipped.
				PreferencesStorage.saveHomeLauncherComponent(this, cname);

				startHomeComponent(cname);

			}
			// either user cancelled the launcher selection activity
			// or we successfully launched a new app
			finish();
		}
	}

	private void startHomeComponent(ComponentName name) {
		// Start the chosen home activity
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setComponent(name);
		// setFlags replaces any earlier flags, and SINGLE_TOP is then added on top of
		// NO_ANIMATION.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

	}

	protected List<ResolveInfo> getIntentItems() {

		List<ResolveInfo> result = null;
		ComponentName cname = PreferencesStorage
				.getHomeLauncherComponent(this);

		PackageManager pm = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// Lists every activity answering HOME, this app's own included.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		String packageName = null;

		List<ResolveInfo> otherLaunchers = new ArrayList<ResolveInfo>();
		List<ResolveInfo> savedLauncher = new ArrayList<ResolveInfo>(1);

		// filter current package
		for (int i = 0, l = list.size(); i < l; i++) {
			ResolveInfo pi = list.get(i);
			packageName = pi.activityInfo.packageName;
			if (!packageName.equals(PACKAGE_NAME)) {
				// Matching is by package only, so the first entry from the saved package wins and
				// the loop stops; saved com.x with entries [this app, com.y, com.x] returns just
				// [com.x].
				if (cname != null && packageName.equals(cname.getPackageName())) {
					savedLauncher.add(pi);
					result = savedLauncher;
					break;
				} else
					otherLaunchers.add(pi);
			}
		}
		// Without a saved match, every launcher outside this package is returned, possibly none.
		return result == null ? otherLaunchers : result;
	}

}
