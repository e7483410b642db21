package com.selvira.carhome.incar;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Started by BrightnessControl when the brightness mode switches to auto: applies the
 * "bright_level" (0.0-1.0) to its window, which makes the system take the level at once, and
 * finishes.
 */
public class ChangeBrightnessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		float level = getIntent().getFloatExtra("bright_level", WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = level;
		getWindow().setAttributes(lp);
		finish();
	}
}
