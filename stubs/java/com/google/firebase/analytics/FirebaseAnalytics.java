/*
 * Stand-in for Firebase Analytics (served only as an AAR): an event the code logs is written to the
 * log and nothing else is recorded or sent.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SEARCH = "search";
    }

    public static final class Param {
        public static final String SEARCH_TERM = "search_term";
        public static final String SUCCESS = "success";
    }

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
