// Stand-in for the Facebook SDK FacebookSdk: there is nothing to initialise; contacts nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
