/* Stand-in for Google Analytics (its service can't be reached here): trackers log what they are sent. */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** The tracker's settings would come from the XML resource; the stand-in names it by its id. */
    public Tracker newTracker(int configResId) {
        return new Tracker("res:" + configResId);
    }
}
