package com.belnofen.music.utils;

import com.belnofen.music.OneMusicApp;

/**
 * Sends a screen view to Google Analytics through OneMusicApp.sendTracker.
 */
public class GoogleAnalyticsLog {

    /**
     * Named after the caller, as "Class.method".
     */
    public static void addGALog() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String className = caller.getClassName();
        addGALog(className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName());
    }

    public static void addGALog(String name) {
        OneMusicApp.sendTracker(OneMusicApp.getApplication(), name);
    }
}
