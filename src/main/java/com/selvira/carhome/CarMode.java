/*
 * Holds two process-wide flags, whether car mode is on and whether the device is docked. Every get
 * and set goes through one shared lock, so each thread sees the latest value written.
 */
package com.selvira.carhome;

public class CarMode {
    private static boolean sCarModeEnabled = false;
    private static boolean sDocked = false;
    private static final Object sLock = new Object();
    
    public static boolean isCarModeEnabled() {
        synchronized (sLock) {
            return sCarModeEnabled;
        }
    }
    
    public static void setCarMode(boolean enabled) {
        synchronized (sLock) {
            sCarModeEnabled = enabled;
        }
    }

    public static boolean isDocked() {
        synchronized (sLock) {
            return sDocked;
        }
    }

    public static void setDocked(boolean docked) {
        synchronized (sLock) {
            sDocked = docked;
        }
    }
}
