// Stand-in for Google Analytics (Play services) Tracker: keeps the last hit in memory; sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void send(Map<String, String> hit) {
        lastHit = hit == null ? null : new HashMap<String, String>(hit);
    }

    /** Stand-in extra: a copy of the last hit sent, or null. */
    public synchronized Map<String, String> getLastHit() {
        return lastHit == null ? null : new HashMap<String, String>(lastHit);
    }

    /** Stand-in extra: the tracking id given to newTracker. */
    public String getTrackingId() {
        return trackingId;
    }
}
