/*
 * Toggles the system car mode and closes without showing anything: in car mode it leaves car mode
 * and goes home, otherwise it enters car mode and opens car home.
 */
package com.selvira.carhome;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.os.Bundle;

public class DockModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiModeManager uiModeMgr = (UiModeManager)getSystemService(UI_MODE_SERVICE);
        if (uiModeMgr.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            uiModeMgr.disableCarMode(UiModeManager.DISABLE_CAR_MODE_GO_HOME);
        } else {
            uiModeMgr.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
        }

        finish();
    }
}
