package com.selvira.carhome.prefs.preferences;

/**
 * The look of the main screen and the brightness mode, as PreferencesStorage loads them.
 * Changes made here are kept only when PreferencesStorage.saveMain writes them back.
 */
public class Main {
	private int mBackgroundColor;
	private int mFontColor;
	private int mFontSize;
	private String mIconsScale;
	private String mSkin;
	private String mBrightness;

	Main(int backgroundColor, int fontColor, int fontSize, String iconsScale, String skin, String brightness) {
		mBackgroundColor = backgroundColor;
		mFontColor = fontColor;
		mFontSize = fontSize;
		mIconsScale = iconsScale;
		mSkin = skin;
		mBrightness = brightness;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public int getFontColor() {
		return mFontColor;
	}

	public int getFontSize() {
		return mFontSize;
	}

	public String getIconsScale() {
		return mIconsScale;
	}

	public void setIconsScaleString(String iconsScale) {
		mIconsScale = iconsScale;
	}

	public String getSkin() {
		return mSkin;
	}

	public void setSkin(String skin) {
		mSkin = skin;
	}

	public String getBrightness() {
		return mBrightness;
	}
}
