/*
 * Holds three boolean home preferences, each in a private field with its own getter and setter;
 * every field starts false until set, and nothing here checks the values.
 */
package com.selvira.carhome.prefs.preferences;

/**
 * The entity used to read set the home preferences
 */
public class HomeSetting {
	private boolean measuermentUnit;

	public boolean isMeasuermentUnit() {
		return this.measuermentUnit;
	}

	public void setMeasuermentUnit(boolean measuermentUnit) {
		this.measuermentUnit = measuermentUnit;
	}

	
	
	private boolean  isTactile;

	public boolean isTactile() {
		return this.isTactile;
	}

	public void setTactile(boolean isTactile) {
		this.isTactile = isTactile;
	}

	
	
	private boolean isScreentimeOut;

	public void setScreenTimeOut(boolean isScreentimeOut) {
		this.isScreentimeOut = isScreentimeOut;
	}

	/**
	 * Uses a get prefix rather than is, unlike the other two boolean getters.
	 */
	public boolean getScreenTimeOut() {
		return this.isScreentimeOut;
	}

}
