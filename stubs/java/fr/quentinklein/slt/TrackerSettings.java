// Stand-in for Simple Location Tracker's TrackerSettings: which providers to use and how often to be told.
package fr.quentinklein.slt;

public class TrackerSettings {

    private boolean useGPS = true;
    private boolean useNetwork = true;
    private boolean usePassive = true;
    private long timeBetweenUpdates = 0;
    private float metersBetweenUpdates = 0;

    public TrackerSettings() {
    }

    public TrackerSettings setUseGPS(boolean useGPS) {
        this.useGPS = useGPS;
        return this;
    }

    public TrackerSettings setUseNetwork(boolean useNetwork) {
        this.useNetwork = useNetwork;
        return this;
    }

    public TrackerSettings setUsePassive(boolean usePassive) {
        this.usePassive = usePassive;
        return this;
    }

    /** Minimum time between fixes in milliseconds (default 0). */
    public TrackerSettings setTimeBetweenUpdates(long millis) {
        this.timeBetweenUpdates = millis;
        return this;
    }

    /** Minimum distance between fixes in metres (default 0). */
    public TrackerSettings setMetersBetweenUpdates(float meters) {
        this.metersBetweenUpdates = meters;
        return this;
    }

    public boolean shouldUseGPS() {
        return useGPS;
    }

    public boolean shouldUseNetwork() {
        return useNetwork;
    }

    public boolean shouldUsePassive() {
        return usePassive;
    }

    public long getTimeBetweenUpdates() {
        return timeBetweenUpdates;
    }

    public float getMetersBetweenUpdates() {
        return metersBetweenUpdates;
    }
}
