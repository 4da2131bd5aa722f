// Stand-in for the Google Maps Android API v2 CameraUpdate: a target and, unless it keeps the current one, a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final boolean keepsZoom;

    CameraUpdate(LatLng target, float zoom, boolean keepsZoom) {
        if (target == null) {
            throw new NullPointerException("null camera target");
        }
        this.target = target;
        this.zoom = zoom;
        this.keepsZoom = keepsZoom;
    }

    /** The camera position after this update is applied to the current one. */
    CameraPosition applyTo(CameraPosition current) {
        return new CameraPosition(target, keepsZoom ? current.zoom : zoom);
    }

    @Override
    public String toString() {
        return "CameraUpdate{target=" + target + ", zoom=" + (keepsZoom ? "current" : String.valueOf(zoom)) + "}";
    }
}
