// Stand-in for the Facebook SDK AppEventsLogger: keeps the logged event names in memory; sends nothing.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<String> loggedEvents = new ArrayList<String>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        synchronized (loggedEvents) {
            loggedEvents.add(eventName);
        }
    }

    /** Nothing to do without a server. */
    public static void activateApp(Context context) {
    }

    /** Nothing to do without a server. */
    public static void deactivateApp(Context context) {
    }

    /** Stand-in extra: a copy of every event name logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<String>(loggedEvents);
        }
    }
}
