/*
 * Mutable static fields shared process-wide, starting as empty strings or zero until assigned.
 */
package com.selvira.carhome.utils;

public class WeatherConstants {

  public static String kph_mph = "";

  public static String time = "";

  public static String speed = "";

  public static double direction = 0.0;

  public static int resId = 0;
}
