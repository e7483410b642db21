/*
 * Holds the full names of two custom permissions, one for reading and one for writing settings.
 */
package com.selvira.carhome;

public final class Manifest {
    public static final class permission {
        public static final String READ_SETTINGS = "com.selvira.carhome.permission.READ_SETTINGS";

        public static final String WRITE_SETTINGS = "com.selvira.carhome.permission.WRITE_SETTINGS";
    }
}
