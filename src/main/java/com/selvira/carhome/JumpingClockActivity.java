/*
 * Shows a clock and date that hop around the screen, and closes on its button, on any key, or as
 * soon as it is paused. onCreate measures the screen and builds a 30-second countdown. onResume
 * applies the keep-screen-on and 12/24-hour preferences, then starts the countdown and a
 * background loop that refreshes the time each minute. Each countdown end moves the view to its
 * next spot and restarts the countdown. onPause stops both and finishes the activity.
 */
package com.selvira.carhome;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selvira.carhome.utils.Utils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class JumpingClockActivity extends Activity {

	TextView clockDialogTextview, dateTextView;
	SharedPreferences prefs; int counter = 1;
	RelativeLayout animateView;
	MyCounter timer;
	int width, height;
	/**
	 * Static; set true in onCreate and never cleared in this class.
	 */
	public static boolean jumpedClock = false;
	private ClockUpdateRunnable mClockRunnable;
	private Calendar mCalendar = Calendar.getInstance();
	private DateFormat mTimeFormatter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custombrightnessdialog);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		if (Utils.IS_HONEYCOMB_OR_GREATER) {
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();

		}
		width = size.x;
		height = size.y;
		jumpedClock = true;

		Button brightnessButton = (Button) findViewById(R.id.buttonBrightnessDialog);
		clockDialogTextview = (TextView) findViewById(R.id.clockDialogTextview);
		dateTextView = (TextView) findViewById(R.id.dateDialogTextview);
		animateView = (RelativeLayout) findViewById(R.id.animatevIEW);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"SFGrandezzaLight.ttf");
		clockDialogTextview.setTypeface(font);
		dateTextView.setTypeface(font);
		displayCurrentDate();

		brightnessButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Thirty seconds at each position; the one-second ticks do nothing.
		timer = new MyCounter(30000, 1000);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// The analytics session runs only when this preference is on, and it is on by default when
		// the preference was never set.
		if (prefs.getBoolean("flurry_analytics_enable", true))
			FlurryAgent.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();

		if (prefs.getBoolean("flurry_analytics_enable", true))
			FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Finish activity on any key press
		finish();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mClockRunnable != null) {
			mClockRunnable.stop();
			mClockRunnable = null;
		}
		// Cancelling ends the move cycle; otherwise onFinish would keep restarting the timer.
		timer.cancel();
		finish();
	}

	public void displayCurrentDate() {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getResources().getString(R.string.date_format), Locale.getDefault());
		String currentDateTimeString = simpleDateFormat.format(date);
		dateTextView.setText(currentDateTimeString);
	}
	public void displayCurrentTime() {
		// mTimeFormatter is only set in onResume, so this must not run earlier; the update loop is
		// started after it is set.
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		String time = mTimeFormatter.format(mCalendar.getTime());
		if (clockDialogTextview != null)
			clockDialogTextview.setText(time);
	}
	@Override
	protected void onResume() {
		super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("screen-timeout", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     
        displayCurrentDate();
        // True selects 24-hour "HH:mm", false selects 12-hour with AM/PM.
        if (prefs.getBoolean("clock_format", false)) {
            mTimeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else {
            mTimeFormatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        }
        // Both are started here and stopped in onPause, so one countdown and one loop run per
        // resume.
        timer.start();
        mClockRunnable = new ClockUpdateRunnable(this);
        new Thread(mClockRunnable).start();
	}

	/**
	 * Loops on its own thread but posts each update through a Handler made in the constructor, on
	 * the UI thread that builds it in onResume, so the text view is touched only there. The weak
	 * reference lets the activity be collected while the thread sleeps.
	 */
	private static class ClockUpdateRunnable implements Runnable {
	    private final AtomicBoolean mRunning = new AtomicBoolean(true);
	    private Handler mHandlerUI = new Handler();
	    private WeakReference<JumpingClockActivity> mActivity;
	 
	    public ClockUpdateRunnable(JumpingClockActivity activity) {
            mActivity = new WeakReference<>(activity);
	    }
	    @Override
	    public void run() {
	    	try {
	            // The first update is posted at once. stop() takes effect only after the current
	            // sleep ends, so the thread can outlive the activity by up to a minute.
	            while (mRunning.get()) {
                    mHandlerUI.post(new Runnable() {
                        @Override
                        public void run() {
                            JumpingClockActivity activity = mActivity.get();
                            if (activity != null)
                                activity.displayCurrentTime();
                        }
                    });
                    Thread.sleep(60 * 1000); // Update the clock every minute
                }
            } catch (Throwable e) {
                // thread stopped
	    	}
	    }
	 
	    public void stop(){
            mRunning.set(false);
	    }
	}

	public class MyCounter extends CountDownTimer {

		public MyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Starting from counter 1, successive finishes move the view to bottom right (2), to the
		 * left edge at half height plus 100 (3), then to top left (4). At 4 the counter wraps to 0
		 * and at once to 1, placing the view at the right edge a third of the way down. The
		 * bottom-centre spot set on the wrap is replaced within the same call.
		 */
		@Override
		public void onFinish() {
			// Move the clock to the next of four screen positions
			if (counter == 4 || counter == 0) {
				counter = 0;
				animateView.setX(width / 2);
				animateView.setY(height);
			}
			counter++;
			if (counter == 1) {
				// These positions subtract the view's current size, so the right and bottom spots
				// keep it fully on screen.
				animateView.setX(width - animateView.getWidth());
				animateView.setY(height / 3);
			} else if (counter == 2) {
				animateView.setX(width - animateView.getWidth());
				animateView.setY(height - animateView.getHeight());
			} else if (counter == 3) {
				animateView.setX(10);
				animateView.setY(height / 2 + 100);
			}

			if (counter == 4) {
				animateView.setX(10);
				animateView.setY(10);
			}
			// Restarting here makes the 30-second countdown repeat until onPause cancels it.
			timer.start();

		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
