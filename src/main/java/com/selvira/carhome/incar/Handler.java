package com.selvira.carhome.incar;

/**
 * MainActivity sets isAutorunaApp on a fresh start; InCarService starts the autorun app while it
 * is true and then clears it, so the app runs once per start.
 */
public class Handler {
    public static boolean isAutorunaApp = false;
}
