/*
 * Shows the first-run setup screen. When PreferencesStorage reports that this is not the app's
 * first launch, MainActivity is started at once. The Next button opens SettingScreenActivity with
 * start_app_btn set to "Show" and a right-to-left slide.
 */
package com.selvira.carhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvira.carhome.dropbox.BaseActivityRestoreDropbox;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.Utils;

public class SetUpScreenActivity extends BaseActivityRestoreDropbox {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!PreferencesStorage.isAppLaunchedFirstTime(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the current task, so MainActivity becomes
            // its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

        setContentView(R.layout.setupscreen);

        Utils.setStatusBarColor(this);

        getActionBar().hide();

        Button startAppButton = (Button) findViewById(R.id.next);

        startAppButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SetUpScreenActivity.this, SettingScreenActivity.class);
                intent.putExtra("start_app_btn", "Show");
                startActivity(intent);
                // Must follow startActivity directly for the custom slide animation to apply.
                overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            }
        });
    }
}
