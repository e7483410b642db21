/*
 * Reads and writes floating-shortcut settings in the app's default shared preferences. A static
 * check reports whether the feature is on without needing an instance. An instance saves and
 * restores the on-screen position and reads the small and transparent flags.
 */
package com.selvira.carhome.prefs.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FloatingShortcutStorage {
	public static final String FLOATING_SHORTCUT_ENABLED = "fs-enabled"; 
	private static final String FLOATING_SHORTCUT_LOC_X = "fs-loc-x";
	private static final String FLOATING_SHORTCUT_LOC_Y = "fs-loc-y";
	public static final String FLOATING_SHORTCUT_SMALL = "fs-small";
	public static final String FLOATING_SHORTCUT_TRANSPARENT = "fs-transparent";
	
	public static boolean isEnabled(Context context){
	      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	      // When the key has never been set, the feature counts as enabled.
	      return prefs.getBoolean(FLOATING_SHORTCUT_ENABLED, true);
	}

	private SharedPreferences mPrefs;
	
	public FloatingShortcutStorage(Context context) {
      mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public void saveLocation(int x, int y){
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putInt(FLOATING_SHORTCUT_LOC_X, x);
		edit.putInt(FLOATING_SHORTCUT_LOC_Y, y);
		// Both coordinates go into one edit, and commit writes them synchronously.
		edit.commit();
	}
	
	public int[] getLocation(){
		int x = mPrefs.getInt(FLOATING_SHORTCUT_LOC_X, 0);
		// Before any save, the position is (0, 100); the array always holds x first, then y.
		int y = mPrefs.getInt(FLOATING_SHORTCUT_LOC_Y, 100);
		return new int[]{x,y};
	}
	
	public boolean isSmall(){
		return mPrefs.getBoolean(FLOATING_SHORTCUT_SMALL, false);
	}

	public boolean isTransaprent(){
		return mPrefs.getBoolean(FLOATING_SHORTCUT_TRANSPARENT, false);
	}
	

}
