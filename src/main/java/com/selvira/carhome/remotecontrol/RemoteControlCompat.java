/*
 * Chooses one remote control back end by platform level and drives it: the MediaSession one from
 * Lollipop on, the RemoteController one on KitKat, and none below KitKat, where every call is
 * skipped. Both back ends need the app to be an enabled notification listener.
 * isNotificationListenerEnabled reads that setting and stores the outcome in a flag, which
 * serviceEnable, serviceDisable and showDialog all read. showDialog asks the user for access, and
 * activityResult starts the back end once access is granted.
 */
package com.selvira.carhome.remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selvira.carhome.MainActivity;
import com.selvira.carhome.R;
import com.selvira.carhome.utils.Utils;

public class RemoteControlCompat {

    /**
     * Starts false, so serviceEnable and serviceDisable act before any check has run; only
     * isNotificationListenerEnabled changes it.
     */
    protected boolean mIsNotifiactionDisable = false;
    /**
     * Request code for the notification listener settings screen opened from showDialog.
     */
    public static final int RESULT_NOTIFIACTION_LISTENER = 11;

    private final Activity mActivity;
    private RemoteControlLollipop mRemoteControlServiceLollipop;
    private RemoteControlKitkat mRemoteControlServiceKitkat;

    /**
     * At most one back end is built, and the listener is handed to it only here.
     */
    public RemoteControlCompat(Activity activity, MetaDataChangeListener listener) {
        mActivity = activity;

        if (Utils.IS_LOLLIPOP_OR_GREATER) {
            mRemoteControlServiceLollipop = new RemoteControlLollipop(activity.getApplicationContext());
            mRemoteControlServiceLollipop.setMediaControllerListener(listener);
        } else if (Utils.IS_KITKAT_OR_GREATER && Utils.IS_BELOW_LOLLIPOP) {
            mRemoteControlServiceKitkat = new RemoteControlKitkat(activity);
            mRemoteControlServiceKitkat.setMediaControllerListener(listener);
        }
    }

    public void serviceEnable(){
        if (!mIsNotifiactionDisable) {
            if (Utils.IS_LOLLIPOP_OR_GREATER) {
                mRemoteControlServiceLollipop.setRemoteControllerEnabled();
            } else if (Utils.IS_KITKAT_OR_GREATER && Utils.IS_BELOW_LOLLIPOP) {
                mRemoteControlServiceKitkat.serviceEnable();
            }
        }
    }

    public void serviceDisable(){
        if (!mIsNotifiactionDisable) {
            if (Utils.IS_LOLLIPOP_OR_GREATER) {
                mRemoteControlServiceLollipop.setRemoteControllerDisabled();
            } else if (Utils.IS_KITKAT_OR_GREATER && Utils.IS_BELOW_LOLLIPOP) {
                mRemoteControlServiceKitkat.serviceDisable();
            }
        }
    }

    /**
     * The setting is read again, which also refreshes the flag, and the back end is started only
     * if access is now on.
     */
    public void activityResult() {
        if (isNotificationListenerEnabled()){
            serviceEnable();
        }
    }

    /**
     * Is Notification Service Enabled.
     * Verifies if the notification listener service is enabled.
     * @return True if enabled, false otherwise.
     */
    public boolean isNotificationListenerEnabled() {
        boolean enabled = true;
        // The setting is one string of enabled listener component names, so the package name is
        // searched for as a substring; a null string counts as disabled.
        final String flat = Settings.Secure.getString(mActivity.getContentResolver(),
                "enabled_notification_listeners");
        String pkgName = mActivity.getPackageName();

        if (flat != null && flat.contains(pkgName)) {
            mIsNotifiactionDisable = false;
            enabled = true;
        } else {
            mIsNotifiactionDisable = true;
            enabled = false;
        }

        return enabled;
    }

    public void showDialog() {
        // Relies on the flag from an earlier isNotificationListenerEnabled call; without one, the
        // dialog is skipped.
        if (mIsNotifiactionDisable) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

            alertDialog.setTitle(mActivity.getResources().getString(R.string.notification_settings_title));

            alertDialog
                    .setMessage(mActivity.getResources().getString(R.string.notification_settings_desc));

            alertDialog.setPositiveButton(
                    mActivity.getResources().getString(R.string.notification_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            mActivity.startActivityForResult(intent, RESULT_NOTIFIACTION_LISTENER);
                        }
                    });

            // Declining, cancelling and the already-enabled branch all go on to the location
            // dialog, so the host activity must be a MainActivity.
            alertDialog.setNegativeButton(mActivity.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity)mActivity).locationDialog();
                        }
                    });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((MainActivity)mActivity).locationDialog();
                }
            });

            AlertDialog alert = alertDialog.create();

            // Showing a dialog for a finishing activity can fail, so it is skipped then; other
            // failures to show are printed rather than thrown.
            if (!mActivity.isFinishing()) {
                try {
                    alert.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else{
            ((MainActivity)mActivity).locationDialog();
        }
    }
}
