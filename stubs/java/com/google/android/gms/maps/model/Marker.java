// Stand-in for the Google Maps Android API v2 Marker: an in-memory marker; remove() marks it removed so the map drops it.
package com.google.android.gms.maps.model;

public final class Marker {

    private volatile LatLng position;
    private final String title;
    private volatile boolean removed;

    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position is set for this marker");
        }
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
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
        return "Marker{position=" + position + ", title=" + title + (removed ? ", removed" : "") + "}";
    }
}
