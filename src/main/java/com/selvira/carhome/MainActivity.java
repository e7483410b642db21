/*
 * Runs the in-car home screen: a five-page swipe pager with a speed and clock panel, music
 * buttons, brightness and wake-lock handling, and NFC tags that close the app. onCreate builds the
 * views and the pager, then either asks for fine location or, when it is already granted, shows
 * the notification-access prompt. onResume rebuilds brightness control, the remote-control helper,
 * NFC dispatch, the wake lock and the dead-pixel thread, and onPause stops the dead-pixel thread,
 * NFC dispatch, the remote-control service and the wake lock. Start-up prompts are chained: the
 * notification-access result leads to locationDialog, the location-settings result leads to
 * startSystemCarMode, and that may ask for write-settings access. The flags that record which
 * prompts were shown survive recreation through the saved instance state.
 */
package com.selvira.carhome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.selvira.carhome.incar.Handler;
import com.selvira.carhome.incar.ScreenSaver;
import com.selvira.carhome.incar.SongTrackReceiver;
import com.selvira.carhome.prefs.ActivityPrefRender;
import com.selvira.carhome.prefs.preferences.Main;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.remotecontrol.RemoteControlCompat;
import com.selvira.carhome.ui.AnalogClock;
import com.selvira.carhome.ui.AnalogClockDesign;
import com.selvira.carhome.ui.DeadPixelRunnable;
import com.selvira.carhome.ui.DigitalClock;
import com.selvira.carhome.ui.MenuDialogFragment;
import com.selvira.carhome.ui.ScreenFragment;
import com.selvira.carhome.utils.IntentUtils;
import com.selvira.carhome.utils.MusicUtils;
import com.selvira.carhome.utils.Utils;

public class MainActivity extends BaseMainActivity implements ViewPager.OnPageChangeListener , OnClickListener, OnTouchListener , LocationListener
{
	/**
	 * Bundle key under which the selected pager page survives recreation; onCreate reads it and
	 * onSaveInstanceState writes it.
	 */
	private static final String	CURRENT_SCREEN						= "current_screen";
	/**
	 * Page shown when there is no saved state; with PAGE_COUNT of 5 the pages run 0 to 4, so 2 is
	 * the middle one.
	 */
	private static final int	DEFAULT_SCREEN						= 2;

	/**
	 * Static, so one lock is shared by every instance and by the static acquire and release
	 * helpers; null means no lock is held.
	 */
	public static PowerManager.WakeLock mWakeLock = null;

	/**
	 * Fixed page count handed to ScreenPagerAdapter.
	 */
	private static final int PAGE_COUNT = 5;
	protected static final int REQUEST_ENABLE = 0;
	ImageView music_icon_small;
	/**
	 * Request code for which a RESULT_OK makes onActivityResult return early.
	 */
	public static int SMS_REQUEST = 100;

	/**
	 * Intent extra that, when true, makes onCreate finish the activity at once.
	 */
	public final static String EXTRA_RESET_TASK = "reset_task";

	public static int brightnessRestore = 0;

	/**
	 * Last raw x of a landscape drag; onTouch uses it to size the speedometer panel.
	 */
	int touchRawX;
	TextView am_pm;
	SeekBar backLightControl;
	TextView textViewCompass = null;
	BrightnessControl birghtness;
	public static int automodeBrightness;
	NfcAdapter nfcAdapter;
	PendingIntent pendingIntent;
	IntentFilter intentFiltersArray[];
	String techList[][];
	/**
	 * Set once the location or notification prompt has been shown, so each appears at most once;
	 * both are kept across recreation.
	 */
	boolean isgpsDialog,isNotificationDialog;
	RelativeLayout speedometerRelativeLayout ;
	TextView digitalClock;
	private Context mContext;
	/**
	 * True once the original system brightness has been saved, so later resumes do not overwrite
	 * it.
	 */
	boolean isBrightnessRestore = false;
	/**
	 * True once media_volume_call has been stored as true for this task.
	 */
	boolean isMediaVolume = false;
	private ActivityPrefRender mPrefRender;
	private Main mPrefs;
	/**
	 * Created in onCreate or onResume and set to null in onPause on KitKat and later, so code
	 * using it checks for null.
	 */
	private RemoteControlCompat mRemoteControl;
	/**
	 * Index of the visible pager page, kept current by onPageSelected.
	 */
	private int mCurrentPage;
	/**
	 * Loading view shown by inflateActivity and hidden by onPreviewCreated.
	 */
	private View mLoaderView;
	/**
	 * Created fresh on each resume and stopped in onPause.
	 */
	private DeadPixelRunnable mDeadPixelRunnable;
	private FavoritesContacts mFavsContactsPicker;


	/**
	 * Vibrates for 200 ms on every finger lift anywhere in the window when Tactile-mode-enabled is
	 * true, which is the default. The event is always passed on to super, so normal touch handling
	 * still runs.
	 */
	@Override
	public boolean dispatchTouchEvent(@NonNull MotionEvent ev){


		if(ev.getAction() == MotionEvent.ACTION_UP
						&&  prefs.getBoolean("Tactile-mode-enabled", true)){
			vibrateScreen();
		}

		return  super.dispatchTouchEvent(ev);
	}

	/**
	 * Fixed 200 ms pulse; callers decide whether tactile mode is on.
	 */
	public void vibrateScreen(){
		final Vibrator vi=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vi.vibrate(200);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Marks this launch as the autorun app; when there is saved state, the stored value
		// replaces it below.
		Handler.isAutorunaApp = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Utils.setStatusBarColor(this);
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		fullScreencAll();

		backLightControl = (SeekBar) findViewById(R.id.backlightcontrol);
		setTitle(R.string.app_name_pro);
		speedometerRelativeLayout = (RelativeLayout)findViewById(R.id.speedometerlayout);
		// Fonts loaded from assets: the regular face for the speed digits, the light face for the
		// compass and unit labels.
		Typeface mFont = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
		Typeface kph_mFont = Typeface.createFromAsset(getAssets(), "Helvetica-Light.ttf");
		mLocationTextView = (TextView) findViewById(R.id.textViewLocation);
		textViewCompass = (TextView) findViewById(R.id.textViewCompass);
		textViewCompass.setTypeface(kph_mFont);
		textViewUnit = (TextView) findViewById(R.id.textViewSpeedUnit);
		textViewUnit.setTypeface(kph_mFont);
		mSongNameView = (TextView) findViewById(R.id.trackinfo_small);
		mSpeedText = (TextView) findViewById(R.id.textViewSpeed);
		mSpeedText.setTypeface(mFont);

		digitalClock = (TextView)findViewById(R.id.clock_digital);
		am_pm = (TextView)findViewById(R.id.am_pm);
		mAnalogClock = (AnalogClock)findViewById(R.id.analogClockmain);
		music_icon_small = (ImageView) findViewById(R.id.music_icon);
		compassImageView = (ImageView)findViewById(R.id.imageView_compass_small);
		// Wires the play/pause, next and previous media buttons.
		playMusicButton();
		ImageButton jumping_clock_small = (ImageButton)findViewById(R.id.buttonJumpingClock);

		jumping_clock_small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if(prefs.getBoolean("flurry_analytics_enable", true)) {

					FlurryAgent.logEvent(getResources().getString(R.string.screen_saver_btn));
				}

				Intent intent = new Intent(MainActivity.this,JumpingClockActivity.class);
				startActivity(intent);
				BrightnessControl.startJumpActivity = false;

			}
		});


		// DigitalClock receives the speed, unit, clock, AM/PM and brightness views; changeClock
		// uses it on each resume.
		mDigitalClock = new DigitalClock(this, mSpeedText,textViewUnit,digitalClock,am_pm,backLightControl);

		// Tapping the speed opens SlidingDrawerActivity, whose result can end the app through
		// onActivityResult.
		mSpeedText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animationToActivity();

			}
		});
		ImageButton btnSetting = (ImageButton) findViewById(R.id.buttonSetting);
		btnSetting.setOnClickListener(this);
		ImageButton btnClose = (ImageButton) findViewById(R.id.buttonClose);
		btnClose.setOnClickListener(this);

		// A relaunch carrying EXTRA_RESET_TASK ends here, before mContext, the pager or the NFC
		// fields are set. Android then skips onStart and onResume and goes straight to onDestroy.
		if (getIntent() != null) {
			Intent intent = getIntent();
			if(intent.getBooleanExtra(EXTRA_RESET_TASK, false)) {
				Utils.logd("Reset task");
				finish();
				return;
			}
		}
		this.mContext = this;

		// Restoring these flags keeps rotation from showing the GPS and notification prompts
		// again, from saving brightness again, and from resetting the page.
		if (savedInstanceState != null) {

			mCurrentPage = savedInstanceState.getInt(CURRENT_SCREEN, DEFAULT_SCREEN);
			Handler.isAutorunaApp = savedInstanceState.getBoolean("app-autorun");
			isgpsDialog = savedInstanceState.getBoolean("gps_dialog");
			isNotificationDialog = savedInstanceState.getBoolean("notification_dialog");
			isBrightnessRestore = savedInstanceState.getBoolean("brightness_restore");
			isMediaVolume = savedInstanceState.getBoolean("media_volume_check");
		} else {
			mCurrentPage = DEFAULT_SCREEN;
		}

		// The loader stays visible until onPreviewCreated reports the current page.
		ViewPager mScreenGallery = inflateActivity();
		ScreenPagerAdapter mAdapter = new ScreenPagerAdapter(PAGE_COUNT, getFragmentManager());
		mScreenGallery.setAdapter(mAdapter);
		// For example, after a rotation on page 4 the pager reopens on 4; a fresh start opens on
		// 2.
		mScreenGallery.setCurrentItem(mCurrentPage);
		Utils.logd("onCreate");

		mFavsContactsPicker = new FavoritesContacts(this);

		// The PendingIntent reopens this same activity with SINGLE_TOP, so a discovered tag
		// reaches onNewIntent rather than creating a new instance.
		pendingIntent = PendingIntent.getActivity(
				this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		intentFiltersArray = new IntentFilter[] {tag,};
		// One tech list that holds every listed tag technology; a tag that matches any of them is
		// dispatched.
		techList = new String[][] { new String[] {
				NfcA.class.getName(),
				NfcB.class.getName(),
				NfcF.class.getName(),
				NfcV.class.getName(),
				IsoDep.class.getName(),
				MifareClassic.class.getName(),
				MifareUltralight.class.getName(),
				Ndef.class.getName()
		} };

		// Runs once per task, because isMediaVolume is kept in saved state; onDestroy writes false
		// when the activity is recreated rather than finished.
		if (!isMediaVolume) {
			PreferencesStorage.saveBoolean("media_volume_call", true, this);
			isMediaVolume = true;
		}

		// Check GPS Permission in Android 6.0/+
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {
			// PERMISSIONS_REQUEST_LOCATION is matched in onRequestPermissionsResult. The remote control and
			// notification dialog set up in the else branch are started there instead when
			// permission is not yet granted.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					PERMISSIONS_REQUEST_LOCATION);
		} else {

			// Permission has already granted
			// Notification access
			if (mRemoteControl == null) {
				// Created here only if absent; on KitKat and later, onResume replaces it anyway.
				mRemoteControl = new RemoteControlCompat(this, this);
			}
			// When permission still has to be requested, the same prompt is reached from
			// onRequestPermissionsResult instead.
			if (Utils.IS_KITKAT_OR_GREATER) {
				notificationDialog();
			}

		}
	}




	/**
	 * The Flurry session starts here and ends in onStop, both under the flurry_analytics_enable
	 * preference, which defaults to true.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(prefs.getBoolean("flurry_analytics_enable", true)) {
			FlurryAgent.onStartSession(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(prefs.getBoolean("flurry_analytics_enable", true)) {
			FlurryAgent.onEndSession(this);
		}
	}

	/**
	 * Only forwards to super.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Any user interaction restarts the screen-saver countdown, unless the saved screen-saver
	 * setting equals the first entry of the screen_saver array (case-insensitive).
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		String[] screen_saver = getResources().getStringArray(R.array.screen_saver);
		if(! (PreferencesStorage.savedScreenSeverString(mContext)).equalsIgnoreCase(screen_saver[0])){
			ScreenSaver.getInstance(this).resetDisconnectTimer();
		}
	}

	/**
	 * Tags arrive here through the foreground-dispatch PendingIntent; any discovered tag, whatever
	 * its content, closes the app through exit.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			exit(this);
		}
	}

	/**
	 * Shuts down in order. It restores the saved brightness when writing settings is allowed
	 * (always below Marshmallow, otherwise only with canWrite). It then drops the wake lock, stops
	 * the in-car service if docked, leaves car mode, stops the autorun app if it matches, and
	 * finishes.
	 */
	public void exit(Context context) {
		if (Utils.IS_BELOW_MARSHMALLOW) {
			BrightnessControl.RestoreBrightness(context);
		} else {
			if (Settings.System.canWrite(this)) {
				BrightnessControl.RestoreBrightness(context);
			}
		}
		releaseWakeLock();
		if(CarMode.isDocked())
			IntentUtils.stopInCarModeService(context);
		final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);

		// A flags value of 0 passes no extra options to disableCarMode.
		uiModeManager.disableCarMode(0);
		exitVoyagerCommand(context);
		finish();
	}

	// shows the menu dialog
	void showDialog()
	{
		// Any existing "dialog" fragment is removed in the same transaction, so at most one menu
		// dialog exists. The transaction is added to the back stack, and the current page goes to
		// the dialog as extra_screen_id.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
		{
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		// Create and show the dialog.
		MenuDialogFragment newFragment = MenuDialogFragment.newInstance();
		Bundle args = new Bundle();
		args.putInt("extra_screen_id", mCurrentPage);
		newFragment.setArguments(args);
		newFragment.show(ft, "dialog");
	}
	/**
	 * Only the menu key is consumed, and it opens the same menu dialog; every other key returns
	 * false without reaching super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
	{
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			result = true;
			showDialog();
		}
		return result;
	}



	/**
	 * The inflated settings item opens the menu dialog in onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Unhandled items return false without calling super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.settings) {
			showDialog();
			return true;
		}

		return false;
	}

	/**
	 * Runs before onResume, so birghtness is still the instance created on the previous resume. If
	 * the jumping-clock screen set jumpedClock, its brightness is resumed when writing settings is
	 * allowed, and the flag is cleared so this happens once.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// ImmersiveMode in case of kitkat

		fullScreencAll();

		if(JumpingClockActivity.jumpedClock){
			if (Utils.IS_BELOW_MARSHMALLOW) {
				birghtness.resumeBrightness();
			} else {
				if (Settings.System.canWrite(this)) {
					birghtness.resumeBrightness();
				}
			}
			JumpingClockActivity.jumpedClock = false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// ImmersiveMode in case of kitkat
		fullScreencAll();

		// A new BrightnessControl is built on every resume; on Marshmallow and later its mode
		// check runs only when this app may write system settings.
		if (Utils.IS_BELOW_MARSHMALLOW) {
			birghtness = new BrightnessControl(this,backLightControl);
			birghtness.BrightnessModeCheck();
		} else {
			birghtness = new BrightnessControl(this,backLightControl);
			if (Settings.System.canWrite(this)) {
				birghtness.BrightnessModeCheck();
			}
		}

		// we restore the brightness and birghtness mode when you exit app
		if (!isBrightnessRestore) {
			// Saving only on the first resume keeps the brightness from before this app changed
			// it, for RestoreBrightness in exit to put back.
			isBrightnessRestore = true;
			if (Utils.IS_BELOW_MARSHMALLOW) {
				BrightnessControl.SaveBrightness(this);
			} else {
				if (Settings.System.canWrite(this)) {
					BrightnessControl.SaveBrightness(this);
				}
			}
		}
		// Chooses the digital or the analog main clock according to clock_swapping.
		changeClock();

		// Notification access listener
		if (Utils.IS_KITKAT_OR_GREATER) {
			// The helper is rebuilt on each resume because onPause disables and drops it; the
			// listener service is enabled only if access was already granted.
			mRemoteControl = new RemoteControlCompat(this, this);
			// Auto Enable service if permission is granted.
			boolean notifListenerEnabled = mRemoteControl.isNotificationListenerEnabled();
			if (notifListenerEnabled) {
				mRemoteControl.serviceEnable();
			}

			// The notification prompt is shown here only from KitKat up to, but not including,
			// Marshmallow. On Marshmallow and later it comes from onCreate or the permission
			// result, and the location prompt comes from here.
			if (Utils.IS_BELOW_MARSHMALLOW) {
				notificationDialog();
			}
			//location dialog
			if(Utils.IS_MARSHMALLOW_OR_GREATER) {
				locationDialog();
			}
		} else {

			// Below KitKat there is no notification or location prompt, so system car mode starts
			// directly.
			startSystemCarMode();
		}

		// NFC
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// Foreground dispatch is enabled here and disabled in onPause, so it covers only the
		// resumed period.
		if (nfcAdapter != null)
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techList);



		//Start car mode
		if (CarMode.isDocked()) {
			IntentUtils.startInCarModeService(mContext);
		}

		// brightnessSetMethod picks automatic or manual handling from the current system
		// brightness mode.
		if (Utils.IS_BELOW_MARSHMALLOW) {
			brightnessSetMethod();
		} else {
			if (Settings.System.canWrite(this)) {
				if (birghtness == null) {
					birghtness = new BrightnessControl(this,backLightControl);
				}
				brightnessSetMethod();
			}
		}

		// Takes or drops the wake lock according to screen-timeout.
		screenTimeout();

		if (Utils.IS_BELOW_KITKAT) {
			// register the receiver to get song name information
			SongTrackReceiver.getInstance().initSongTrackReceiver(this, mSongNameView);
		}



		if (Utils.IS_BELOW_MARSHMALLOW) {
			brightnessMode();
		} else {
			if (Settings.System.canWrite(this)) {
				brightnessMode();
			}
		}

		// Reapplies the text and icon colours on every resume.
		SpeedTextColor speedColor = new SpeedTextColor(this,mSpeedText,compassImageView,music_icon_small,backLightControl,digitalClock,null);
		speedColor.changeColor();


		String[] screen_saver = getResources().getStringArray(R.array.screen_saver);
		// The same screen-saver test as in onUserInteraction.
		if(!(PreferencesStorage.savedScreenSeverString(mContext)).equalsIgnoreCase(screen_saver[0])) {
			ScreenSaver.getInstance(this).resetDisconnectTimer();

		}

		/*
		 * Load Preferences and apply to UI
		 */
		mPrefs = PreferencesStorage.loadMain(mContext);
		// mPrefs has just been reloaded from storage; the renderer applies it to this activity on
		// every resume, so changes made in settings appear.
		mPrefRender = new ActivityPrefRender(this);
		mPrefRender.render(mPrefs);



		// A new dead-pixel thread starts on each resume; onPause stops it and clears the field, so
		// only one runs at a time.
		mDeadPixelRunnable = new DeadPixelRunnable((RelativeLayout) findViewById(R.id.mainLayout));
		new Thread(mDeadPixelRunnable).start();

	}

	/**
	 * With clock_swapping on (the default), the analog clock is hidden and the digital clock
	 * drives the main screen, and the speed text is shown when the analog-main preference is off.
	 * With clock_swapping off, the digital clock and AM/PM are hidden, and AnalogClockDesign lays
	 * out the analog clock; setAnalogClockMain runs only when that preference is off.
	 */
	private void changeClock(){
		if(prefs.getBoolean("clock_swapping", true)){
			mAnalogClock.setVisibility(View.GONE);
			boolean isClockMain = PreferencesStorage.RetrivePreferenceAnalogMain(this);
			if(!isClockMain){
				mSpeedText.setVisibility(View.VISIBLE);
				mDigitalClock.setDigitalClock();
			}
			mDigitalClock.setDigitalClockMainScreen();
		}else{
			digitalClock.setVisibility(View.GONE);
			am_pm.setVisibility(View.GONE);
			AnalogClockDesign clockDesignMain  = new AnalogClockDesign(this,mSpeedText,textViewCompass,textViewUnit,backLightControl,mAnalogClock);
			clockDesignMain.setAnalogClockMainScreen();
			boolean isClockMain = PreferencesStorage.RetrivePreferenceAnalogMain(this);
			if(!isClockMain)
				clockDesignMain.setAnalogClockMain();
		}
	}

	/**
	 * Reads the system brightness mode and treats an unset value as automatic. The catch is
	 * present because the BrightnessControl calls declare SettingNotFoundException.
	 */
	private void brightnessSetMethod() {
		int automodeBrightness = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		try {
			if (automodeBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				birghtness.setBrightnessInAutoMode();
			} else {
				birghtness.setBrightnessInNormalMode();
			}
		}catch (Settings.SettingNotFoundException e){

		}
	}


	/**
	 * Applies the stored brightness setting through birghtness unless the setting is "disabled";
	 * onResume creates birghtness before calling this.
	 */
	public void brightnessMode() {
		Main prefs = PreferencesStorage.loadBrighnessSetting(this);
		String brightSetting = prefs.getBrightness();
		if (!brightSetting.equals("disabled")) {
			birghtness.adjustBrightness(brightSetting,this);
		}
	}

	/**
	 * Registers this activity as the page-change listener and shows the loader; the caller sets
	 * the adapter and the current item afterwards.
	 */
	private ViewPager inflateActivity()
	{
		ViewPager mScreenGallery = (ViewPager) findViewById(R.id.workspace);
		mScreenGallery.setPageMargin(0);
		mScreenGallery.setHorizontalFadingEdgeEnabled(true);
		mScreenGallery.setOnPageChangeListener(this);
		mLoaderView = findViewById(R.id.loading);
		mLoaderView.setVisibility(View.VISIBLE);
		return mScreenGallery;
	}

	/**
	 * Only a report for the page being shown hides the loader; for example, with mCurrentPage 2,
	 * reports for pages 1 and 3 leave it visible.
	 */
	public void onPreviewCreated(int position)
	{
		if (mCurrentPage == position)
		{
			mLoaderView.setVisibility(View.GONE);
		}

	}

	/**
	 * The scroll callbacks are empty; only onPageSelected acts.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

	@Override
	public void onPageScrollStateChanged(int state){}

	/**
	 * Stores the page under screenID in the preferences with apply, so the write is asynchronous.
	 * On page 3 the favourite-contacts picker dialog opens if the picker says it should, and
	 * setDialogShown records that.
	 */
	@Override
	public void onPageSelected(int position)
	{
		mCurrentPage = position;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("screenID", position);
		editor.apply();

		if (mCurrentPage == 3 && mFavsContactsPicker != null && mFavsContactsPicker.isShowDialog())
		{
			mFavsContactsPicker.createPickDialog().show();
			mFavsContactsPicker.setDialogShown();
		}
	}

	/**
	 * Writes the keys that onCreate reads back, so a key added here must also be read there.
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt(CURRENT_SCREEN, mCurrentPage);
		savedInstanceState.putBoolean("app-autorun",Handler.isAutorunaApp);
		savedInstanceState.putBoolean("gps_dialog",isgpsDialog);
		savedInstanceState.putBoolean("notification_dialog",isNotificationDialog);
		savedInstanceState.putBoolean("brightness_restore",isBrightnessRestore);
		savedInstanceState.putBoolean("media_volume_check",isMediaVolume);

	}


	/**
	 * Returns null until the first onResume loads the preferences.
	 */
	public Main getPrefs()
	{
		return mPrefs;
	}

	/**
	 * Request codes are checked independently, so several blocks can run for one result. The
	 * notification-listener result always moves on to locationDialog, and the location-settings
	 * result to startSystemCarMode, which continues the start-up prompt chain.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REQUEST_ENABLE) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// on favourite contact method
		if(requestCode == FavoritesContacts.CONTACT_START_ACTIVITY){
			mFavsContactsPicker.onActivityResult(requestCode,resultCode,data);
		}
		//Notification access listener calling.
		if (requestCode == RemoteControlCompat.RESULT_NOTIFIACTION_LISTENER) {
			if (Utils.IS_KITKAT_OR_GREATER) {
				if (mRemoteControl != null) {
					mRemoteControl.activityResult();
				}
			}
			//gps_dialog
			locationDialog();
		}
		if (requestCode == GPSDialog.REQUEST_LOCATION_SETTINGS){
			startSystemCarMode();
		}

		// With RESULT_OK, the settings, edit-shortcuts and SMS_REQUEST requests return early. This skips the exit
		// check and the final super call.
		if (resultCode == Activity.RESULT_OK) {
			// Only mPrefs is reloaded here; the views are redrawn on the following onResume, which
			// loads the preferences again.
			if (requestCode == MenuDialogFragment.SETTINGS_REQUEST) {

				Utils.logd("onActivityResult SETTINGS_REQUEST");

				mPrefs = PreferencesStorage.loadMain(mContext);
				return;

			} else if (requestCode == MenuDialogFragment.EDIT_SHORTCUTS_REQUEST || requestCode == SMS_REQUEST) {
				return;
			}

		}

		// SlidingDrawerActivity.RESULT_CODE exits the app whatever request produced it. SlidingDrawerActivity is
		// started with request code 1112 in animationToActivity().
		if(resultCode == SlidingDrawerActivity.RESULT_CODE){
			exit(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the teardown that matches the work done in onResume.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		// ImmersiveMode in case of kitkat
		fullScreencAll();
		// The runnable is stopped and dropped so that onResume can start a fresh one.
		mDeadPixelRunnable.stop();
		mDeadPixelRunnable = null;
		if (nfcAdapter != null) {
			// A failure to disable dispatch is only logged; the adapter is cleared either way and
			// fetched again in onResume.
			try {
				nfcAdapter.disableForegroundDispatch(this);
			} catch (Exception e){
				Utils.logex(e);
			} finally {
				nfcAdapter = null;
			}
		}

		String[] screen_saver = getResources().getStringArray(R.array.screen_saver);
		// The same screen-saver test as in onUserInteraction; here it pauses the countdown.
		if(!(PreferencesStorage.savedScreenSeverString(mContext)).equalsIgnoreCase(screen_saver[0])){
			ScreenSaver.getInstance(this).stopDisconnectTimer();
		}

		if (Utils.IS_BELOW_KITKAT) {
			//unregister the song name
			SongTrackReceiver.getInstance().unregisterSongReceiver();
		}

		if (Utils.IS_KITKAT_OR_GREATER) {
			if (mRemoteControl != null) {
				// The listener service is disabled and the helper dropped; onResume rebuilds both.
				mRemoteControl.serviceDisable();
				mRemoteControl = null;
			}
		}
		// onResume takes the lock again through screenTimeout.
		releaseWakeLock();


	}

	/**
	 * When the activity is destroyed without finishing, as on a configuration change,
	 * media_volume_call is set to false before super runs.
	 */
	@Override
	protected void onDestroy() {

		if (!isFinishing()) {
			PreferencesStorage.saveBoolean("media_volume_call", false, this);
		}
		super.onDestroy();
	}


	/**
	 * Settings opens SettingScreenActivity with start_app_btn set to "Hide"; Close runs the full
	 * exit; other ids do nothing.
	 */
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
			case R.id.buttonSetting:
				Intent intent = new Intent(this, SettingScreenActivity.class);
				intent.putExtra("start_app_btn", "Hide");
				startActivity(intent);

				break;
			case R.id.buttonClose:
				exit(this);
				break;


		}
	}

	/**
	 * In landscape, a drag sets the speedometer panel's minimum width to 90% of the display width
	 * minus the finger's raw x. For example, a 1280 px display gives 1152, so a finger at x 400
	 * yields 752 px. Down, up and pointer events do nothing, and returning true consumes every
	 * event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int width = (int) (mDisplay.getWidth()*0.9);

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{


			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;

			case MotionEvent.ACTION_POINTER_UP:

				break;


			case MotionEvent.ACTION_MOVE: {

				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

					touchRawX = (int) event.getRawX();

					speedometerRelativeLayout.setMinimumWidth(width - touchRawX);
				}
				break;
			}

		}
		return true;
	}

	/**
	 * With screen-timeout on (the default), the bright wake lock is taken so the screen stays on;
	 * otherwise any held lock is released.
	 */
	private void screenTimeout() {


		if(prefs.getBoolean("screen-timeout", true)){
			//locking the device
			PowerManager pw = (PowerManager)getSystemService(Context.POWER_SERVICE);
			acquireWakeLock(pw);
		}else
		{
			releaseWakeLock();
		}
	}
	/**
	 * Releases any existing lock before creating a new one, so repeated resumes never stack locks.
	 * The new lock keeps the screen bright, and ON_AFTER_RELEASE resets the user-activity timer
	 * when it is released. A freshly created lock is not yet held, so acquire runs each time.
	 */
	public static void acquireWakeLock(PowerManager pw) {

		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		mWakeLock = pw.newWakeLock( PowerManager.ON_AFTER_RELEASE
						| PowerManager.SCREEN_BRIGHT_WAKE_LOCK ,"SmartDock");
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	/**
	 * Can be called any number of times: it releases the lock only if it is held and always clears
	 * the field.
	 */
	public static void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock = null;
	}


	// gps overloaded methods
	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * These location callbacks, like onLocationChanged, are empty.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	// Adding music player button functionality

	private  void playMusicButton(){
		// Each button logs a Flurry event when analytics is enabled, then sends its media key
		// through MusicUtils.route with mContext. mContext is set later in onCreate, but before
		// any click can arrive.
		ImageButton play_song  = (ImageButton)findViewById(R.id.musicPause);
		ImageButton next_song  = (ImageButton)findViewById(R.id.musicNext);
		ImageButton prev_song  = (ImageButton)findViewById(R.id.musicPrevious);

		play_song.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if(prefs.getBoolean("flurry_analytics_enable", true)) {

					FlurryAgent.logEvent(getResources().getString(R.string.play_btn_click));
				}

				MusicUtils.route(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,mContext);
			}
		});

		next_song.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("flurry_analytics_enable", true)) {

					FlurryAgent.logEvent(getResources().getString(R.string.next_btn_click));
				}
				MusicUtils.route(KeyEvent.KEYCODE_MEDIA_NEXT,mContext);
			}
		});

		prev_song.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(prefs.getBoolean("flurry_analytics_enable", true)) {

					FlurryAgent.logEvent(getResources().getString(R.string.prev_btn_click));
				}
				MusicUtils.route(KeyEvent.KEYCODE_MEDIA_PREVIOUS,mContext);
			}
		});


	}

	/**
	 * Acts only when auto_car_mode is on (the default), car mode is off and the device is not
	 * docked. On the first run the preference is flipped before the alert, so the alert appears
	 * once, and car mode starts only if OK is pressed. Later runs enable car mode after one second
	 * if the UI mode is not already car; on Marshmallow and later they may then ask for
	 * write-settings access.
	 */
	public void startSystemCarMode(){

		fullScreencAll();

		if (prefs.getBoolean("auto_car_mode", true) &&  !CarMode.isCarModeEnabled() && !CarMode.isDocked()) {

			if (PreferencesStorage.isCarModeEnabledFirstTime(MainActivity.this)) {
				PreferencesStorage.appLaunched("first_time_car_mode", false, MainActivity.this);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.alert_auto_enable_car_title));
				alert.setMessage(getResources().getString(R.string.alert_auto_enable_car_message));

				alert.setPositiveButton(getResources().getString(R.string.shortcut_ok_button), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
						uiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
					}
				});

				if(alert!=null && !isFinishing()){
					alert.create().show();
				}
			}

			else {
				final UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
				if(uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR){
					// The Handler uses the calling thread's looper, so after 1000 ms enableCarMode
					// runs on that same thread.
					android.os.Handler handler = new android.os.Handler();
					handler.postDelayed(new Runnable() {
						public void run() {

							uiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
						}
					}, 1000);
				}

				if (!Utils.IS_BELOW_MARSHMALLOW) {

					// This prompt repeats on every call while the permission is missing and
					// brightness_dialog_access stays true.
					if (!Settings.System.canWrite(this) && prefs.getBoolean("brightness_dialog_access", true)) {
						alertDialogForSettings();
					}


				}
			}

		}
	}

	/**
	 * The positive button opens the system write-settings page for this app's own package; the
	 * negative button only closes the dialog. The dialog is shown only while the activity is not
	 * finishing.
	 */
	private void alertDialogForSettings(){
		fullScreencAll();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.brightness_settings_title));
		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.brightness_settings_desc));
		// On pressing Settings button
		alertDialog.setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(	android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:com.selvira.carhome"));
				startActivity(intent);
			}
		});


		alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		AlertDialog alert = alertDialog.create();
		if (alert != null && !isFinishing()) {
			alert.show();
		}
	}


	/**
	 * Request code 1112 links the result to onActivityResult, where
	 * SlidingDrawerActivity.RESULT_CODE exits the app. The transition slides sideways in landscape
	 * and vertically in portrait; any other orientation keeps the default animation.
	 */
	private void animationToActivity(){

		if(prefs.getBoolean("flurry_analytics_enable", true)) {

			FlurryAgent.logEvent(getResources().getString(R.string.big_speedometer_click));
		}
		Intent intent = new Intent(this,SlidingDrawerActivity.class);
		startActivityForResult(intent,1112);
		if(getResources().getConfiguration().orientation ==
						Configuration.ORIENTATION_LANDSCAPE) {
			overridePendingTransition(R.anim.right_to_left_activity,R.anim.right_to_left_back_actiivty);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			overridePendingTransition(R.anim.bottom_to_top_back,R.anim.top_to_bottom_back);
		}
	}

	/**
	 * Shows the notification-access prompt at most once per task. It needs a RemoteControlCompat
	 * instance and the notification_access preference, which defaults to true. The result of
	 * isNotificationListenerEnabled is not used here.
	 */
	public void notificationDialog(){

		fullScreencAll();
		if( mRemoteControl != null && !isNotificationDialog && prefs.getBoolean("notification_access", true)){

			// Check if Notification listener is enabled/disabled
			mRemoteControl.isNotificationListenerEnabled();
			isNotificationDialog = true;
			mRemoteControl.showDialog();
		}


	}

	// location dialog

	public void locationDialog(){

		// On the first call with gps_on set, this shows the GPS dialog and sets the flag, and car
		// mode then starts from the REQUEST_LOCATION_SETTINGS result. Otherwise car mode starts at
		// once.
		fullScreencAll();

		if (prefs.getBoolean("gps_on", true) && !isgpsDialog) {

			isgpsDialog = true;

			GPSDialog.gpsUpdatedDialog(MainActivity.this);

		}else {

			startSystemCarMode();
		}

	}


	// asks DailyRoads Voyager to stop when it is the autorun app
	public void exitVoyagerCommand(Context context){

		// Reads the stored autorun app title; when none is stored the default is empty, so the
		// contains check fails.
		String appTitle  =PreferenceManager.getDefaultSharedPreferences(
				context).getString("app_title_autorun", "");

		if(appTitle.contains("DailyRoads Voyager")){

			try {
				// Starts an implicit intent with the stop action; failures such as a missing
				// matching activity are logged, and exit continues.
				Intent intent = new Intent("com.dailyroads.intent.action.STOP_APP");
				context.startActivity(intent);
			}
			catch (Exception e){
				Utils.logex(e);
			}
		}


	}

	/**
	 * Builds pages on demand through ScreenFragment.newInstance(position) for positions 0 to count
	 * minus 1. As a FragmentStatePagerAdapter, it may destroy off-screen fragments while keeping
	 * their saved state. getPageWidth delegates to super, so each page fills the pager width.
	 */
	public static class ScreenPagerAdapter extends FragmentStatePagerAdapter {

		private final int mCount;


		public ScreenPagerAdapter(int count, FragmentManager fm) {
			super(fm);
			mCount = count;

		}

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public Fragment getItem(int position) {
			return ScreenFragment.newInstance(position);

		}

		@Override
		public float getPageWidth(int position){

			return super.getPageWidth(position);
		}

	}

	// Permission call for android 6.0
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty grantResults, as when the request is interrupted, skips everything, including
		// the notification prompt. A grant starts GPS and a refusal is only logged; in both cases
		// the notification prompt follows.
		switch (requestCode) {
			case PERMISSIONS_REQUEST_LOCATION:
				if (grantResults.length != 0) {
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						initalizeGPS();
					} else
					{
						Log.i("MainActivity", "Location permission rejected");
					}

					// Notification access
					if (mRemoteControl == null) {
						mRemoteControl = new RemoteControlCompat(this, this);
					}
					notificationDialog();


				}
				break;
		}
	}
}
