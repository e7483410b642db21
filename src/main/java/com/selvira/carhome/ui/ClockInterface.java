/*
 * Clock views implement this to show the time and set 24-hour format.
 */
package com.selvira.carhome.ui;

public interface ClockInterface {
    void showTime();
    void setIs24HourFormat(boolean is24HourFormat);
}
