/*
 * Sets up shared singletons once when the process starts, and gives the rest of the app static
 * tracking calls that only write to the Android log under one tag.
 */
package com.telvabex.tpeandroid;

import android.app.Application;
import android.util.Log;

import app.cpa.CpaManager;
import app.network.VolleyManager;
import app.sunmoon.AppSettings;

/**
 * The application: sets up the settings, and writes the screens, events and errors that the app
 * tracks to the log.
 */
public class TPEApplication extends Application {

    private static final String TAG = "TPEApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.getInstance(this);
        // CpaManager gets the application as its context and a fresh Volley queue through its
        // public fields.
        CpaManager.getInstance().context = this;
        CpaManager.getInstance().requestQueue = VolleyManager.getInstance(this).createQueue();
    }

    public static void trackScreen(String name) {
        Log.i(TAG, "screen " + name);
    }

    public static void trackException(Throwable e) {
        Log.w(TAG, "exception", e);
    }

    public static void trackEvent(String label, long value) {
        Log.i(TAG, "event " + label + " " + value);
    }

    public static void logEvent(String label, long value) {
        trackEvent(label, value);
    }

    /**
     * With no value given, 0 is logged, so logEvent("share") writes "event share 0".
     */
    public static void logEvent(String label) {
        trackEvent(label, 0L);
    }
}
