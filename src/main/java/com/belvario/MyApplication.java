/*
 * Starts Sugar ORM through the SugarApp superclass and the Remember preferences store, named after
 * the package. The analytics Tracker is created on first request and reused after that.
 */
package com.belvario;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;
import com.tumblr.remember.Remember;

/**
 * Starts Sugar ORM (through SugarApp), the preferences store and the analytics tracker.
 */
public class MyApplication extends SugarApp {

    private static final String TRACKING_ID = "UA-00000000-1";
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Remember.init(getApplicationContext(), getPackageName());
    }

    /**
     * Being synchronized stops two concurrent first calls from each creating a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
