// Stand-in for Google Analytics (play-services-analytics, com.google.android.gms.analytics): the
// served library turns itself off under Robolectric (it finds no INTERNET grant) and would deliver
// hits only to Google's servers. Here each tracker keeps what it is sent (Tracker.sentHits).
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
}
