package com.selvira.carhome.ui;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.widget.TextView;

import com.selvira.carhome.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

/**
 * Runs on its own thread while the main screen or the dashboard is shown: shows the time every
 * minute on the UI thread and, when internet data is allowed, puts the place name of the last
 * fix given to setLocation into the location view. Holds the activity weakly, like
 * JumpingClockActivity's runnable.
 */
public class ActivityUpdateRunnable implements Runnable {

	private static final long CLOCK_INTERVAL = 60 * 1000;

	private final Object mLock = new Object();
	private volatile boolean mRunning = true;
	private final boolean mNoInternet;
	private final ClockInterface mClock;
	private final TextView mLocationView;
	private final WeakReference<Activity> mActivity;
	// The last fix not yet looked up; guarded by mLock.
	private double[] mLocation;

	public ActivityUpdateRunnable(boolean noInternet, ClockInterface clock, TextView location, Activity activity) {
		mNoInternet = noInternet;
		mClock = clock;
		mLocationView = location;
		mActivity = new WeakReference<>(activity);
	}

	@Override
	public void run() {
		long nextClock = 0;
		try {
			while (mRunning) {
				if (SystemClock.elapsedRealtime() >= nextClock) {
					nextClock = SystemClock.elapsedRealtime() + CLOCK_INTERVAL;
					postToUi(new Runnable() {
						@Override
						public void run() {
							mClock.showTime();
						}
					});
				}
				double[] fix;
				synchronized (mLock) {
					fix = mLocation;
					mLocation = null;
				}
				if (fix != null) {
					showPlaceName(fix[0], fix[1]);
				}
				synchronized (mLock) {
					long wait = nextClock - SystemClock.elapsedRealtime();
					if (mRunning && mLocation == null && wait > 0) {
						mLock.wait(wait);
					}
				}
			}
		} catch (InterruptedException e) {
			// thread stopped
		}
	}

	/**
	 * Called for every GPS fix; the place name is looked up on this runnable's thread.
	 */
	public void setLocation(double latitude, double longitude) {
		if (mNoInternet) {
			return;
		}
		synchronized (mLock) {
			mLocation = new double[] { latitude, longitude };
			mLock.notify();
		}
	}

	public void stop() {
		mRunning = false;
		synchronized (mLock) {
			mLock.notify();
		}
	}

	private void showPlaceName(double latitude, double longitude) {
		Activity activity = mActivity.get();
		if (activity == null || !Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> addresses = new Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return;
			}
			Address address = addresses.get(0);
			final String place = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getLocality();
			if (place != null) {
				postToUi(new Runnable() {
					@Override
					public void run() {
						mLocationView.setText(place);
					}
				});
			}
		} catch (Exception e) {
			Utils.logex(e);
		}
	}

	private void postToUi(final Runnable update) {
		Activity activity = mActivity.get();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Nothing is drawn after stop(), so a paused screen keeps what it shows.
					if (mRunning) {
						update.run();
					}
				}
			});
		}
	}
}
