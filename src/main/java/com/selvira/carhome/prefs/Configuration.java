package com.selvira.carhome.prefs;

/**
 * State shared by the backup and restore flows of the settings screen.
 */
public class Configuration {
    /** Set while a Dropbox backup waits for sign-in. */
    public static boolean isBackupx = false;
    /** Set while a Dropbox restore waits for sign-in. */
    public static boolean isRestorex = false;
    /** File name endings the folder browser lists; "*" lists every file. */
    public static String[] mFileFilter = { "*" };
}
