// Stand-in for the Google Maps Android API v2 GoogleMap: keeps camera, markers and polylines in memory; renders nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnCameraChangeListener onCameraChangeListener;

    GoogleMap() {
    }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public synchronized Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Moves the camera at once (nothing is animated) and tells the camera listener. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        final CameraPosition position;
        final OnCameraChangeListener listener;
        synchronized (this) {
            cameraPosition = update.applyTo(cameraPosition);
            position = cameraPosition;
            listener = onCameraChangeListener;
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCameraChange(position);
                }
            });
        }
    }

    public synchronized CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public synchronized void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    /** Removes every marker and polyline. */
    public synchronized void clear() {
        for (Marker marker : markers) {
            marker.remove();
        }
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        markers.clear();
        polylines.clear();
    }

    /** Stand-in extra: the markers on the map now, in the order they were added (removed ones excluded). */
    public synchronized List<Marker> getMarkers() {
        Iterator<Marker> it = markers.iterator();
        while (it.hasNext()) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
        return new ArrayList<Marker>(markers);
    }

    /** Stand-in extra: the polylines on the map now, in the order they were added (removed ones excluded). */
    public synchronized List<Polyline> getPolylines() {
        Iterator<Polyline> it = polylines.iterator();
        while (it.hasNext()) {
            if (it.next().isRemoved()) {
                it.remove();
            }
        }
        return new ArrayList<Polyline>(polylines);
    }
}
