package com.selvira.carhome.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The analog clock of the full-screen dashboard (SlidingDrawerActivity); AnalogClockDesign drives it.
 */
public class AnalogClockBig extends AnalogClock {

	public AnalogClockBig(Context context) {
		super(context);
	}

	public AnalogClockBig(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
