// Stand-in for the Google Maps Android API v2 Polyline: an in-memory line; keeps a copy of its points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private volatile boolean removed;

    public Polyline(PolylineOptions options) {
        this.points = options.getPoints();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        removed = true;
    }

    /** Stand-in extra: true once remove() was called (or the map was cleared). */
    public boolean isRemoved() {
        return removed;
    }

    @Override
    public String toString() {
        return "Polyline{points=" + points.size() + ", color=0x" + Integer.toHexString(color) + (removed ? ", removed" : "") + "}";
    }
}
