package com.selvira.carhome.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class for the Digital Clock and the Speedometer
 */
public class DigitalClock implements Animation.AnimationListener,ClockInterface {
    /**
     * One instance serves one screen. Each constructor fills only its own set of views and leaves
     * the other set null, so only the methods for that screen may be called on it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Stays in 12-hour form until setIs24HourFormat runs. mIs24HourFormat starts false to match,
     * so AM/PM is shown by default.
     */
    private SimpleDateFormat mTimeFormatter = new SimpleDateFormat("h:mm", Locale.getDefault());
    private boolean mIs24HourFormat;
    /**
     * Both animations report to this object, and onAnimationEnd tells them apart by identity.
     */
    Animation flip_up, flip_down;
    Activity activity;

    // Tag declaration for the Speedometer and Digital Clock
    TextView speed_text;
    TextView kph_text;
    TextView digitalClockBig;
    TextView am_pm_big;
    ImageView speedometerImage;


    // Tag declaration for the Speedometer and Digital Clock in main screen

    TextView textViewSpeed;
    TextView textViewUnit;
    TextView digitalClock;
    TextView am_pm;
    SeekBar mBackLightControlBig;

    /**
     * Constructor for the 1st screen
     * that referred to the Speedometer and Speed metric
     */
    public DigitalClock(Activity activity, TextView speed_text, TextView kph_text,
                        TextView digitalClockBig, TextView am_pm_big,
                        ImageView speedometerImage) {
        // Leaves the main-screen views and mBackLightControlBig null, so setSpeedometer,
        // setDigitalClock and setDigitalClockMainScreen would throw on this instance.
        this.activity = activity;
        this.speed_text = speed_text;
        this.kph_text = kph_text;
        this.digitalClockBig = digitalClockBig;
        this.am_pm_big = am_pm_big;
        this.speedometerImage = speedometerImage;
        setAnimationListener();

    }

    /**
     * Constructor for the 2nd screen that referred to the ribbon Speedometer
     * and Digital Clock views
     * that contains the digital clock function
     */
    public DigitalClock(Activity activity, TextView textViewSpeed,
                        TextView textViewUnit, TextView digitalClock,
                        TextView am_pm, SeekBar mBackLightControlBig) {
        // Leaves speed_text, kph_text, digitalClockBig, am_pm_big and speedometerImage null, so
        // the Big methods and setBigDigitalClock would throw on this instance.
        this.activity = activity;
        this.textViewSpeed = textViewSpeed;
        this.textViewUnit = textViewUnit;
        this.digitalClock = digitalClock;
        this.am_pm = am_pm;
        this.mBackLightControlBig = mBackLightControlBig;
        setAnimationListener();
    }

    /**
     * Methods to hide the
     * Digital Clock Views and shows The Speedometer
     * To be an animation 3d flip simulation
     */
    public void setSpeedometer() {
        textViewSpeed.setVisibility(View.VISIBLE);
        textViewUnit.setVisibility(View.VISIBLE);
        digitalClock.setVisibility(View.GONE);
        am_pm.setVisibility(View.GONE);
    }

    /**
     * Methods to hide the
     * The Speedometer and shows the Digital Clock views
     * To be an animation 3d flip simulation
     */
    public void setDigitalClock() {
        textViewSpeed.setVisibility(View.GONE);
        textViewUnit.setVisibility(View.GONE);
        digitalClock.setVisibility(View.VISIBLE);
        am_pm.setVisibility(View.VISIBLE);
    }
    /**
     * Methods to hide the
     * Digital Clock Views and shows The Speedometer
     * To be an animation 3d flip simulation
     */

    public void setSpeedometerBig() {
        speed_text.setVisibility(View.VISIBLE);
        kph_text.setVisibility(View.VISIBLE);
        digitalClockBig.setVisibility(View.GONE);
        am_pm_big.setVisibility(View.GONE);
        // Only portrait and landscape pick an image; any other orientation value keeps the image
        // already set.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            speedometerImage.setImageResource(R.drawable.speepdometer);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            speedometerImage.setImageResource(R.drawable.speepdometer_h);
        }

    }
    /**
     * Methods to hide the
     * The Speedometer and shows the Digital Clock views
     * To be an animation 3d flip simulation
     */

    public void setDigitalClockBig() {
        speed_text.setVisibility(View.GONE);
        kph_text.setVisibility(View.GONE);
        digitalClockBig.setVisibility(View.VISIBLE);
        am_pm_big.setVisibility(View.VISIBLE);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            speedometerImage.setImageResource(R.drawable.time_mark_big);
        } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            speedometerImage.setImageResource(R.drawable.time_mark_big_h);
        }
    }

    @Override
    public void showTime() {
        // Set the calendar to the current time and format it for display.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        // At 14:05 this gives "2:05" in 12-hour form and "14:05" in 24-hour form.
        String time = mTimeFormatter.format(mCalendar.getTime());
        // The null checks let an instance from either constructor use this method.
        if (digitalClock != null) {
            digitalClock.setText(time);
        }
        if (digitalClockBig != null) {
            digitalClockBig.setText(time);
        }

        // If not using 24 hour time then show AM or PM.
        if (!mIs24HourFormat) {
            // Calendar.AM_PM is 0 before noon, so 14:05 gives 1 and "PM".
            int ampm = mCalendar.get(Calendar.AM_PM);
            String ampmText;
            if (ampm == Calendar.AM)
                ampmText = "AM";
            else
                ampmText = "PM";
            // Only one label is written: am_pm wins when set, and am_pm_big is reached only when
            // am_pm is null.
            if (am_pm != null)
                am_pm.setText(ampmText);
            else if (am_pm_big != null)
                am_pm_big.setText(ampmText);
        }
    }

    @Override
    public void setIs24HourFormat(boolean is24HourFormat) {
        mIs24HourFormat = is24HourFormat;
        // In 24-hour mode showTime never writes the AM/PM labels, so the text cleared below stays
        // empty.
        mTimeFormatter = new SimpleDateFormat(mIs24HourFormat ? "HH:mm" : "h:mm", Locale.getDefault());
        if (am_pm != null) {
            am_pm.setText("");
        }
        if (am_pm_big != null) {
            am_pm_big.setText("");
        }

    }

    /**
     * initialize animation
     */
    public void setAnimationListener() {
        // Called from both constructors, so activity must already be assigned.
        flip_up = AnimationUtils.loadAnimation(activity, R.anim.flip_up);
        flip_down = AnimationUtils.loadAnimation(activity, R.anim.flip_down);
        flip_up.setAnimationListener(this);
        flip_down.setAnimationListener(this);
    }


    /**
     * Sets up the flip button and the long click on the speedometer image
     * that switch between the Digital Clock and The Speedometer
     * with a 3d flip animation.
     */
    public void setBigDigitalClock() {
        // Needs a layout holding btn_flip_speedometer, or findViewById gives null and the next
        // call throws.
        final ImageButton flip_speedometer = (ImageButton) activity.findViewById(R.id.btn_flip_speedometer);
        //Retrieve Shared prefrence the save the state of The Digital Clock and the Speedometer View
        if (PreferencesStorage.RetrivePreferenceAnalog(activity)) {
            flip_speedometer.setBackgroundResource(R.drawable.speepdometer_small_icon);
        } else {
            flip_speedometer.setBackgroundResource(R.drawable.clock_small_icon);
        }
        // Click the flip button on the right side, start the animation switch
        flip_speedometer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press stores the opposite of the current flag, so repeated presses
                // alternate.
                if (PreferencesStorage.RetrivePreferenceAnalog(activity)) {
                    clockAninmation(speedometerImage, flip_speedometer);
                } else {
                    speedometerAnimation(flip_speedometer);
                }

            }
        });
        //long Click on the speedometer view to start the animation.
        speedometerImage.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (PreferencesStorage.RetrivePreferenceAnalog(activity)) {
                    clockAninmation(speedometerImage, flip_speedometer);
                } else {
                    speedometerAnimation(flip_speedometer);
                }
                // Returning true consumes the press, so no click follows it.
                return true;
            }
        });
    }

    /**
     * Start the Speedometer animation
     *
     * @param flipseedometer The flip button.
     */
    private void speedometerAnimation(ImageButton flipseedometer) {
        // The flag is stored before the animation starts because onAnimationEnd reads it to pick
        // the views; true ends with the big digital clock.
        PreferencesStorage.Analog_clockSavepreference("ANALOG", true, activity);
        // Clearing first lets a press during a running flip restart it.
        speedometerImage.clearAnimation();
        speedometerImage.setAnimation(flip_down);
        speedometerImage.startAnimation(flip_down);
        flipseedometer.setBackgroundResource(R.drawable.speepdometer_small_icon);
    }

    /**
     * Start the Clock animation
     *
     * @param flipseedometer The flip button.
     */
    private void clockAninmation(ImageView speedometerImage, ImageButton flipseedometer) {
        // false ends with the big speedometer once flip_down finishes.
        PreferencesStorage.Analog_clockSavepreference("ANALOG", false, activity);
        speedometerImage.clearAnimation();
        speedometerImage.setAnimation(flip_down);
        speedometerImage.startAnimation(flip_down);
        flipseedometer.setBackgroundResource(R.drawable.clock_small_icon);
    }


    /**
     * Sets up the flip button and the click and long click listeners
     * on the main screen that switch between the Digital Clock
     * and The Speedometer with a 3d flip animation
     */

    public void setDigitalClockMainScreen() {
        final ImageButton flip_speedometer = (ImageButton) activity.findViewById(R.id.flip_speedometer);
        //Retrieve Shared prefrence the save the state of The Digital Clock and the Speedometer View
        if (PreferencesStorage.RetrivePreferenceAnalogMain(activity)) {
            flip_speedometer.setBackgroundResource(R.drawable.clock_small_icon);
        } else {
            flip_speedometer.setBackgroundResource(R.drawable.speepdometer_small_icon);
        }

        // Click the flip button on the right side, start the animation switch
        flip_speedometer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferencesStorage.RetrivePreferenceAnalogMain(activity)) {
                    speedometerMainAnimation(textViewSpeed, flip_speedometer);
                } else {
                    clockMainAnimation(digitalClock, flip_speedometer);
                }
            }
        });
        // Click the DigitalClock View to switch to the next activity
        digitalClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationToActivity();
            }
        });
        //long Click on the speedometer view to start the animation.
        textViewSpeed.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Always stores false, so after flip_up ends the clock views are shown whatever
                // the current state.
                speedometerMainAnimation(textViewSpeed, flip_speedometer);
                return true;
            }
        });

        //long Click on the digital clock view to start the animation.
        digitalClock.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Always stores true, so after flip_up ends the speedometer views are shown.
                clockMainAnimation(digitalClock, flip_speedometer);
                return true;
            }
        });
    }
    /**
     * Start the Speedometer animation
     *
     * @param flipseedometer The flip button.
     */
    private void speedometerMainAnimation(TextView textViewSpeed, ImageButton flipseedometer) {
        // Written before flip_up starts, because onAnimationEnd reads ANALOG_MAIN to pick the
        // views.
        PreferencesStorage.Analog_clockSavepreference("ANALOG_MAIN", false, activity);
        textViewSpeed.clearAnimation();
        textViewSpeed.setAnimation(flip_up);
        textViewSpeed.startAnimation(flip_up);
        flipseedometer.setBackgroundResource(R.drawable.speepdometer_small_icon);
    }

    /**
     * Start the Clock animation
     *
     * @param flipseedometer The flip button.
     */
    private void clockMainAnimation(TextView clockView, ImageButton flipseedometer) {
        PreferencesStorage.Analog_clockSavepreference("ANALOG_MAIN", true, activity);
        clockView.clearAnimation();
        clockView.setAnimation(flip_up);
        clockView.startAnimation(flip_up);
        flipseedometer.setBackgroundResource(R.drawable.clock_small_icon);
    }


    @Override
    public void onAnimationEnd(Animation animation) {

        // The animation only plays the flip; the view swap happens here after it ends, using the
        // flag saved when it started. flip_up touches only main-screen views and flip_down only
        // big views.
        if (animation == flip_up) {

            if (PreferencesStorage.RetrivePreferenceAnalogMain(activity)) {
                setSpeedometer();
            } else {
                setDigitalClock();
            }
        }

        if (animation == flip_down) {
            if (PreferencesStorage.RetrivePreferenceAnalog(activity)) {
                setDigitalClockBig();
            } else {
                setSpeedometerBig();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     *Create intent to pass from the Current Activity to the next one via the DigitalClock
     *Add Animation  for the orientation changes landscape to portrait
     */
    private void animationToActivity() {
        Intent intent = new Intent(activity, SlidingDrawerActivity.class);
        // overridePendingTransition has to follow startActivity directly to apply to this
        // transition.
        activity.startActivity(intent);
        // Orientations other than landscape and portrait keep the default transition.
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {

            activity.overridePendingTransition(R.anim.right_to_left_activity, R.anim.right_to_left_back_actiivty);

        } else if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {

            activity.overridePendingTransition(R.anim.bottom_to_top_back, R.anim.top_to_bottom_back);
        }
    }
}
