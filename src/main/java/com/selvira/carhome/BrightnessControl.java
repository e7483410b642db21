/*
 * Keeps the system brightness setting, this activity's window brightness and a 0–100 seek bar in
 * step. BrightnessModeCheck reads the current mode and level and sets the bar and window from them
 * through setBrightnessInAutoMode or setBrightnessInNormalMode. It then listens for the user
 * dragging the bar and writes the new level back. adjustBrightness applies a stored auto, day or
 * night choice. The static SaveBrightness and RestoreBrightness pair keeps the user's own mode and
 * level in MainActivity's static fields so they can be put back later, so SaveBrightness has to
 * run first.
 */
package com.selvira.carhome;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.selvira.carhome.incar.ChangeBrightnessActivity;
import com.selvira.carhome.prefs.preferences.Main;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

public class BrightnessControl {

	Activity mActivity;
	SeekBar seekbar;
	/**
	 * Last brightness mode seen; each method here that uses it reads the system value fresh first.
	 */
	int automodeBrightness;
	/**
	 * Snapshot taken by adjustBrightness; being static, it is shared by all instances.
	 */
	private static boolean mCurrentAutoBrightness ;
	private static int mCurrentBrightness ;
	/**
	 * Set when the user drags the bar to 5 or more; nothing in this class clears it again.
	 */
	public static boolean startJumpActivity = false;
	/**
	 * Holds either a raw setting value or a 0–1 window fraction, depending on the step; each
	 * reader divides it before giving it to the window.
	 */
	float BackLightValue = 0.5f;
	private static final int BRIGHTNESS_MAX = 255;
	private static final int BRIGHTNESS_DAY = 255;
	private static final int BRIGHTNESS_NIGHT = 30;
	
	public BrightnessControl(Activity activity , SeekBar mBar) {
		mActivity = activity;
		seekbar = mBar;
	}

	public void BrightnessModeCheck() {
		// A missing mode setting counts as automatic.
		automodeBrightness = Settings.System.getInt(
				mActivity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		if (automodeBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			// The auto read has no default, so an absent setting throws SettingNotFoundException;
			// it is swallowed, and the bar and window keep their previous state.
			try {
				setBrightnessInAutoMode();
			} catch (Settings.SettingNotFoundException e) {
			}

		} else {
			try {
				setBrightnessInNormalMode();

			} catch (Settings.SettingNotFoundException e) {

			}
		}

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Progress 0–100 becomes a window fraction, for example 50 gives 0.5.
				BackLightValue = progress / 100.0f;

				automodeBrightness = Settings.System.getInt(
						mActivity.getContentResolver(),
						"screen_brightness_mode",
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

				// Only user drags write settings, so the setProgress calls elsewhere in this class
				// don't feed back into the system values.
				if (fromUser) {

					// Positions below 5 leave the brightness untouched.
					if (progress >= 5) {

						startJumpActivity = true;
						if (automodeBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
							// Auto mode scales the value to 0–200, so progress 50 gives 100, and
							// it is written only below Marshmallow.
							int SysBackLightValue = (int) (BackLightValue * 200.0f);
							if (Utils.IS_BELOW_MARSHMALLOW) {
								Settings.System.putInt(
										mActivity.getContentResolver(),
										"auto_brightness_detail",
										SysBackLightValue);

								WindowManager.LayoutParams layoutpars = mActivity
										.getWindow().getAttributes();

								layoutpars.screenBrightness = BackLightValue;

								mActivity.getWindow().setAttributes(
										layoutpars);

							}

						} else {

							// Manual mode scales the value to 0–255, so progress 50 gives
							// (int)127.5 = 127.
							int SysBackLightValue = (int) (BackLightValue * 255.0f);
							Main mainBrightness = PreferencesStorage
									.loadBrighnessSetting(mActivity);
							String brightSetting = mainBrightness
									.getBrightness();

							// The level goes into the day or the night slot that adjustBrightness
							// reads back, depending on whether the saved setting and the matching
							// PreferencesStorage constant contain "day" or "night"; if neither
							// matches, no slot is written.
							if (PreferencesStorage.BRIGHTNESS_DAY
									.contains("day")
									&& brightSetting.contains("day")) {

								PreferencesStorage
										.savedtosharedprefBrightnessCount(
												SysBackLightValue, mActivity);
							} else if (PreferencesStorage.BRIGHTNESS_NIGHT
									.contains("night")
									&& brightSetting.contains("night")) {
								PreferencesStorage
										.savedtosharedprefBrightnessNightMode(
												SysBackLightValue, mActivity);
							}
							// Both the system level and this window's own override are set, so the
							// window follows the bar even when it already carries an override.
							Settings.System.putInt(
									mActivity.getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS,
									SysBackLightValue);

							WindowManager.LayoutParams layoutpars = mActivity
									.getWindow().getAttributes();

							layoutpars.screenBrightness = BackLightValue;

							mActivity.getWindow().setAttributes(layoutpars);

						}

					} else if (startJumpActivity == true) {
					}
				}
			}
		});
	}

	/**
	 * Does anything only below Marshmallow; the raw value is read without a default, so an absent
	 * setting throws to the caller.
	 */
	public void setBrightnessInAutoMode() throws Settings.SettingNotFoundException {

		if (Utils.IS_BELOW_MARSHMALLOW) {
			BackLightValue = Settings.System.getInt(
					mActivity.getContentResolver(), "auto_brightness_detail");
			// A value of 2 or less is raised to 3 and divided by 100, giving 0.03 for the window
			// and 3 on the bar; 0.03 * 200 = 6 is written back.
			if (BackLightValue <= 2.0f) {

				BackLightValue = 3.0f;

				BackLightValue /= 100.0f;

				int SysBackLightValue = (int) (BackLightValue * 200.0f);

				if (Utils.IS_BELOW_MARSHMALLOW) {
					Settings.System.putInt(mActivity.getContentResolver(),
							"auto_brightness_detail", SysBackLightValue);
				}

				if (seekbar != null)
					seekbar.setProgress((int) (BackLightValue * 100.0f));

			} else {
				// Raw values are taken on a 0–200 scale, so 100 gives a bar of 10000/200 = 50 and
				// a window value of 0.5.
				if (seekbar != null)
					seekbar.setProgress(((int) (BackLightValue * 100.0f)) / 200);
				BackLightValue /= 200.0f;
			}

			WindowManager.LayoutParams layoutpars = mActivity.getWindow()
					.getAttributes();
			layoutpars.screenBrightness = BackLightValue;

			mActivity.getWindow().setAttributes(layoutpars);
		}
	}

	/**
	 * Works like the auto variant but on the 0–255 manual setting, and runs on every version. A
	 * failed read is printed, and BackLightValue keeps whatever it held before.
	 */
	public void setBrightnessInNormalMode() throws Settings.SettingNotFoundException {

		try {
			BackLightValue = Settings.System.getInt(
					mActivity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// A value of 2 or less becomes 0.03, shown as 3 and written as (int)(0.03 * 255) = 7.
		if (BackLightValue <= 2.0f) {

			BackLightValue = 3.0f;

			BackLightValue /= 100.0f;

			int SysBackLightValue = (int) (BackLightValue * 255.0f);
			Settings.System.putInt(mActivity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, SysBackLightValue);

			if (seekbar != null)
				seekbar.setProgress((int) (BackLightValue * 100.0f));

		} else {
			// For example, 140 gives a bar of 14000/255 = 54 and a window value of about 0.55.
			if (seekbar != null)
				seekbar.setProgress(((int) (BackLightValue * 100.0f)) / 255);
			BackLightValue /= 255.0f;
		}

		WindowManager.LayoutParams layoutpars = mActivity.getWindow()
				.getAttributes();
		layoutpars.screenBrightness = BackLightValue;
		mActivity.getWindow().setAttributes(layoutpars);

	}

	/**
	 * Resets to fixed defaults: manual level 140, shown as 54 on the bar, or auto adjustment 120,
	 * shown as 60 and written only below Marshmallow. The window gets 140/255 in either mode.
	 */
	public void resumeBrightness() {

		int brightness_value = 140;
		int BACK_LIGHT_AUTO_MODE = 120;

		automodeBrightness = Settings.System.getInt(
				mActivity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

		if (automodeBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			if (Utils.IS_BELOW_MARSHMALLOW) {
				Settings.System.putInt(mActivity.getContentResolver(),
						"screen_auto_brightness_adj",
						BACK_LIGHT_AUTO_MODE);

				seekbar.setProgress(60);
			}
		} else {

			Settings.System.putInt(mActivity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, brightness_value);

			seekbar.setProgress(54);
		}

		BackLightValue = brightness_value / 255.0f;
		WindowManager.LayoutParams layoutpars = mActivity.getWindow()
				.getAttributes();
		layoutpars.screenBrightness = BackLightValue;

		mActivity.getWindow().setAttributes(layoutpars);

	}
	/**
	 * "auto" switches to automatic only when it isn't already on, and keeps the current level.
	 * "day" and "night" switch to manual with the level stored for that slot. Any other string
	 * leaves both values at -1, and nothing is written.
	 */
	public void adjustBrightness(String brightSetting , Context context){
		ContentResolver cr = context.getContentResolver();
		// A missing level counts as the maximum, 255, and a missing mode as manual (0).
		BrightnessControl.mCurrentBrightness = Settings.System.getInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS,BRIGHTNESS_MAX);
		BrightnessControl.mCurrentAutoBrightness = Settings.System.getInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 0) ==
				      android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;

		int 	newBrightLevel   = -1;
		int 	newBrightMode    = -1;
		
		if ("auto".equals(brightSetting)) {
			if (!mCurrentAutoBrightness) {
				newBrightLevel = mCurrentBrightness;
				newBrightMode = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
			}
		} else if (brightSetting.equalsIgnoreCase("day")) {
			newBrightLevel = (int)PreferencesStorage.retrivesharedprefBrightnessCount(context);
			newBrightMode = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		} else if (brightSetting.equalsIgnoreCase("night")) {
			newBrightLevel = (int)PreferencesStorage.retrivesharedprefBrightnessNightMode(context); 
			newBrightMode = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		}
		
		if (newBrightLevel != -1) {

			// On Marshmallow and later each write needs Settings.System.canWrite. When it is false
			// the write is skipped without notice, yet the bar and window below still change.
			if (newBrightMode != -1) {
				if (Utils.IS_BELOW_MARSHMALLOW) {
					Settings.System.putInt(cr ,
							android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
							newBrightMode
						);
				}
				else if (Settings.System.canWrite(context)) {
					Settings.System.putInt(cr ,
							android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
							newBrightMode
						);
				}
			}

			if (!Utils.IS_MARSHMALLOW_OR_GREATER) {
				Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS, newBrightLevel);
		    } else if (Settings.System.canWrite(context)) {
				Settings.System.putInt(cr, android.provider.Settings.System.SCREEN_BRIGHTNESS, newBrightLevel);
			}

			// Auto hands the level to ChangeBrightnessActivity. Day and night update the bar and
			// window here, so a stored 200 gives a bar of 20000/255 = 78 and a window value of
			// about 0.78.
			if ("auto".equals(brightSetting))
				sendBrightnessIntent(newBrightLevel, context);
			else {
				seekbar.setProgress(((int) (newBrightLevel * 100.0f)) / 255);
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.screenBrightness = newBrightLevel / 255.0f;

				mActivity.getWindow().setAttributes(lp);
			}
		}
	}
	
	
	/**
	 * Passes the level as a 0–1 float extra named "bright_level"; the new-task flag is needed
	 * because the context may not be an activity.
	 */
	private static void sendBrightnessIntent(int newBrightLevel, Context context) {

		Intent intent = new Intent(context, ChangeBrightnessActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		float level = newBrightLevel / 255.0f;
		intent.putExtra("bright_level",level);

		context.startActivity(intent);

	}
	
	
	/**
	 * Does nothing when the stored setting is "disabled". Otherwise it puts back the mode and
	 * level captured by SaveBrightness, reading them from MainActivity's static fields.
	 */
	public static void RestoreBrightness(Context context) {
		Main mainBrightness = PreferencesStorage.loadBrighnessSetting(context);
		String brightSetting = mainBrightness.getBrightness();
		
		if (!brightSetting.equals("disabled")) {
			if (MainActivity.automodeBrightness == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				} else {
					Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
						android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
					}
		
			Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, MainActivity.brightnessRestore);
		}
	}
	
	
	public static void SaveBrightness(Context context) {
		MainActivity.automodeBrightness = Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, 
				                 android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		if (MainActivity.automodeBrightness == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			// A missing level defaults to 1 in automatic mode and 0 in manual mode.
			MainActivity.brightnessRestore = Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 1);
		} else {
			MainActivity.brightnessRestore = Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 0);
		}
	}
}
