package com.belvario.utils;

import com.google.android.gms.maps.model.LatLng;

public class GeoUtils {
    private static final double RADIO_TIERRA_KM = 6371;

    /**
     * Great-circle distance in km between two points.
     */
    public static double haversine(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * RADIO_TIERRA_KM * Math.asin(Math.sqrt(h));
    }

    /**
     * Centre of La Paz for "LPZ", of Santa Cruz for any other city.
     */
    public static LatLng getCenterByCiudad(String ciudad) {
        return "LPZ".equals(ciudad) ? new LatLng(-16.49309, -68.12023) : new LatLng(-17.78320, -63.18214);
    }
}
