/*
 * Holds the action, extra key and start and stop values of a state broadcast; subclasses supply
 * onReceive.
 */
package com.selvira.carhome.incar;

import android.content.BroadcastReceiver;

public abstract class StateChangeBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_STATE = "com.selvira.carhome.action.state";
    public static final String EXTRA_STATE  = "state";
    public static final int STATE_START  = 1;
    public static final int STATE_STOP   = 2;
}
