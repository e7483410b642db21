package com.selvira.carhome.appwidget;

import android.content.Context;
import android.content.Intent;

import com.selvira.carhome.SettingScreenActivity;

/**
 * Intents the shortcut screens start.
 */
public class ShortcutPendingIntent {
    private final Context mContext;

    public ShortcutPendingIntent(Context context) {
        mContext = context;
    }

    /**
     * The settings screen as the main screen's settings button opens it (no Start button).
     */
    public Intent createSettingsIntent(int screenId, int cellId) {
        Intent intent = new Intent(mContext, SettingScreenActivity.class);
        intent.putExtra(SettingScreenActivity.START_APP_BUTTON, "Hide");
        intent.putExtra("extra_screen_id", screenId);
        intent.putExtra("CarHomeWidgetCellId", cellId);
        return intent;
    }
}
