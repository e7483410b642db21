/*
 * Settings screen that shows the dock preferences from R.xml.dock_serttings without extra setup.
 */
package com.selvira.carhome.prefs;

import android.os.Bundle;

import com.selvira.carhome.R;

public class DockSetting extends ConfigurationActivity {	
	
	
	@Override
	protected int getXmlResource() {
		return R.xml.dock_serttings;
	}
	
	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
	}

}
