// Stand-in for the Facebook SDK FacebookSdk: remembers that it was initialised; contacts nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        initialized = true;
    }

    /** Stand-in extra: whether sdkInitialize was called. */
    public static boolean isInitialized() {
        return initialized;
    }
}
