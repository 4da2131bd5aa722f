// Stand-in for the Google Maps Android API v2 BitmapDescriptor: remembers which image was asked for; loads nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /** Drawable resource id, or 0 for the default marker. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    @Override
    public String toString() {
        return resourceId == 0 ? "BitmapDescriptor{defaultMarker}" : "BitmapDescriptor{resource=0x" + Integer.toHexString(resourceId) + "}";
    }
}
