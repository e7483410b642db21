/*
 * Draws a clock face in code, sized to the shorter side of the view: a ring, twelve ticks, hour
 * and minute hands, and an AM/PM label unless 24-hour format is set. The time lives in three
 * fields that setTime fills and invalidate redraws. showTime reads the system clock into them, and
 * the constructor calls it so the face starts at the current time. The view has no timer of its
 * own, so the hands move only when showTime or setTime is called again.
 */
package com.selvira.carhome.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * Clock face with hour and minute hands. setTime draws a given time; showTime draws the current
 * one. In 12-hour format the face also shows AM or PM, as DigitalClock does.
 */
public class AnalogClock extends View implements ClockInterface {

	private final Calendar mCalendar = Calendar.getInstance();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mHour, mMinute, mSecond;
	private boolean mIs24HourFormat;

	public AnalogClock(Context context) {
		this(context, null);
	}

	public AnalogClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setTextAlign(Paint.Align.CENTER);
		showTime();
	}

	/**
	 * @param hour 0-23
	 */
	public void setTime(int hour, int minute, int second) {
		mHour = hour;
		mMinute = minute;
		mSecond = second;
		invalidate();
	}

	@Override
	public void showTime() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		setTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
	}

	@Override
	public void setIs24HourFormat(boolean is24HourFormat) {
		mIs24HourFormat = is24HourFormat;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// This leaves a ten per cent margin from the nearer edge, and the stroke scales with it: a
		// 300px square view gives a radius of 135 and a stroke of 4.5.
		float radius = Math.min(cx, cy) * 0.9f;
		float stroke = radius / 30f;

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		canvas.drawCircle(cx, cy, radius, mPaint);
		for (int i = 0; i < 12; i++) {
			double a = Math.toRadians(i * 30);
			// Every third tick (12, 3, 6 and 9 o'clock) is longer, starting at 82% of the radius
			// instead of 90%.
			float inner = i % 3 == 0 ? radius * 0.82f : radius * 0.9f;
			// Angles run clockwise from 12 o'clock, so x uses sine and y subtracts cosine, because
			// canvas y grows downward.
			canvas.drawLine(cx + (float) Math.sin(a) * inner, cy - (float) Math.cos(a) * inner,
					cx + (float) Math.sin(a) * radius, cy - (float) Math.cos(a) * radius, mPaint);
		}

		// The seconds make the hands sweep smoothly. At 15:30:00, minutes is 30, so the minute
		// hand sits at 30 × 6 = 180° and the hour hand at (15 % 12 + 0.5) × 30 = 105°.
		float minutes = mMinute + mSecond / 60f;
		drawHand(canvas, cx, cy, ((mHour % 12) + minutes / 60f) * 30f, radius * 0.5f, stroke * 2.5f);
		drawHand(canvas, cx, cy, minutes * 6f, radius * 0.75f, stroke * 1.5f);

		if (!mIs24HourFormat) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTextSize(radius / 5f);
			// mHour is always 0-23 whatever the format, so hours 0-11 read AM.
			canvas.drawText(mHour < 12 ? "AM" : "PM", cx, cy + radius * 0.5f, mPaint);
		}
	}

	private void drawHand(Canvas canvas, float cx, float cy, float degrees, float length, float width) {
		double a = Math.toRadians(degrees);
		mPaint.setStrokeWidth(width);
		canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, mPaint);
	}
}
