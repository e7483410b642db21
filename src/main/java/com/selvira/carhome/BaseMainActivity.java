/*
 * Abstract base for the car home screen. It ties GPS speed, compass heading, clocks, a song ticker
 * and the dock state broadcast to the activity lifecycle. onResume reads preferences for units,
 * fullscreen, clock type and internet use; it starts GPS when fine-location permission is granted,
 * registers the state receiver and runs an ActivityUpdateRunnable on a new thread, and onPause
 * reverses each of these. GPS fixes flow through onGPSUpdate into the speed text, the compass
 * rotation and the runnable's location. Subclasses must assign the view fields before onResume,
 * because the views used by displayKPH and the chosen clock are used there without null checks.
 */
package com.selvira.carhome;

import afzkl.devlopment.gps.Constants;
import afzkl.devlopment.gps.GPSCallback;
import afzkl.devlopment.gps.GPSManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.hotword.client.HotwordServiceClient;
import com.selvira.carhome.incar.StateChangeBroadcastReceiver;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.remotecontrol.MetaDataChangeListener;
import com.selvira.carhome.ui.ActivityUpdateRunnable;
import com.selvira.carhome.ui.AnalogClock;
import com.selvira.carhome.ui.ClockInterface;
import com.selvira.carhome.ui.DigitalClock;
import com.selvira.carhome.utils.IntentUtils;
import com.selvira.carhome.utils.MusicUtils;
import com.selvira.carhome.utils.Utils;

public abstract class BaseMainActivity extends Activity implements GPSCallback, MetaDataChangeListener, Animation.AnimationListener {

    public static final int  PERMISSIONS_REQUEST_LOCATION = 51;
    //Index into Constants.UNIT_MULTIPLIERS
    private static int measurement_index = 1;
    // The gps manager object
    private GPSManager gpsManager = null;

    // Speed text view reference
    TextView mSpeedText;
    /**
     * Shows the KPH or MPH label chosen in displayKPH.
     */
    TextView textViewUnit;

    // bearing image view
    ImageView compassImageView;
    //textview for displaying current location
    TextView mLocationTextView;

    // holder for the prev angle
    private float prevAngle = 0f;

    /**
     * Target of the endlessly repeating scroll that onAnimationStart sets up.
     */
    TextView mSongNameView;
    /**
     * screenWidth and toXDelta are computed in setSongTicker and reused by onAnimationStart, so
     * the looping animation always uses the most recent ticker's values.
     */
    private float screenWidth;
    private float toXDelta;

    /**
     * Created only on KitKat or later when the "ok_google" preference is on (the default);
     * otherwise it stays null, and every use checks for that.
     */
    private HotwordServiceClient mHotwordServiceClient;
    AnalogClock mAnalogClock;
    DigitalClock mDigitalClock;
    /**
     * Created on each onResume and stopped and cleared on each onPause.
     */
    private ActivityUpdateRunnable mActivityUpdateRunnable;
    /**
     * Default shared preferences, set in onCreate; onPostCreate and onResume read it, so onCreate
     * must have run first.
     */
    SharedPreferences prefs ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Utils.IS_KITKAT_OR_GREATER) {
            if (prefs.getBoolean("ok_google", true)) {
                mHotwordServiceClient = new HotwordServiceClient(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean b_no_internet = true;


        try {
            SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The system auto-rotate setting is saved only on the first resume. If getInt throws,
            // the rotation_first flag is never written and the capture is retried on the next
            // resume.
            if (!appSharedPrefs.getBoolean("rotation_first",false)) {
                int rotation_state = Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
                PreferencesStorage.saveBoolean("rotation_first", true, this);
                PreferencesStorage.saveInt("rotation_state", rotation_state, this);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(Utils.IS_BELOW_MARSHMALLOW){
            Utils.setOrientation(this);
        }
        else if(Settings.System.canWrite(this)){
            Utils.setOrientation(this);
        }
        if (mHotwordServiceClient != null) {
            mHotwordServiceClient.requestHotwordDetection(true);
        }
        // Without the permission, gpsManager stays null; onPause allows for that.
        if (ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            initalizeGPS();
        }
        displayKPH();
        // The action for the receiver (Changing state by broadcast)
        IntentFilter mainFilter = new IntentFilter(StateChangeBroadcastReceiver.ACTION_STATE);
        // Registers the receiver so that your service will listen for broadcasts
        registerReceiver(mStateChangeReceiver, mainFilter);
        ClockInterface clockInterface;
        // "clock_swapping" defaults to true, which selects the digital clock; the chosen field
        // must not be null.
        if (this.prefs.getBoolean("clock_swapping", true)) {
            clockInterface = mDigitalClock;
        } else {
            clockInterface = mAnalogClock;
        }
        clockInterface.setIs24HourFormat(this.prefs.getBoolean("clock_format", false));
        clockInterface.showTime();
        // b_no_internet stays true unless the "internet_data" preference is enabled.
        if (this.prefs.getBoolean("internet_data", false)) {
            b_no_internet = false;
        }
        this.mActivityUpdateRunnable = new ActivityUpdateRunnable(b_no_internet, clockInterface, BaseMainActivity.this.mLocationTextView, this);
        new Thread(this.mActivityUpdateRunnable).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This assumes onResume ran first. After the runnable is cleared, any late GPS update
        // makes setLocation throw, and the catch in onGPSUpdate absorbs it.
        this.mActivityUpdateRunnable.stop();
        this.mActivityUpdateRunnable = null;
        if (mHotwordServiceClient != null) {
            mHotwordServiceClient.requestHotwordDetection(false);
        }
        // stop listening
        if (gpsManager != null) {
            gpsManager.stopListening();
            // Clearing the callback keeps further fixes from reaching this paused activity.
            gpsManager.setGPSCallback(null);
        }

        gpsManager = null;
        // onResume registers it again.
        unregisterReceiver(mStateChangeReceiver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHotwordServiceClient != null) {
            mHotwordServiceClient.onAttachedToWindow();
            mHotwordServiceClient.requestHotwordDetection(true);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHotwordServiceClient != null) {
            mHotwordServiceClient.onDetachedFromWindow();
            mHotwordServiceClient.requestHotwordDetection(false);
        }
    }

    @Override
    public void onMetadataChanged(@Nullable String trackName, @Nullable String albumName, @Nullable String artistName) {
        try {
            // Any failure in building the name or starting the ticker is logged instead of
            // escaping the metadata callback.
            String songName = MusicUtils.buildSongName(trackName, albumName, artistName, this);
            setSongTicker(songName, mSongNameView);
        } catch (Exception e) {
            Utils.logex(e);
        }
    }

    //Checks KPH setting.
    public void displayKPH() {
        //Change measurement units to KPH here.
        if (prefs.getBoolean("KPH-mode-enabled", true)) {
            //Change here
            measurement_index = 1;
            // Index 1 (KPH) or 0 (MPH) is persisted and also picks the multiplier convertSpeed
            // uses.
            PreferencesStorage.setMeasureUnit(this, measurement_index);
            textViewUnit.setText(R.string.speedometer_unit_KPH);
        } else {
            //Change here
            measurement_index = 0;
            PreferencesStorage.setMeasureUnit(this, measurement_index);
            textViewUnit.setText(R.string.speedometer_unit_MPH);
        }
        //Check notification hide setting.
        if (!prefs.getBoolean("notifiocation-hide", false)) {
            //Do not go FULL
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // The "notifiocation-hide" key is read as spelled. When it is false, the status bar
            // stays visible; when it is true, the window goes fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //Go FULL
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        if (!prefs.getBoolean("internet_data", false)) {
            // With internet data off, the location view shows a fixed placeholder in white;
            // otherwise it is cleared for the update runnable to fill.
            mLocationTextView.setText(R.string.current_location);
            mLocationTextView.setTextColor(Color.WHITE);
        } else mLocationTextView.setText("");
    }

    //Text Scrolling
    public void setSongTicker(String message, TextView SongNameTextView) {
        // An empty message leaves the current text and animation untouched.
        if(!"".equals(message)){
            SongNameTextView.setText(message);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the full, unwrapped
            // text width.
            SongNameTextView.measure(0, 0);
            float textWidth = SongNameTextView.getMeasuredWidth(); // get the text view's width when is wrapped
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            // For example, with a 1080 px screen, 300 px of text gives -780, so toXDelta becomes
            // -1080. 1500 px of text gives 420, so toXDelta becomes -1080 - 420 = -1500, which
            // equals minus the text width.
            toXDelta = textWidth - (screenWidth - 0);
            if (toXDelta < 0) { // if the text width is less than the screen width scroll by the screen width
                toXDelta = 0 - screenWidth;
            } else { // if it is greater the do some calculation first
                toXDelta = 0 - screenWidth - toXDelta;
            }
            // This first pass starts after a 1 s offset; its start fires onAnimationStart, which
            // replaces it on mSongNameView with a repeating animation.
            Animation mAnimationFirst = new TranslateAnimation(0, toXDelta, 0, 0);
            mAnimationFirst.setAnimationListener(this);
            mAnimationFirst.setDuration(20000);
            mAnimationFirst.setStartOffset(1000);
            SongNameTextView.setAnimation(mAnimationFirst);
        }
    }

    //GPS value set
    @Override
    public void onGPSUpdate(Location location) {
        // When a fix has no speed, 0 is shown and the compass is left where it was.
        if (location.hasSpeed()) {
            float speed = location.getSpeed();
            //Do not round it
            int convertedSpeed = (int) convertSpeed(speed);
            setSpeedText(convertedSpeed);
            if (location.hasBearing()) {
                float curRotate = location.getBearing();
                // The image is turned by the negative bearing; a heading of 90 degrees rotates it
                // to -90.
                rotateAnim(-curRotate);
            }
        } else {
            setSpeedText(0);
        }
        // This catch also covers a null runnable after onPause.
        try {
            this.mActivityUpdateRunnable.setLocation(location.getLatitude(), location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Image Compass rotation
    private void rotateAnim(float gpsPhoneBearing) {
        // build the rotate animation
        RotateAnimation rotateAnim = new RotateAnimation(this.prevAngle,
                gpsPhoneBearing, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.setDuration(10);
        rotateAnim.setFillAfter(true);
        //Image Compass
        RotateAnimation rotateAnimmini = new RotateAnimation(this.prevAngle, gpsPhoneBearing, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimmini.setInterpolator(new LinearInterpolator());
        // The rotation runs from the previous angle to the new one over 10 ms, and fillAfter keeps
        // the image at the final angle.
        rotateAnimmini.setDuration(10);
        rotateAnimmini.setFillAfter(true);
        if (compassImageView != null) {
            compassImageView.startAnimation(rotateAnimmini);
        }
        // The angle is stored so the next fix animates on from this one.
        this.prevAngle = gpsPhoneBearing;
    }

    //State Change listener
    private BroadcastReceiver mStateChangeReceiver = new StateChangeBroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra is treated as a start.
            int state = intent.getIntExtra(EXTRA_STATE, STATE_START);

            // undocked, stop everything
            if (state == STATE_STOP) {
                IntentUtils.stopInCarModeService(context);
                MainActivity mainActivity = new MainActivity();
                mainActivity.exitVoyagerCommand(context);
                // On a stop, the in-car service is stopped, exitVoyagerCommand runs on a new
                // MainActivity instance with the receiver's context, and then this screen closes.
                BaseMainActivity.this.finish();
                // docked - start the service
            } else if (state == STATE_START) {
                IntentUtils.startInCarModeService(context);
            }
        }
    };

    protected void setSpeedText(int speed) {
        this.mSpeedText.setText(String.valueOf(speed));
    }

    //Converts m/s to the current unit.
    //Multiplication factors come from constants
    private static double convertSpeed(double speed) {
        // Multiplying by 3600 turns per-second into per-hour, and
        // UNIT_MULTIPLIERS[measurement_index] scales the result to the unit chosen in displayKPH.
        return 3600 * speed * Constants.UNIT_MULTIPLIERS[measurement_index];
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Each loop enters from the right edge (screenWidth) and slides to toXDelta over 20 s,
        // restarting forever.
        Animation mAnimation = new TranslateAnimation(screenWidth, toXDelta, 0,
                0);
        mAnimation.setDuration(20000);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mSongNameView.setAnimation(mAnimation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    public void initalizeGPS() {
        this.gpsManager = new GPSManager();
        // startListening gets the application context, and the callback is attached right after
        // it.
        this.gpsManager.startListening(getApplicationContext());
        this.gpsManager.setGPSCallback(this);

    }

    public void fullScreencAll( ) {
        // Versions strictly between Honeycomb and KitKat set a raw visibility value. Honeycomb and
        // earlier change nothing.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode hides the navigation bar, and a swipe shows it only briefly.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

}
