package com.selvira.carhome.prefs;

import android.content.Intent;
import android.os.Bundle;

import com.selvira.carhome.R;

/**
 * Lists the launchable applications; the pick comes back (RESULT_OK) as an intent whose
 * component is the chosen application.
 */
public class AllAppsActivity extends ActivityPicker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.applications);
    }

    @Override
    protected Intent getBaseIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return intent;
    }
}
