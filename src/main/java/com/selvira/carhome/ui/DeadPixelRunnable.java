/*
 * Shifts a layout sideways to vary which pixels stay lit: run loops on its own thread, and every
 * 15 minutes posts a task that toggles the layout's left and right padding between 3 and 0. The
 * handler binds to the constructing thread's Looper, so that thread applies the padding changes.
 */
package com.selvira.carhome.ui;

import android.os.Handler;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class shifts the padding of the main layout every 15 minutes
 * until it is stopped.
 */
public class DeadPixelRunnable implements Runnable {


	private boolean isUpdateUi = true;
	private final AtomicBoolean mRunning = new AtomicBoolean(true);
	private Handler mHandlerUI = new Handler();
    /**
     * Weak, so this loop never keeps the layout alive; posts do nothing once it is gone.
     */
    private WeakReference<RelativeLayout> mMainLayout;
	
	public DeadPixelRunnable(RelativeLayout mainLayout) {
		mMainLayout = new WeakReference<RelativeLayout>(mainLayout);	
	}
	
	@Override
	public void run() {
		try {
			while(mRunning.get()) {
				
				// Every 15 minutes
				Thread.sleep(900000);
				mHandlerUI.post(new Runnable() {
					
					@Override
					public void run() {
						RelativeLayout mainLayout = mMainLayout.get();
						if (mainLayout != null) {
							if (isUpdateUi) {
								mainLayout.setPadding(3, 0, 3, 0);
								isUpdateUi = false;
							} else {
								mainLayout.setPadding(0, 0, 0, 0);
								isUpdateUi = true;
							}							
						}
					}
				});
			}
		} catch (Exception e) {
			// Interrupted: stop shifting the layout.
		}
	}

	public void stop() {		
		// Checked only after each sleep, so one more toggle may still be posted.
		mRunning.set(false);
	}
}
