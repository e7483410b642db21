package com.selvira.carhome.prefs.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.selvira.carhome.R;

import java.util.Locale;

/**
 * Static access to the app's settings. Everything lives in the default SharedPreferences, the
 * file Backup writes out and reads back.
 */
public class PreferencesStorage {
	/** Values of the "brightness" preference for the stored day and night levels. */
	public static final String BRIGHTNESS_DAY = "day";
	public static final String BRIGHTNESS_NIGHT = "night";

	// The look keys carry the screen id the look screens are opened with (always 1).
	private static final String BACKGROUND_COLOR = "bg-color-1";
	private static final String FONT_COLOR = "font-color-1";
	private static final String FONT_SIZE = "font-size-1";
	private static final String ICONS_SCALE = "icons-scale-1";
	private static final String SKIN = "skin-1";
	private static final String BRIGHTNESS = "brightness";

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void saveBoolean(String key, boolean value, Context context) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void saveInt(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void saveString(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** Names a per-screen key, e.g. ("bg-color-%d", 1) gives "bg-color-1". */
	public static String getName(String format, int screenId) {
		return String.format(Locale.US, format, screenId);
	}

	public static Main loadMain(Context context) {
		SharedPreferences p = prefs(context);
		return new Main(p.getInt(BACKGROUND_COLOR, context.getResources().getColor(R.color.default_background)),
				p.getInt(FONT_COLOR, context.getResources().getColor(R.color.default_font_color)),
				p.getInt(FONT_SIZE, 36),
				p.getString(ICONS_SCALE, "5"),
				p.getString(SKIN, "carhome"),
				p.getString(BRIGHTNESS, "disabled"));
	}

	public static Main loadBrighnessSetting(Context context) {
		return loadMain(context);
	}

	/** Writes the whole look back; the brightness mode is set from the settings screen only. */
	public static void saveMain(Context context, Main main) {
		prefs(context).edit()
				.putInt(BACKGROUND_COLOR, main.getBackgroundColor())
				.putInt(FONT_COLOR, main.getFontColor())
				.putInt(FONT_SIZE, main.getFontSize())
				.putString(ICONS_SCALE, main.getIconsScale())
				.putString(SKIN, main.getSkin())
				.commit();
	}

	public static void saveColor(Context context, String name, int color) {
		saveInt(name, color, context);
	}

	public static void saveFontSize(Context context, String name, int size) {
		saveInt(name, size, context);
	}

	public static void saveSpeedTextColorPrefrence(Context context, String color) {
		saveString("color_speed_txt", color, context);
	}

	/** One of the speed_font_style_values, "Blue" until one is chosen. */
	public static String returnSpeedTextColor(Context context) {
		return prefs(context).getString("color_speed_txt", "Blue");
	}

	/** One of the screen_saver texts, "Never" until one is chosen. */
	public static String savedScreenSeverString(Context context) {
		return prefs(context).getString("screen_saver", "Never");
	}

	/** Manual brightness (0-255) kept for the "day" mode; full brightness until set. */
	public static void savedtosharedprefBrightnessCount(int level, Context context) {
		saveInt("brightness_day_level", level, context);
	}

	public static float retrivesharedprefBrightnessCount(Context context) {
		return prefs(context).getInt("brightness_day_level", 255);
	}

	/** Manual brightness (0-255) kept for the "night" mode; 30 until set. */
	public static void savedtosharedprefBrightnessNightMode(int level, Context context) {
		saveInt("brightness_night_level", level, context);
	}

	public static float retrivesharedprefBrightnessNightMode(Context context) {
		return prefs(context).getInt("brightness_night_level", 30);
	}

	/** "ANALOG" (big screen) or "ANALOG_MAIN" (main screen) clock/speedometer state. */
	public static void Analog_clockSavepreference(String key, boolean value, Context context) {
		saveBoolean(key, value, context);
	}

	public static boolean RetrivePreferenceAnalog(Context context) {
		return prefs(context).getBoolean("ANALOG", false);
	}

	public static boolean RetrivePreferenceAnalogMain(Context context) {
		return prefs(context).getBoolean("ANALOG_MAIN", true);
	}

	public static void SavePreferencesForChangeMessage(String key, String message, Context context) {
		saveString(key, message, context);
	}

	/** The auto-reply text kept under "SMS1". */
	public static String RetriveFromSharedPrefChangeMessage(Context context) {
		return prefs(context).getString("SMS1", context.getResources().getString(R.string.msg_on_1_summary));
	}

	/** The auto-reply text kept under "SMS2". */
	public static String RetriveSharedPrefChangeMessage(Context context) {
		return prefs(context).getString("SMS2", context.getResources().getString(R.string.msg_on_2_summary));
	}

	public static void setChangeMessageFirstTime(String key, boolean value, Context context) {
		saveBoolean(key, value, context);
	}

	public static void setChangeMessageFirstTime2(String key, boolean value, Context context) {
		saveBoolean(key, value, context);
	}

	/** True until the "SMS2" text has been seeded. */
	public static boolean RetriveChangeMessageFirstTime(Context context) {
		return prefs(context).getBoolean("SMS", true);
	}

	/** True until the "SMS1" text has been seeded. */
	public static boolean RetriveChangeMessageFirstTime_2(Context context) {
		return prefs(context).getBoolean("MESSAGE", true);
	}

	/** A cell's shortcut in the form Backup restores, or " " for an empty cell. */
	public static void SaveShortcutPrefernce(String key, String value, Context context) {
		saveString(key, value, context);
	}

	/** The model's id of the shortcut in a cell; -1 for none. */
	public static void saveShortcut(Context context, long id, int cell, int screen) {
		prefs(context).edit().putLong("launch-component-" + cell + "-" + screen, id).commit();
	}

	public static void appLaunched(String key, boolean value, Context context) {
		saveBoolean(key, value, context);
	}

	public static boolean isAppLaunchedFirstTime(Context context) {
		return prefs(context).getBoolean("first_time_app_open", true);
	}

	public static boolean isCarModeEnabledFirstTime(Context context) {
		return prefs(context).getBoolean("first_time_car_mode", true);
	}

	public static boolean isPrefInitailizeFirstTime(Context context) {
		return prefs(context).getBoolean("initailize_pref", true);
	}

	public static boolean isFloatingScreenLaunchFirstTime(Context context) {
		return prefs(context).getBoolean("fs_launch_first_time", true);
	}

	/** The HTC-only setting: open the app when the phone is docked. */
	public static boolean getAppLaunchedState(Context context) {
		return prefs(context).getBoolean("auto_launch_app_htc", true);
	}

	public static boolean getFavoriteContact_FirstTime(Context context) {
		return prefs(context).getBoolean("FAV_CONTACT", true);
	}

	public static void setFavouriteContact_FirstTime(boolean value, Context context) {
		saveBoolean("FAV_CONTACT", value, context);
	}

	/** Folder of the SD-card backup, the external storage root until one is chosen. */
	public static String getDefaultBackupPath(Context context) {
		return prefs(context).getString("default_path", Environment.getExternalStorageDirectory().getPath());
	}

	/** The app the in-car service starts; null stores none. */
	public static void saveAutorunApp(ComponentName component, Context context) {
		saveString("autorun-app", component == null ? null : component.flattenToString(), context);
	}

	public static void saveHomeLauncherComponent(Context context, ComponentName component) {
		saveString("home_launcher_cmp", component.flattenToString(), context);
	}

	public static ComponentName getHomeLauncherComponent(Context context) {
		String name = prefs(context).getString("home_launcher_cmp", null);
		return name == null ? null : ComponentName.unflattenFromString(name);
	}

	/** Index into Constants.UNIT_MULTIPLIERS: 0 miles, 1 kilometres. */
	public static void setMeasureUnit(Context context, int index) {
		saveInt("measure-unit", index, context);
	}
}
