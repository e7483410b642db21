/*
 * Resolves the running device to a base model codename from its build manufacturer and device
 * strings, returning null for anything other than Samsung.
 */
package com.selvira.carhome.utils.device;

import android.os.Build;

public class Device {
    public static final String HTC_DEVICE = "HTC";

    public static String get() {
        return get(Build.MANUFACTURER, Build.DEVICE);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The manufacturer match is case-sensitive, so only the exact lowercase value reaches the
     * Samsung lookup.
     */
    public static String get(String manufacturer, String device) {
        if (Samsung.MANUFACTURER.equals(manufacturer)) {
            return Samsung.getDevice(device);
        }

        return null;
    }
}
