package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (an analytics service; no served version runs beside the
 * play-services 18 libraries): it hands out trackers that accept hits and send nothing.
 */
public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Ignores trackingId, the property that real trackers send their hits to.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
