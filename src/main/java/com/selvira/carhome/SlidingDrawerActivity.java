/*
 * Runs a full-screen in-car dashboard showing speed, a large digital or analog clock, a compass,
 * the current track with media buttons, and a brightness slider. onCreate binds the views, helper
 * objects and click listeners once. onResume then re-applies the stored settings on every return
 * (clock style, text colors, brightness, media control, screen saver timer, wake lock), and
 * onPause undoes the per-visit parts. Most behavior is gated on default SharedPreferences keys,
 * and the brightness calls here run only below Marshmallow or when the app may write system
 * settings. The close button hands RESULT_CODE with an EXIT extra back to the caller.
 */
package com.selvira.carhome;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.selvira.carhome.incar.ScreenSaver;
import com.selvira.carhome.incar.SongTrackReceiver;
import com.selvira.carhome.prefs.preferences.Main;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.remotecontrol.RemoteControlCompat;
import com.selvira.carhome.ui.AnalogClockBig;
import com.selvira.carhome.ui.AnalogClockDesign;
import com.selvira.carhome.ui.DigitalClock;
import com.selvira.carhome.utils.IntentUtils;
import com.selvira.carhome.utils.MusicUtils;
import com.selvira.carhome.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fields such as mSpeedText, mAnalogClock, compassImageView, mDigitalClock and mSongNameView are
 * assigned here but declared in BaseMainActivity.
 */
public class SlidingDrawerActivity extends BaseMainActivity {
    /**
     * Result code that exit() returns to the caller, paired with the boolean extra EXIT set to
     * true.
     */
    public static final int RESULT_CODE = 1112;
    TextView timeTextView;
    SharedPreferences prefs;
    VoyagerAppIntegration voyagerApp;
    ImageView speedometerImage;
    TextView digitalClockBig, am_pm_big;
    SeekBar backlightControl_main;
    AnalogClockDesign clockDesign;
    BrightnessControl birghtness;
    ImageView music_icon_big;
    /**
     * Created in each onResume on KitKat or later, then disabled and set to null in onPause, so it
     * is null whenever the activity is paused.
     */
    private RemoteControlCompat mRemoteControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.port_weatherlayout);

        getActionBar().hide();
        Utils.setStatusBarColor(this);

        fullScreencAll();

        Typeface mFont = Typeface.createFromAsset(getAssets(), "Helvetica.ttf");
        Typeface mFont_kph = Typeface.createFromAsset(getAssets(), "Helvetica-Light.ttf");

        mLocationTextView = ((TextView) findViewById(R.id.textView_add));

        ImageButton jumping_clock = (ImageButton) findViewById(R.id.btn_jumping_clk);

        backlightControl_main = (SeekBar) findViewById(R.id.backlightcontrol_big);
        ImageButton settingButtonMain = (ImageButton) findViewById(R.id.buttonSetting_main);
        ImageButton closeButtonMain = (ImageButton) findViewById(R.id.buttonClose_main);
        compassImageView = (ImageView) findViewById(R.id.imageView_compass);
        mAnalogClock = (AnalogClockBig) findViewById(R.id.analogClock1);
        digitalClockBig = (TextView) findViewById(R.id.clock_digital_big);
        textViewUnit = (TextView) findViewById(R.id.kph_mph);
        am_pm_big = (TextView) findViewById(R.id.am_pm_big);
        timeTextView = (TextView) findViewById(R.id.time);
        ImageButton prevImageButton = (ImageButton) findViewById(R.id.imageButton_prev);
        ImageButton playImageButton = (ImageButton) findViewById(R.id.imageButton_play);
        ImageButton nextImageButton = (ImageButton) findViewById(R.id.imageButton_next);
        music_icon_big = (ImageView) findViewById(R.id.music_icon_big);
        mSongNameView = (TextView) findViewById(R.id.trackinfo);
        speedometerImage = (ImageView) findViewById(R.id.imageView_compass_bg);
        // Assigned before any listener or onStart can read it; the analytics, tactile, clock and
        // timeout flags below are all read from these default shared preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mSpeedText = (TextView) findViewById(R.id.speedtext);
        textViewUnit.setTypeface(mFont_kph);
        timeTextView.setTypeface(mFont);

        // findViewById yields null when the layout lacks this id, so the speed display is only
        // styled and zeroed when present.
        if (mSpeedText != null) {
            mSpeedText.setTypeface(mFont);
            setSpeedText(0);
        }

        // DigitalClock receives the speed, unit, big clock, AM/PM and speedometer views; onResume
        // later drives it through setDigitalClockBig and setBigDigitalClock.
        mDigitalClock = new DigitalClock(SlidingDrawerActivity.this, mSpeedText, textViewUnit, digitalClockBig,
                am_pm_big, speedometerImage);

        birghtness = new BrightnessControl(this, backlightControl_main);

        // From Marshmallow on, writing system settings needs the user-granted permission that
        // Settings.System.canWrite reports, so brightness calls are skipped without it; earlier
        // versions grant it at install time. The same check guards onRestart and onResume.
        if (Utils.IS_BELOW_MARSHMALLOW) {

            birghtness.BrightnessModeCheck();

        } else {

            if (Settings.System.canWrite(this)) {

                birghtness.BrightnessModeCheck();
            }
        }

        // Kept for the activity's whole life because onResume calls appAction on it and onDestroy
        // unregisters its mrecReceiver.
        voyagerApp = new VoyagerAppIntegration(this);

        jumping_clock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Analytics events are logged only while flurry_analytics_enable is true, and a
                // missing key counts as true. The same rule guards every listener and the session
                // calls in onStart and onStop.
                if (prefs.getBoolean("flurry_analytics_enable", true)) {
                    FlurryAgent.logEvent(getResources().getString(R.string.screen_saver_btn));
                }

                Intent intent = new Intent(SlidingDrawerActivity.this, JumpingClockActivity.class);

                startActivity(intent);

                // Clears BrightnessControl.startJumpActivity after launching JumpingClockActivity;
                // onRestart later checks JumpingClockActivity.jumpedClock.
                BrightnessControl.startJumpActivity = false;

            }
        });

        settingButtonMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (prefs.getBoolean("flurry_analytics_enable", true)) {
                    FlurryAgent.logEvent(getResources().getString(R.string.setting_scree_click));
                }
                Intent intent = new Intent(SlidingDrawerActivity.this, SettingScreenActivity.class);
                // This screen passes "Hide" under start_app_btn, whereas SetUpScreenActivity
                // passes "Show".
                intent.putExtra("start_app_btn", "Hide");
                startActivity(intent);

            }
        });

        closeButtonMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                exit(SlidingDrawerActivity.this);
            }
        });

        // Each media button forwards its matching media key code (play/pause, next, previous)
        // through MusicUtils.route; the null checks skip buttons the inflated layout lacks.
        if (playImageButton != null) {
            playImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (prefs.getBoolean("flurry_analytics_enable", true)) {
                        FlurryAgent.logEvent(getResources().getString(R.string.play_btn_click));
                    }
                    MusicUtils.route(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, SlidingDrawerActivity.this);
                }
            });
        }

        if (nextImageButton != null) {
            nextImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (prefs.getBoolean("flurry_analytics_enable", true)) {
                        FlurryAgent.logEvent(getResources().getString(R.string.next_btn_click));
                    }
                    MusicUtils.route(KeyEvent.KEYCODE_MEDIA_NEXT, SlidingDrawerActivity.this);
                }
            });
        }

        if (prevImageButton != null) {
            prevImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (prefs.getBoolean("flurry_analytics_enable", true)) {
                        FlurryAgent.logEvent(getResources().getString(R.string.prev_btn_click));
                    }

                    MusicUtils.route(KeyEvent.KEYCODE_MEDIA_PREVIOUS, SlidingDrawerActivity.this);
                }
            });
        }

        speedometerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (prefs.getBoolean("flurry_analytics_enable", true)) {
                    FlurryAgent.logEvent(getResources().getString(R.string.big_speedometer_finish_click));
                }

                // finish() comes first because overridePendingTransition only takes effect when
                // called right after finish or startActivity. Landscape and portrait get different
                // exit animations; any other orientation keeps the default.
                finish();

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    overridePendingTransition(R.anim.right_to_left_back_actiivty, R.anim.left_to_right_activity);

                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    overridePendingTransition(R.anim.top_to_bottom, R.anim.bottom_to_top);

                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session that onStop ends, both under the same preference.
        if (prefs.getBoolean("flurry_analytics_enable", true)) {
            FlurryAgent.onStartSession(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (prefs.getBoolean("flurry_analytics_enable", true)) {
            FlurryAgent.onEndSession(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        fullScreencAll();

        // When the static JumpingClockActivity.jumpedClock flag is set, brightness is resumed
        // under the same permission rule, and the flag is cleared so a later restart does not
        // resume it again.
        if (JumpingClockActivity.jumpedClock) {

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

        fullScreencAll();

        // clock_swapping (default true) selects the big digital clock: the analog clock is hidden,
        // and when RetrivePreferenceAnalog is true the speedometer image is shown and
        // setDigitalClockBig runs before setBigDigitalClock. Otherwise the digital views are
        // hidden and a new AnalogClockDesign is built on every resume.
        if (prefs.getBoolean("clock_swapping", true)) {

            mAnalogClock.setVisibility(View.GONE);

            boolean isClock = PreferencesStorage.RetrivePreferenceAnalog(SlidingDrawerActivity.this);

            if (isClock) {

                speedometerImage.setVisibility(View.VISIBLE);

                mDigitalClock.setDigitalClockBig();
            }

            mDigitalClock.setBigDigitalClock();
        } else {

            digitalClockBig.setVisibility(View.GONE);
            am_pm_big.setVisibility(View.GONE);
            clockDesign = new AnalogClockDesign(SlidingDrawerActivity.this, (AnalogClockBig) mAnalogClock,
                    speedometerImage, compassImageView, mSpeedText, textViewUnit, timeTextView);

            clockDesign.setBigAnalogClock();

            boolean isClock = PreferencesStorage.RetrivePreferenceAnalog(SlidingDrawerActivity.this);

            if (isClock) {

                clockDesign.setAnalogClock();

            }
        }

        // Rebuilt and re-run on every resume, recoloring the speed text, music icon, slider, big
        // clock and compass views.
        SpeedTextColor textColor = new SpeedTextColor(SlidingDrawerActivity.this, mSpeedText, null, music_icon_big,
                backlightControl_main, digitalClockBig, compassImageView);

        textColor.changeColor();

        // KitKat and later track media through RemoteControlCompat, while older versions use
        // SongTrackReceiver below; onPause tears down whichever was set up.
        if (Utils.IS_KITKAT_OR_GREATER) {

            mRemoteControl = new RemoteControlCompat(this, this);

            mRemoteControl.isNotificationListenerEnabled();

            mRemoteControl.serviceEnable();

        }

        // While docked, the in-car service is started again on each resume.
        if (CarMode.isDocked()) {
            IntentUtils.startInCarModeService(this);
        }

        voyagerApp.appAction();

        if (Utils.IS_BELOW_MARSHMALLOW) {

            brightnessSetMethod();

        } else {

            if (Settings.System.canWrite(this)) {

                brightnessSetMethod();
            }
        }

        // Any saved screen saver choice other than the first entry of R.array.screen_saver
        // (compared ignoring case) makes the ScreenSaver timer reset here and on each user
        // interaction, and stop in onPause.
        String[] screen_saver = getResources().getStringArray(R.array.screen_saver);

        if (!PreferencesStorage.savedScreenSeverString(this).equalsIgnoreCase(screen_saver[0])) {

            ScreenSaver.getInstance(SlidingDrawerActivity.this).resetDisconnectTimer();
        }

        if (Utils.IS_BELOW_KITKAT) {

            SongTrackReceiver.getInstance().initSongTrackReceiver(this, mSongNameView);
        }

        displayCurrentTime();

        if (Utils.IS_BELOW_MARSHMALLOW) {

            brightnessMode();

        } else {

            if (Settings.System.canWrite(this)) {

                brightnessMode();
            }
        }

        screenTimeout();
    }

    private void brightnessSetMethod() {

        // The default of AUTOMATIC means a missing setting is treated as automatic mode, which
        // picks setBrightnessInAutoMode.
        int automodeBrightness = android.provider.Settings.System.getInt(getContentResolver(), // Check if auto
                // brightness is
                // turned on or off.
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        try {

            if (automodeBrightness == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) { // auto mode of brightness
                birghtness.setBrightnessInAutoMode();
            } else {
                birghtness.setBrightnessInNormalMode(); // normal brightness mode.
            }

        } catch (Settings.SettingNotFoundException e) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        fullScreencAll();

        String[] screen_saver = getResources().getStringArray(R.array.screen_saver);

        if (!PreferencesStorage.savedScreenSeverString(this).equalsIgnoreCase(screen_saver[0])) {

            ScreenSaver.getInstance(SlidingDrawerActivity.this).stopDisconnectTimer();
        }

        if (Utils.IS_BELOW_KITKAT) {

            SongTrackReceiver.getInstance().unregisterSongReceiver();
        }

        // disable remote control service
        if (Utils.IS_KITKAT_OR_GREATER && mRemoteControl != null) {
            // Disabled and nulled so that onActivityResult skips it while paused; the next
            // onResume creates a new instance.
            mRemoteControl.serviceDisable();
            mRemoteControl = null;
        }
        // onResume takes the lock again through screenTimeout.
        MainActivity.releaseWakeLock();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(voyagerApp.mrecReceiver);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // This callback can fire from setContentView, so it only zeroes the speed once both views
        // are bound.
        if (compassImageView != null && mSpeedText != null) {
            setSpeedText(0);
        }

    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        String[] screen_saver = getResources().getStringArray(R.array.screen_saver);

        if (!PreferencesStorage.savedScreenSeverString(this).equalsIgnoreCase(screen_saver[0])) {
            ScreenSaver.getInstance(SlidingDrawerActivity.this).resetDisconnectTimer();
        }

    }

    /**
     * Ignores all key presses.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RemoteControlCompat.RESULT_NOTIFIACTION_LISTENER is forwarded. mRemoteControl can be null because onPause clears
        // it.
        if (requestCode == RemoteControlCompat.RESULT_NOTIFIACTION_LISTENER) {
            if (mRemoteControl != null)
                mRemoteControl.activityResult();
        }
    }

    // Dispatching the Touch events.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Vibrates on each finger lift while Tactile-mode-enabled is true (default true), then
        // passes the event on unchanged so the views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (prefs.getBoolean("Tactile-mode-enabled", true)) {
                vibrateScreen();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    // Vibration method call if users selects tactile mode.
    public void vibrateScreen() {
        Vibrator myVib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        myVib.vibrate(200);

    }

    public void exit(Context context) {
        // Returns RESULT_CODE with EXIT=true to the activity that started this one for a result,
        // then closes this screen.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXIT", true);
        setResult(RESULT_CODE, resultIntent);
        finish();
    }

    public void displayCurrentTime() {

        // clock_format false (the default) formats in US short style, e.g. 3:05 PM; true uses UK
        // short style, e.g. 15:05. The text is set only when the time view exists.
        if (!prefs.getBoolean("clock_format", false)) {

            long when = new Date().getTime();

            String timeString = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.US).format(when);

            if (timeTextView != null) {
                timeTextView.setText(timeString);

            }

        } else {

            long when = new Date().getTime();

            String timeString = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.UK).format(when);

            if (timeTextView != null) {
                timeTextView.setText(timeString);

            }
        }

    }

    public void brightnessMode() {

        // This local prefs shadows the SharedPreferences field within this method.
        Main prefs = PreferencesStorage.loadBrighnessSetting(this);

        String brightSetting = prefs.getBrightness();

        // The stored string "disabled" leaves brightness untouched; any other value is passed to
        // adjustBrightness as is.
        if (!brightSetting.equals("disabled")) {

            birghtness.adjustBrightness(brightSetting, SlidingDrawerActivity.this);

        }
    }

    private void screenTimeout() {

        // screen-timeout (default true) acquires MainActivity's wake lock through the
        // PowerManager; false releases it.
        if (prefs.getBoolean("screen-timeout", true)) {

            PowerManager pw = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

            MainActivity.acquireWakeLock(pw);

        } else {

            MainActivity.releaseWakeLock();

        }

    }

}
