package com.selvira.carhome.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvira.carhome.R;
import com.selvira.carhome.SlidingDrawerActivity;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

import java.sql.Time;

/**
 * This class is used to handle the clock design of the activities in full screen.
 */
public class AnalogClockDesign implements Animation.AnimationListener {

	/**
	 * Only one constructor's set of views is assigned. The other set stays null, so the
	 * full-screen methods need the first constructor and the main-screen methods need the second.
	 */
	TextView textViewSpeed, textViewCompass, textViewUnit;
	Activity activity;
	AnalogClockBig analogClock;
	AnalogClock anlogClockMain;
	ImageView speedometerImage, compassImageViewDRAWER;
	TextView speedtextTextView, kph_mphTextView, timeTextView;

	Animation flip_up, flip_down;

	/**
	 * This constructor will initialize the views used for the big analog clock
	 * and the speedometer.
	 * 
	 * @param mainActivity
	 * @param analogClockBig
	 * @param speedometerImage
	 * @param compassImageViewDrawer
	 * @param speedText
	 * @param kphTextView
	 * @param timeTextview
	 */
	public AnalogClockDesign(Activity mainActivity, AnalogClockBig analogClockBig, ImageView speedometerImage,
			ImageView compassImageViewDrawer, TextView speedText, TextView kphTextView, TextView timeTextview) {
		this.activity = mainActivity;
		this.analogClock = analogClockBig;
		this.speedometerImage = speedometerImage;
		this.compassImageViewDRAWER = compassImageViewDrawer;
		this.speedtextTextView = speedText;
		this.kph_mphTextView = kphTextView;
		this.timeTextView = timeTextview;

		// Each instance loads its own animation objects, so onAnimationEnd only reacts to
		// animations started by this instance.
		setAnimationListner();
	}

	/**
	 * This constructor will get the views used for the clock design mode in the
	 * main screen.
	 * 
	 * @param mainActivity
	 *            the activity showing the main screen
	 * @param textViewSpeed
	 *            the speed text view of the speedometer design
	 * @param textViewCompass
	 *            the compass text view of the speedometer design
	 * @param textViewUnit
	 *            the speed unit text view
	 * @param backlightControlBig
	 *            not used
	 * @param analogclock
	 *            the analog clock view
	 */
	public AnalogClockDesign(Activity mainActivity, TextView textViewSpeed, TextView textViewCompass, TextView textViewUnit,
			SeekBar backlightControlBig, AnalogClock analogclock) {
		this.activity = mainActivity;
		this.textViewSpeed = textViewSpeed;
		this.textViewCompass = textViewCompass;
		this.textViewUnit = textViewUnit;
		this.anlogClockMain = analogclock;

		setAnimationListner();
	}

	/**
	 * This method shows the analog clock and hides the speedometer views.
	 */
	public void setAnalogClock() {
		analogClock.setVisibility(View.VISIBLE);
		speedometerImage.setVisibility(View.GONE);
		compassImageViewDRAWER.setVisibility(View.VISIBLE);
		speedtextTextView.setVisibility(View.GONE);
		kph_mphTextView.setVisibility(View.GONE);
		timeTextView.setVisibility(View.GONE);
	}

	/**
	 * This method shows the analog clock in the main screen and hides the
	 * speedometer views.
	 */
	public void setAnalogClockMain() {
		anlogClockMain.setVisibility(View.VISIBLE);
		textViewCompass.setVisibility(View.GONE);
		textViewSpeed.setVisibility(View.GONE);
		textViewUnit.setVisibility(View.GONE);
	}

	/**
	 * This method shows the speedometer and hides the analog clock.
	 */
	void setSpeedometer() {
		analogClock.setVisibility(View.GONE);
		speedometerImage.setVisibility(View.VISIBLE);
		compassImageViewDRAWER.setVisibility(View.VISIBLE);
		speedtextTextView.setVisibility(View.VISIBLE);
		kph_mphTextView.setVisibility(View.VISIBLE);
		timeTextView.setVisibility(View.GONE);
	}

	/**
	 * This method shows the speedometer in the main screen and hides the
	 * analog clock.
	 */
	void setSpeedometerMain() {
		anlogClockMain.setVisibility(View.GONE);
		textViewCompass.setVisibility(View.VISIBLE);
		textViewSpeed.setVisibility(View.VISIBLE);
		textViewUnit.setVisibility(View.VISIBLE);
		// Shows a zeroed reading until the next speed update arrives.
		textViewSpeed.setText("000");
	}

	/**
	 * This method is used to load the animations that change from clock to speedometer when flipping.
	 */
	public void setAnimationListner() {
		flip_up = AnimationUtils.loadAnimation(activity, R.anim.flip_up);
		flip_down = AnimationUtils.loadAnimation(activity, R.anim.flip_down);
		flip_up.setAnimationListener(this);
		flip_down.setAnimationListener(this);
	}

	/**
	 * This method sets the time of the big analog clock and the listeners that
	 * flip between clock and speedometer.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public void setBigAnalogClock() {
		// Get the current time.
		Time time = new Time(System.currentTimeMillis());

		// The clock is set from a single snapshot taken now. The deprecated getters return local
		// hours (0-23), minutes and seconds.
		analogClock.setTime(time.getHours(), time.getMinutes(), time.getSeconds());

		final ImageButton flip_speedometer = (ImageButton) activity.findViewById(R.id.btn_flip_speedometer);

		/*
		 * The flip button shows the icon of the design that is not shown.
		 */
		if (PreferencesStorage.RetrivePreferenceAnalog(activity))
		{

			if (Utils.IS_JELLYBEAN_OR_GREATER)
			{
				flip_speedometer.setBackground(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
			}
			else
			{
				flip_speedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
			}

		}
		else
		{
			if (Utils.IS_JELLYBEAN_OR_GREATER)
			{
				flip_speedometer.setBackground(activity.getResources().getDrawable(R.drawable.clock_small_icon));
			}
			else
			{
				flip_speedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.clock_small_icon));
			}

		}

		flip_speedometer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The preference is read at click time rather than captured here, so each tap
				// toggles from whatever design is current.
				if (PreferencesStorage.RetrivePreferenceAnalog(activity))
				{
					// A clock flip saves ANALOG as false, so onAnimationEnd switches to the
					// speedometer.
					clockAninmation(analogClock, flip_speedometer);
				}
				else
				{
					speedometerAnimation(flip_speedometer);
				}
			}
		});

		analogClock.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finishAnimationToActivity();
			}
		});

		speedometerImage.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				speedometerAnimation(flip_speedometer);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});

		analogClock.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				clockAninmation(analogClock, flip_speedometer);
				return true;
			}
		});

	}

	/**
	 * This method animates the speedometer away so the clock is shown, and
	 * sets the speedometer icon on the flip button.
	 * 
	 * @param flipseedometer the flip button
	 */
	@SuppressLint("NewApi")
	private void speedometerAnimation(ImageButton flipseedometer)
	{
		PreferencesStorage.Analog_clockSavepreference("ANALOG", true, activity);
		// Clearing first cancels a flip still running, so a second tap restarts the animation
		// instead of stacking on it.
		speedometerImage.clearAnimation();
		speedometerImage.setAnimation(flip_down);
		speedometerImage.startAnimation(flip_down);

		if (Utils.IS_JELLYBEAN_OR_GREATER)
		{
			flipseedometer.setBackground(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
		}
		else
		{
			flipseedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
		}
	}

	/**
	 * This method animates the clock away so the speedometer is shown, and
	 * sets the clock icon on the flip button.
	 * 
	 * @param analogClock the analog clock view
	 * @param flipseedometer the flip button
	 */
	@SuppressLint("NewApi")
	private void clockAninmation(AnalogClockBig analogClock, ImageButton flipseedometer)
	{
		PreferencesStorage.Analog_clockSavepreference("ANALOG", false, activity);
		analogClock.clearAnimation();
		analogClock.setAnimation(flip_down);
		analogClock.startAnimation(flip_down);

		if (Utils.IS_JELLYBEAN_OR_GREATER)
		{
			flipseedometer.setBackground(activity.getResources().getDrawable(R.drawable.clock_small_icon));
		}
		else
		{
			flipseedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.clock_small_icon));
		}
	}

	/**
	 * This method sets the time of the main screen analog clock and the
	 * listeners that flip between clock and speedometer.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public void setAnalogClockMainScreen() {
		// Get the current time.
		Time time = new Time(System.currentTimeMillis());

		anlogClockMain.setTime(time.getHours(), time.getMinutes(), time.getSeconds());

		final ImageButton flip_speedometer = (ImageButton) activity.findViewById(R.id.flip_speedometer);

		/*
		 * The flip button shows the icon of the design that is not shown.
		 */
		if (PreferencesStorage.RetrivePreferenceAnalogMain(activity))
		{

			if (Utils.IS_JELLYBEAN_OR_GREATER)
			{
				flip_speedometer.setBackground(activity.getResources().getDrawable(R.drawable.clock_small_icon));
			}
			else
			{
				flip_speedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.clock_small_icon));
			}
		}
		else
		{
			if (Utils.IS_JELLYBEAN_OR_GREATER)
			{
				flip_speedometer.setBackground(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
			}
			else
			{
				flip_speedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
			}
		}

		flip_speedometer.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (PreferencesStorage.RetrivePreferenceAnalogMain(activity))
				{
					// Saves ANALOG_MAIN as false, so onAnimationEnd shows the clock.
					speedometerMainAnimation(textViewSpeed, flip_speedometer);
				}
				else
				{
					clockMainAnimation(anlogClockMain, flip_speedometer);
				}
			}
		});

		anlogClockMain.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				animationToActivity();
				if (Utils.IS_KITKAT_OR_GREATER)
				{
					PreferenceManager.getDefaultSharedPreferences(activity);

				}
			}
		});

		textViewSpeed.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				speedometerMainAnimation(textViewSpeed, flip_speedometer);
				return true;
			}
		});

		anlogClockMain.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				clockMainAnimation(anlogClockMain, flip_speedometer);
				return true;
			}
		});

	}

	/**
	 * This method animates the speedometer in the main screen away so the
	 * clock is shown, and sets the speedometer icon on the flip button.
	 * 
	 * @param textViewSpeed the speed text view
	 * @param flipseedometer the flip button
	 */
	@SuppressLint("NewApi")
	private void speedometerMainAnimation(TextView textViewSpeed, ImageButton flipseedometer)
	{
		PreferencesStorage.Analog_clockSavepreference("ANALOG_MAIN", false, activity);
		textViewSpeed.clearAnimation();
		textViewSpeed.setAnimation(flip_up);
		textViewSpeed.startAnimation(flip_up);

		if (Utils.IS_JELLYBEAN_OR_GREATER)
		{
			flipseedometer.setBackground(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
		}
		else
		{
			flipseedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.speepdometer_small_icon));
		}
	}

	/**
	 * This method animates the clock in the main screen away so the
	 * speedometer is shown, and sets the clock icon on the flip button.
	 * 
	 * @param anlogClockMain the analog clock view
	 * @param flipseedometer the flip button
	 */
	@SuppressLint("NewApi")
	private void clockMainAnimation(AnalogClock anlogClockMain, ImageButton flipseedometer)
	{
		PreferencesStorage.Analog_clockSavepreference("ANALOG_MAIN", true, activity);
		anlogClockMain.clearAnimation();
		anlogClockMain.setAnimation(flip_up);
		anlogClockMain.startAnimation(flip_up);

		if (Utils.IS_JELLYBEAN_OR_GREATER)
		{
			flipseedometer.setBackground(activity.getResources().getDrawable(R.drawable.clock_small_icon));
		}
		else
		{
			flipseedometer.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.clock_small_icon));
		}

	}

	/**
	 * Both animations share this listener and are told apart by identity: flip_up only ever runs
	 * on the main-screen views, flip_down only on the full-screen views. The preference is saved
	 * before each animation starts, so here it already holds the design to show next.
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{

		if (animation == flip_up)
		{
			// On the main screen, true for ANALOG_MAIN means the speedometer is shown. This is the
			// reverse of ANALOG on the full screen, where true means the clock.
			if (PreferencesStorage.RetrivePreferenceAnalogMain(activity))
			{
				setSpeedometerMain();
			}
			else
			{
				setAnalogClockMain();
			}
		}

		if (animation == flip_down)
		{
			if (PreferencesStorage.RetrivePreferenceAnalog(activity))
			{
				setAnalogClock();
			}
			else
			{
				setSpeedometer();
			}
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	/**
	 * This method starts the SlidingDrawerActivity when clicking the analog
	 * clock view in the main screen.
	 */
	private void animationToActivity()
	{
		final Intent myIntent = new Intent(activity, com.selvira.carhome.SlidingDrawerActivity.class);
		activity.startActivity(myIntent);

		// overridePendingTransition must follow startActivity directly to take effect. Any
		// orientation other than landscape or portrait keeps the default transition.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.right_to_left_back_actiivty); // for
																													// start
		}
		else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			activity.overridePendingTransition(R.anim.bottom_to_top_back, R.anim.top_to_bottom_back);
		}
	}

	/*
	 * Finishing the Activity when clicking on the analog clock
	 */
	private void finishAnimationToActivity()
	{
		activity.finish();
		// The exit transition must be set right after finish(), and its direction is chosen to
		// match the orientation.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			activity.overridePendingTransition(R.anim.right_to_left_back_actiivty, R.anim.left_to_right_activity); // for
																													// finish
		}
		else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			activity.overridePendingTransition(R.anim.top_to_bottom, R.anim.bottom_to_top);
		}
	}

}
