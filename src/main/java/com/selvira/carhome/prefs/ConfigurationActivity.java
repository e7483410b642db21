package com.selvira.carhome.prefs;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Base of the preference screens: loads the screen's XML, then lets the subclass wire it up.
 */
public abstract class ConfigurationActivity extends PreferenceActivity {

    protected Context mContext;

    protected abstract int getXmlResource();

    protected abstract void onCreateImpl(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        addPreferencesFromResource(getXmlResource());
        onCreateImpl(savedInstanceState);
    }
}
