/*
 * Builds a colour dialog in code: a swatch above four 0-255 sliders seeded from the given colour's
 * channels, with the opacity slider hidden by default. Each slider change repaints the swatch from
 * getColor(). getColor() assembles ARGB from the sliders and forces full opacity while the opacity
 * slider is gone. The positive button passes straight to the caller's listener, and the result is
 * read through getColor(); the negative button only closes the dialog.
 */
package com.selvira.carhome.prefs.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.View;

import com.selvira.carhome.R;

/**
 * Picks a colour with one slider per channel (opacity, red, green, blue) over a swatch; OK hands
 * the dialog to the listener, which reads getColor().
 */
public class CarHomeColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {
    private final View mSwatch;
    private final SeekBar mAlpha, mRed, mGreen, mBlue;
    private final TextView mAlphaLabel;

    public CarHomeColorPickerDialog(Context context, int color, DialogInterface.OnClickListener listener) {
        super(context);
        setTitle(R.string.color_picker_title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Sixteen density-independent units in pixels, reused for the swatch height; at density 2
        // the padding is 32px and the swatch 96px tall.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mSwatch = new View(context);
        layout.addView(mSwatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));
        mAlphaLabel = addLabel(layout, R.string.color_alpha);
        // Each slider starts at one channel of the given colour; opaque red 0xFFFF0000 seeds 255,
        // 255, 0 and 0.
        mAlpha = addSlider(layout, Color.alpha(color));
        addLabel(layout, R.string.color_red);
        mRed = addSlider(layout, Color.red(color));
        addLabel(layout, R.string.color_green);
        mGreen = addSlider(layout, Color.green(color));
        addLabel(layout, R.string.color_blue);
        mBlue = addSlider(layout, Color.blue(color));
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.shortcut_ok_button), listener);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        // This must run after all four sliders exist, because it paints the first swatch through
        // getColor(), which reads every one of them.
        setAlphaSliderVisible(false);
    }

    private TextView addLabel(LinearLayout layout, int text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        layout.addView(label);
        return label;
    }

    private SeekBar addSlider(LinearLayout layout, int value) {
        SeekBar slider = new SeekBar(getContext());
        slider.setMax(255);
        slider.setProgress(value);
        // The listener is attached after setProgress, so seeding a slider does not repaint the
        // swatch while later sliders are still unassigned.
        slider.setOnSeekBarChangeListener(this);
        layout.addView(slider);
        return slider;
    }

    /**
     * Without the opacity slider the colour is always opaque.
     */
    public void setAlphaSliderVisible(boolean visible) {
        mAlpha.setVisibility(visible ? View.VISIBLE : View.GONE);
        mAlphaLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        mSwatch.setBackgroundColor(getColor());
    }

    public int getColor() {
        // While hidden, the opacity slider keeps its seeded value but is ignored: a colour given
        // with alpha 128 comes back with alpha 255 until the slider is shown.
        return Color.argb(mAlpha.getVisibility() == View.VISIBLE ? mAlpha.getProgress() : 255, mRed.getProgress(), mGreen.getProgress(), mBlue.getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        mSwatch.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
