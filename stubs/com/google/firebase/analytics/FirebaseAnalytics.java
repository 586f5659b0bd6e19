/* Stand-in for Firebase Analytics (its service can't be reached here): events are logged. */
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * logEvent only writes each event to the log, where Firebase Analytics uploads it.
 */
public class FirebaseAnalytics {

    static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
    }

    public static class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }
}
