package com.selvira.carhome;

/**
 * Plain data holders used by the settings screen.
 */
public class Infoset {

	/**
	 * One row of the settings list. dataType is one of SettingScreenActivity's VALUE_STRING,
	 * VALUE_BOOLEAN and VALUE_NONE; key and defaultValue name the preference the row shows, and
	 * flurryEvent is logged when the row's check box changes.
	 */
	public static class SettingsDataInfoset {
		public String key;
		public String title;
		public String summary;
		public String dataType;
		public String defaultValue;
		public String flurryEvent;

		public SettingsDataInfoset(String key, String title, String summary,
				String dataType, String defaultValue, String flurryEvent) {
			this.key = key;
			this.title = title;
			this.summary = summary;
			this.dataType = dataType;
			this.defaultValue = defaultValue;
			this.flurryEvent = flurryEvent;
		}
	}
}
