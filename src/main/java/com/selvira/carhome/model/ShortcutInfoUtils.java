package com.selvira.carhome.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.selvira.carhome.utils.UtilitiesBitmap;

public class ShortcutInfoUtils {

    /**
     * A shortcut to one of the app's own screens, with its icon and title from resources.
     */
    public static ShortcutInfo createCustomShortcut(Context context, ComponentName component, int iconRes, int titleRes) {
        ShortcutInfo info = new ShortcutInfo();
        info.intent = launchIntent(component);
        info.title = context.getString(titleRes);
        info.mIcon = UtilitiesBitmap.createSystemIconBitmap(context.getResources().getDrawable(iconRes), context);
        info.isApplication = true;
        return info;
    }

    /**
     * A shortcut that launches the application named by the intent's component, with the label
     * and icon the package manager gives; null when the component is not installed.
     */
    public static ShortcutInfo infoFromApplicationIntent(Context context, Intent data) {
        PackageManager pm = context.getPackageManager();
        ComponentName component = data.getComponent();
        ActivityInfo activityInfo;
        try {
            activityInfo = pm.getActivityInfo(component, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.intent = launchIntent(component);
        info.title = activityInfo.loadLabel(pm).toString();
        info.mIcon = UtilitiesBitmap.createSystemIconBitmap(activityInfo.loadIcon(pm), context);
        info.isApplication = true;
        return info;
    }

    private static Intent launchIntent(ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }
}
