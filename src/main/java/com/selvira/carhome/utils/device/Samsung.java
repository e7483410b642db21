/*
 * Maps Samsung device build names to one of two base model codenames, checking the listed variants
 * first and then the codename prefix.
 */
package com.selvira.carhome.utils.device;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Samsung {
    public static final String MANUFACTURER = "samsung";
    public static final String GALAXY_S5 = "klte";
    public static final String NOTE_3 = "hlte";

    /**
     * Several listed variants, such as k3g or SCL23, lack the klte prefix and match only through
     * this set.
     */
    private static final Set<String> DEVICES_GALAXY_S5 = new HashSet<>(Arrays.asList("kltespr", "klteusc",
            "klte", "kltetmo", "kltelra", "kltecan", "klteMetroPCS", "k3g", "kltelgt", "kltevzw", "SCL23", "kwifi",
            "klteatt", "kltektt", "klteskt"));

    private static final Set<String> DEVICES_NOTE_3 = new HashSet<>(Arrays.asList("ha3g", "hltelgt",
            "hlteusc", "hltetmo", "hlteatt", "frescoltelgt", "hlte", "SCL22", "hl3g", "SC-02F",
            "hltespr", "hltektt", "hltecan", "hltevzw", "hllte", "hlteskt"));

    // Maps a device variant name to its base model codename, or null if unknown.
    public static String getDevice(String device) {
        // Device must be non-null, because startsWith runs on any unlisted name, such as kltefoo,
        // which maps to klte by prefix.
        if (DEVICES_GALAXY_S5.contains(device) || device.startsWith(GALAXY_S5)) {
            return GALAXY_S5;

        } else if (DEVICES_NOTE_3.contains(device) || device.startsWith(NOTE_3)) {
            return NOTE_3;
        }

        return null;
    }
}
