// Stand-in for Tumblr's Remember: static key/value storage over one SharedPreferences file, written with commit().
package com.tumblr.remember;

import android.content.Context;
import android.content.SharedPreferences;

public final class Remember {

    private static SharedPreferences preferences;

    private Remember() {
    }

    /** Opens (or creates) the preferences file called name; call again to switch files or contexts. */
    public static synchronized void init(Context context, String name) {
        Context app = context.getApplicationContext();
        preferences = (app != null ? app : context).getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static synchronized SharedPreferences prefs() {
        if (preferences == null) {
            throw new IllegalStateException("Remember.init(Context, String) was not called");
        }
        return preferences;
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static int getInt(String key, int fallback) {
        try {
            return prefs().getInt(key, fallback);
        } catch (ClassCastException e) {
            return fallback;
        }
    }

    /** A null value removes the key. */
    public static void putString(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).commit();
        } else {
            prefs().edit().putString(key, value).commit();
        }
    }

    public static String getString(String key, String fallback) {
        try {
            return prefs().getString(key, fallback);
        } catch (ClassCastException e) {
            return fallback;
        }
    }

    /** Removes every key. */
    public static void clear() {
        prefs().edit().clear().commit();
    }
}
