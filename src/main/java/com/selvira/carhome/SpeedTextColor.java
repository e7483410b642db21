/*
 * Recolours a set of dashboard views to match the speed text colour saved through
 * PreferencesStorage. The constructor only stores the context and views. Each changeColor call
 * reads the saved value and finds its position among the first five entries of the
 * speed_font_style_values string array. That position indexes the parallel lists of colour
 * resources and drawable names. The colour goes to the speed and clock text, drawables go to the
 * music icon and, by screen orientation, to the compass images, and the seek bar's progress and
 * thumb drawables are picked by colour name.
 */
package com.selvira.carhome;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvira.carhome.prefs.preferences.PreferencesStorage;

import java.util.Arrays;
import java.util.List;

public class SpeedTextColor {
    /**
     * Five parallel lists follow. Position i in each names the asset for the i-th entry of the
     * speed_font_style_values array, so all of them must keep the same order as that array.
     */
    public static final List<String> musicIcon = Arrays.asList("music_small_icon",
            "music_small_green_icon","music_small_yellow_icon",
            "music_small_orange_icon","music_small_white_icon");
    public static final List<String> compassImageSmall = Arrays.asList("locationmarkbg_small",
            "locationmarkbg_small_green","locationmarkbg_small_yellow",
            "locationmarkbg_small_orange","locationmarkbg_small_white");
    /**
     * Holds the same names as compassImageSmall, so the small compass image does not change with
     * orientation.
     */
    public static final List<String> compassImageSmallHorizontal = Arrays.asList("locationmarkbg_small",
            "locationmarkbg_small_green","locationmarkbg_small_yellow",
            "locationmarkbg_small_orange","locationmarkbg_small_white");
    public static final List<String> compassImage = Arrays.asList("locationmarkbg",
            "locationmarkbg_green","locationmarkbg_yellow",
            "locationmarkbg_orange","locationmarkbg_white");
    public static final List<String> compassImageHorizontal = Arrays.asList("locationmarkbg_h",
            "locationmarkbg_green_h","locationmarkbg_yellow_h",
            "locationmarkbg_orange_h","locationmarkbg_white_h");
    /**
     * Colour resources in the same order: for example, index 3 gives R.color.orange, which pairs
     * with music_small_orange_icon and locationmarkbg_orange.
     */
    public static final List<Integer> colorId = Arrays.asList(R.color.blue,
            R.color.green,R.color.yellow,R.color.orange,R.color.white);
    Context mContext;
    TextView mSpeedText;
    ImageView mCompassImageSmall,mMusicIconSmall;
    SeekBar mBackLightControlSmall;
    TextView mDigitalClock;
    ImageView mCompassImage;

    public SpeedTextColor(Context ctx, TextView speedtxt,
                          ImageView imgCompassSmall, ImageView imgMusicSmall,
                          SeekBar backLightControlSmall,TextView digitalClock,
                          ImageView compassImage) {
        mContext = ctx;
        mSpeedText = speedtxt;
        mCompassImageSmall = imgCompassSmall;
        mMusicIconSmall = imgMusicSmall;
        mBackLightControlSmall = backLightControlSmall;
        mDigitalClock = digitalClock;
        mCompassImage = compassImage;
    }

    public void changeColor() {
        // Only the first five entries are used; an array with fewer than five throws
        // ArrayIndexOutOfBoundsException here.
        String[] colorValues = mContext.getResources().getStringArray(R.array.speed_font_style_values);
        List<String> colorArray = Arrays.asList(colorValues[0], colorValues[1],
                colorValues[2], colorValues[3], colorValues[4]);
        String color = PreferencesStorage.returnSpeedTextColor(mContext);
        // The stored value must exactly equal one of those five entries, since List.indexOf uses
        // equals. An unknown value gives -1, and get(-1) throws. If it equals colorValues[2],
        // index 2 selects R.color.yellow here and the yellow drawables below.
        final int colorResId = colorId.get(colorArray.indexOf(color));
        mSpeedText.setTextColor(mContext.getResources().getColor(colorResId));
        mDigitalClock.setTextColor(mContext.getResources().getColor(colorResId));
        // Drawables are looked up by name at run time, so a renamed drawable that is missing from
        // these lists makes getIdentifier return 0 rather than failing at compile time.
        int resId = mContext.getResources().getIdentifier(""
                + musicIcon.get(colorArray.indexOf(color)), "drawable",
                mContext.getPackageName());
        mMusicIconSmall.setImageResource(resId);
        // Landscape takes the _h variants for the large compass. Either compass view may be
        // absent, hence the null checks, while the speed text, clock, music icon and seek bar must
        // be non-null.
        if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            int resId_compass_h = mContext.getResources().getIdentifier(""
                    + compassImageHorizontal.get(colorArray.indexOf(color)), "drawable",
                    mContext.getPackageName());
            if(mCompassImage != null) mCompassImage.setImageResource(resId_compass_h);
            int resId_compass_small_h = mContext.getResources().getIdentifier(""
                            + compassImageSmallHorizontal.get(colorArray.indexOf(color)), "drawable",
                    mContext.getPackageName());
            if(mCompassImageSmall != null) mCompassImageSmall.setImageResource(resId_compass_small_h);
        } else{
            int resId_compass = mContext.getResources().getIdentifier(""
                + compassImage.get(colorArray.indexOf(color)), "drawable",
                mContext.getPackageName());
            if(mCompassImage != null) mCompassImage.setImageResource(resId_compass);
            int resId_compass_small = mContext.getResources().getIdentifier(""
                    + compassImageSmall.get(colorArray.indexOf(color)), "drawable",
                    mContext.getPackageName());
            if(mCompassImageSmall != null) mCompassImageSmall.setImageResource(resId_compass_small);
        }
        // Seek bar styling compares the stored value, ignoring case, with English colour names
        // rather than using the index. A value that passes indexOf above but is none of these five
        // names leaves the seek bar's drawables unchanged.
        if (color.equalsIgnoreCase("Blue")) {
            mBackLightControlSmall.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.seekbar_progress_blue));
            mBackLightControlSmall.setThumb(mContext.getResources()
                    .getDrawable(R.drawable.brightness_curcel_blue));
        } else if (color.equalsIgnoreCase("Green")) {
            mBackLightControlSmall.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.seekbar_progress_green));
            mBackLightControlSmall.setThumb(mContext.getResources()
                    .getDrawable(R.drawable.brightness_curcel_green));
        } else if (color.equalsIgnoreCase("Yellow")) {
            mBackLightControlSmall.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.seekbar_progress_yellow));
            mBackLightControlSmall.setThumb(mContext.getResources()
                    .getDrawable(R.drawable.brightness_curcel_yellow));
        } else if (color.equalsIgnoreCase("Orange")) {
            mBackLightControlSmall.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.seekbar_progress_orange));
            mBackLightControlSmall.setThumb(mContext.getResources()
                    .getDrawable(R.drawable.brightness_curcel_orange));
        } else if (color.equalsIgnoreCase("White")) {
            mBackLightControlSmall.setProgressDrawable(mContext.getResources()
                    .getDrawable(R.drawable.seekbar_progress_white));
            mBackLightControlSmall.setThumb(mContext.getResources()
                    .getDrawable(R.drawable.brightness_curcel_white));
        }
    }
}
