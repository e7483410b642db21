/*
 * Stand-in for Google's HotwordServiceClient ("OK Google" detection on the home screen). The real
 * client talks to the hotword service inside the Google app and is not served as a library, so
 * this plain class only keeps the state BaseMainActivity tells it: attached to a window, and
 * whether detection is requested. No voice detection happens.
 */
package com.google.android.hotword.client;

import android.app.Activity;

public class HotwordServiceClient {

    private boolean mAttached;
    private boolean mDetectionRequested;

    public HotwordServiceClient(Activity activity) {
    }

    public void onAttachedToWindow() {
        mAttached = true;
    }

    public void onDetachedFromWindow() {
        mAttached = false;
    }

    public void requestHotwordDetection(boolean detect) {
        mDetectionRequested = detect;
    }
}
