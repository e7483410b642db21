/*
 * Stand-in for the Crittercism crash-reporting agent. The served agent
 * (crittercism-android-agent 5.0.6) throws "Invalid appID" on the placeholder id that
 * MainActivity.onCreate passes, so the main screen could never open, and a crash-reporting
 * service is not rebuilt here. This plain class only records the id it was given.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

    private static String sAppId;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }
}
