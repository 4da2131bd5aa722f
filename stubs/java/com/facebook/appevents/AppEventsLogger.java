// Stand-in for the Facebook SDK AppEventsLogger: sends nothing.
package com.facebook.appevents;

import android.content.Context;

/**
 * Discards every event, unlike the SDK, which uploads logged events.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
