// Stand-in for Google Analytics' Tracker (play-services-analytics), see GoogleAnalytics: it records
// every hit it is sent, with the tracking id and the screen name set before it, as the real tracker
// would send them (measurement protocol names: &t hit type, &cd screen name, &tid tracking id).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<>());

    private final String trackingId;
    private volatile String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        sentHits.add(hit);
    }
}
