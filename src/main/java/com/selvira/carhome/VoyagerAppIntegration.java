/*
 * Connects five image buttons on the activity to another app, identified by two package names,
 * through broadcast intents. The constructor records whether either package is installed.
 * appAction, which must run after the activity's layout is set, finds the buttons, shows or hides
 * them from a preference, registers mrecReceiver, asks the other app for its status and attaches
 * click listeners. mrecReceiver stores the reported video, photo and mic states in flags and swaps
 * button images, and the listeners read those flags to choose between start and stop commands.
 * When neither package is installed, each button shows a toast instead.
 */
package com.selvira.carhome;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.Toast;

public class VoyagerAppIntegration implements Animation.AnimationListener{
	Activity mActivity;
	ImageButton videoRecording;
	ImageButton capturePhoto;
	ImageButton mic;
	ImageButton stopApp;
	ImageButton retainVideo;
	/**
	 * These flags hold the last state reported through mrecReceiver. Click handlers read them to
	 * choose start or stop, and each stays false until a status broadcast arrives.
	 */
	private boolean isVideo = false;
	private boolean isPhoto = false;
	private boolean isMic = false;
	Animation animBlink;
	/**
	 * Computed once in the constructor, so an install of the other app afterwards is only seen by
	 * a new instance.
	 */
	boolean installed;
	
	public VoyagerAppIntegration(Activity _mActivity) {
		mActivity = _mActivity;
		installed = appInstalledOrNot("com.dailyroads.v","com.dailyroads.v.pro");
	}

	void appAction() {
		Handler mHandler = new Handler();
		// The ids must exist in the activity's current layout, because findViewById returns null
		// otherwise and setVisibility below throws.
		videoRecording = (ImageButton) mActivity.findViewById(R.id.recording);
		stopApp = (ImageButton) mActivity.findViewById(R.id.stop);
		capturePhoto = (ImageButton) mActivity.findViewById(R.id.photo);
		mic = (ImageButton) mActivity.findViewById(R.id.retain);
		retainVideo = (ImageButton) mActivity.findViewById(R.id.retain_video);
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		
		// Visibility follows the voyager_buttons preference, which defaults to false; the click
		// listeners are attached in either case.
		if(pref.getBoolean("voyager_buttons", false)){
			videoRecording.setVisibility(View.VISIBLE);
			capturePhoto.setVisibility(View.VISIBLE);
			mic.setVisibility(View.VISIBLE);
			stopApp.setVisibility(View.VISIBLE);
			retainVideo.setVisibility(View.VISIBLE);
		} else{
			videoRecording.setVisibility(View.GONE);
			capturePhoto.setVisibility(View.GONE);
			mic.setVisibility(View.GONE);
			stopApp.setVisibility(View.GONE);
			retainVideo.setVisibility(View.GONE);
        }
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dailyroads.status.VIDEO_ON");
		intentFilter.addAction("com.dailyroads.status.VIDEO_OFF");
		intentFilter.addAction("com.dailyroads.status.PHOTO_ON");
		intentFilter.addAction("com.dailyroads.status.PHOTO_OFF");
		intentFilter.addAction("com.dailyroads.status.MIC_ON");
		intentFilter.addAction("com.dailyroads.status.MIC_OFF");
		intentFilter.addAction("com.dailyroads.status.BUTTONS_ON");
		intentFilter.addAction("com.dailyroads.status.BUTTONS_OFF");
		intentFilter.addAction("com.dailyroads.status.RETAIN_VIDEO");	
		// The receiver is registered before the status queries below are sent, so replies to them
		// can be caught.
		mActivity.registerReceiver(mrecReceiver, intentFilter);
		mActivity.sendBroadcast(new Intent("com.dailyroads.status.VIDEO"));
		mActivity.sendBroadcast(new Intent("com.dailyroads.status.MIC"));
		mActivity.sendBroadcast(new Intent("com.dailyroads.status.PHOTO"));
		mActivity.sendBroadcast(new Intent("com.dailyroads.status.BUTTONS"));
		mActivity.sendBroadcast(new Intent("com.dailyroads.status.RETAIN_VIDEO"));
		
		// The Handler binds to the calling thread's Looper, so appAction must run on a thread that
		// has one, such as the main thread. After 5000 ms the BUTTONS query is sent once more.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mActivity.sendBroadcast(new Intent("com.dailyroads.status.BUTTONS"));
			}
		}, 5000);

		animBlink = AnimationUtils.loadAnimation(mActivity, R.anim.blink);
		animBlink.setAnimationListener(this);
		mic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each handler first requests fresh status, then decides from the flag as it
				// stands now, before any reply to that request has arrived. For example, with
				// isMic false it sends MIC_ON.
				if(installed){
					mActivity.sendBroadcast(new Intent("com.dailyroads.status.MIC"));
					if(!isMic)
						mActivity.sendBroadcast(new Intent(
								"com.dailyroads.background.MIC_ON"));
					else
						mActivity.sendBroadcast(new Intent(
								"com.dailyroads.background.MIC_OFF"));
				} else{
					Toast.makeText(mActivity,
							mActivity.getResources().getString(R.string.app_installed_dialog),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		videoRecording.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(installed){
					mActivity.sendBroadcast(new Intent("com.dailyroads.status.VIDEO"));
					if (!isVideo)
						mActivity.sendBroadcast(new Intent(
								"com.dailyroads.background.START_VIDEO"));
					else
						mActivity.sendBroadcast(new Intent(
								"com.dailyroads.background.STOP_VIDEO"));
				} else{
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.app_installed_dialog),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		capturePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(installed){
					mActivity.sendBroadcast(new Intent("com.dailyroads.status.PHOTO"));
					if (!isPhoto)
						mActivity.sendBroadcast(new Intent(
								"com.dailyroads.background.START_PHOTO"));
					else
						mActivity.sendBroadcast(new Intent(
								"com.dailyroads.background.STOP_PHOTO"));
				} else{
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.app_installed_dialog),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		stopApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(installed){
					// Unlike the other buttons, this one starts an activity with the action
					// instead of broadcasting.
					Intent i = new Intent("com.dailyroads.intent.action.STOP_APP");
					mActivity.startActivity(i);
				} else{
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.app_installed_dialog),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		retainVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(installed){
					mActivity.sendBroadcast(new Intent("com.dailyroads.background.RETAIN_VIDEO"));
				} else{
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.app_installed_dialog),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	public BroadcastReceiver mrecReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// VIDEO_ON shows the record image and starts the blink animation; VIDEO_OFF clears the
			// animation and restores record_n.
			if (intent.getAction()
					.equalsIgnoreCase("com.dailyroads.status.VIDEO_ON")) {
				isVideo = true;
				videoRecording.setImageResource(R.drawable.record);
				videoRecording.startAnimation(animBlink);
			} else if (intent.getAction().equalsIgnoreCase(
					"com.dailyroads.status.VIDEO_OFF")) {
				isVideo = false;
				videoRecording.clearAnimation();
				videoRecording.setImageResource(R.drawable.record_n);
			}

			// Photo state only sets the flag; no button image changes for it.
			if (intent.getAction().equalsIgnoreCase("com.dailyroads.status.PHOTO_ON")) {
				isPhoto = true;
			} else if (intent.getAction().equalsIgnoreCase("com.dailyroads.status.PHOTO_OFF")) {
				isPhoto = false;
			}
			
			// Because comparison ignores case, the Mic_OFF text below matches the MIC_OFF action
			// in the filter.
			if (intent.getAction().equalsIgnoreCase("com.dailyroads.status.MIC_ON")) {
				isMic = true;
				mic.setImageResource(R.drawable.mick_n);
			} else if (intent.getAction().equalsIgnoreCase("com.dailyroads.status.Mic_OFF")) {
				isMic = false;
				mic.setImageResource(R.drawable.mick_h);
			}
			// A BUTTONS_ON report is answered with a BUTTONS_OFF request. BUTTONS_OFF and
			// RETAIN_VIDEO reach this receiver through the filter but change nothing.
			if (intent.getAction().equalsIgnoreCase("com.dailyroads.status.BUTTONS_ON")) {
				mActivity.sendBroadcast(new Intent("com.dailyroads.background.BUTTONS_OFF"));
			}
		}
	};

	/**
	 * The animation callbacks take no action; the blink stops only when VIDEO_OFF clears it.
	 */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animBlink) {
			
		}
	}
	
	/**
	 * Returns true if either package is installed. getPackageInfo throws NameNotFoundException for
	 * an absent package, so the free package is tried first and the pro package only when that
	 * lookup fails. With only the pro package present, the first lookup throws, the second
	 * succeeds, and the result is true.
	 */
	private boolean appInstalledOrNot(String packageName,String proPackageName) {
		PackageManager pm = mActivity.getPackageManager();
		boolean app_installed = false;
		try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        	app_installed = true;
        	}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		if(!app_installed) {
			boolean app_installed_pro = false;
			try{
				pm.getPackageInfo(proPackageName, PackageManager.GET_ACTIVITIES);
				app_installed_pro = true;
				}
			catch (PackageManager.NameNotFoundException e1) {
				app_installed_pro = false;
				}
			if(!app_installed_pro){
				app_installed = false;
				} else{
					app_installed = true;
				}
			}
	    return app_installed ;
		}
}
