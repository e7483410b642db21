/*
 * Reacts to dock and UI-mode broadcasts by updating the CarMode docked and car-mode flags,
 * starting or stopping the in-car services, and rebroadcasting a start or stop state on
 * StateChangeBroadcastReceiver.ACTION_STATE. A dock event whose state is undocked goes straight to
 * undock. Otherwise, on HTC devices, a dock event forces car mode and opens MainActivity once the
 * app has been launched. Enter and exit actions for car or desk mode are routed to dock and
 * undock, and both of those end by sending the state broadcast that listeners such as the main
 * activity react to.
 */
package com.selvira.carhome;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.selvira.carhome.incar.FloatingShortcutService;
import com.selvira.carhome.incar.StateChangeBroadcastReceiver;
import com.selvira.carhome.prefs.preferences.PreferencesStorage;
import com.selvira.carhome.utils.IntentUtils;
import com.selvira.carhome.utils.Utils;
import com.selvira.carhome.utils.device.Device;

public class ActionDockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logd("ActionDockReceiver: " + intent.toString());
        String act = intent.getAction();
        if(act.equals(Intent.ACTION_DOCK_EVENT)){
            // A dock event that carries no state extra defaults to undocked, so it is handled as
            // an undock.
            int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
            if(state == Intent.EXTRA_DOCK_STATE_UNDOCKED){
                undock(context);
                // Returning here stops the HTC branch below from re-entering car mode and
                // restarting MainActivity right after undocking.
                return;
            }
        }
        if(PreferencesStorage.getAppLaunchedState(context)){
            boolean isHtc = Device.getManufacturer().equals("HTC");
            if(isHtc && act.equals(Intent.ACTION_DOCK_EVENT)) {
                    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
                    // Car mode is enabled only when the UI is not already in it, so a repeated
                    // dock event does not re-trigger the car home.
                    if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_CAR) {
                        uiModeManager.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);

                    }
                    // This HTC path sets the docked flag but does not go through dock(), so
                    // CarMode's car-mode flag is left unchanged here.
                    CarMode.setDocked(true);
                    Intent mainIntent = new Intent(context,MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);

                    sendBroadcast(context, StateChangeBroadcastReceiver.STATE_START);
            }
        }
        if(UiModeManager.ACTION_ENTER_CAR_MODE.equals(act) || UiModeManager.ACTION_ENTER_DESK_MODE.equals(act)){
            dock(context, act);
        }
        else if(UiModeManager.ACTION_EXIT_CAR_MODE.equals(act) || UiModeManager.ACTION_EXIT_DESK_MODE.equals(act)){
            undock(context);
        }
    }

    private void dock(Context context, String act){
        CarMode.setDocked(true);
        // Desk mode marks the device docked but sets car mode false; only ACTION_ENTER_CAR_MODE
        // sets it true.
        CarMode.setCarMode(UiModeManager.ACTION_ENTER_CAR_MODE.equals(act));
        Log.e("bluetooth dock", "---");
            /* Device specific magic for Kitkat car mode */
        if (Utils.IS_KITKAT_OR_GREATER) {
            final String device = Device.get();
            Utils.logd("Device: " + device);
            //On this device the main activity has to be started manually
            if ("klte".equals(device)) {
                Intent mainIntent =Utils.createMainActivityIntent();
                // The intent comes from Utils and is started with the receiver's context.
                context.startActivity(mainIntent);
            }
        }
        //Notify listeners that the device is docked
        sendBroadcast(context, StateChangeBroadcastReceiver.STATE_START);
    }

    private void undock(Context context) {
        // Both flags are cleared before the services stop, so anything that checks CarMode
        // afterwards already sees the undocked state.
        CarMode.setDocked(false);
        CarMode.setCarMode(false);
        Log.e("bluetooth undock", "---");
        //Do our best to shut down the service if it exists
        context.stopService(new Intent(context, FloatingShortcutService.class));
        //Stop the in car mode service
        IntentUtils.stopInCarModeService(context);
        //Send broadcast here for main activity if its listening (i.e. not swiped away).
        sendBroadcast(context, StateChangeBroadcastReceiver.STATE_STOP);
    }

    //Helper method to send the "action.state" broadcast
    private void sendBroadcast(Context context, int state) {
        // Receivers read the state with EXTRA_STATE, and BaseMainActivity's receiver treats a
        // missing value as STATE_START.
        Intent intent = new Intent(StateChangeBroadcastReceiver.ACTION_STATE);
        intent.putExtra(StateChangeBroadcastReceiver.EXTRA_STATE, state);
        context.sendBroadcast(intent);
    }
}
