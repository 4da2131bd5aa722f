// Stand-in for Google Analytics (Play services) Tracker: sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
