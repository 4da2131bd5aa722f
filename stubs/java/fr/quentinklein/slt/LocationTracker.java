// Stand-in for Simple Location Tracker's LocationTracker: asks the system LocationManager for updates from the
// providers the settings name, on the main looper, from construction until stopListen().
package fr.quentinklein.slt;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

public abstract class LocationTracker {

    private static final String TAG = "LocationTracker";

    private final LocationManager locationManager;
    private final TrackerSettings settings;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onLocationFound(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /** Starts listening right away. */
    public LocationTracker(Context context, TrackerSettings settings) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.settings = settings != null ? settings : new TrackerSettings();
        startListen();
    }

    private void startListen() {
        if (locationManager == null) {
            Log.w(TAG, "no LocationManager");
            return;
        }
        if (settings.shouldUseGPS()) {
            request(LocationManager.GPS_PROVIDER);
        }
        if (settings.shouldUseNetwork()) {
            request(LocationManager.NETWORK_PROVIDER);
        }
        if (settings.shouldUsePassive()) {
            request(LocationManager.PASSIVE_PROVIDER);
        }
    }

    private void request(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, settings.getTimeBetweenUpdates(),
                    settings.getMetersBetweenUpdates(), listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "no permission for location updates from " + provider, e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "cannot listen to provider " + provider, e);
        }
    }

    /** Removes the location updates; no more fixes are delivered. */
    public void stopListen() {
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(listener);
            } catch (SecurityException e) {
                Log.e(TAG, "cannot remove location updates", e);
            }
        }
    }

    public abstract void onLocationFound(Location location);

    /**
     * Never called in this stub, which sets no timeout, unlike the library, which calls it when no
     * fix arrives within the settings' timeout.
     */
    public abstract void onTimeout();
}
