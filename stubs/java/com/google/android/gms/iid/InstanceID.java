// Stand-in for the Play services InstanceID: a per-install id kept in SharedPreferences and tokens derived from it;
// talks to no server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "stub.gms.iid";
    private static final String KEY_ID = "instance_id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    /** The id itself lives in the app's SharedPreferences, so every instance gives the same tokens. */
    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    /**
     * A token that stays the same for this install (until the app data is cleared) and this
     * authorizedEntity/scope pair.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0) {
            throw new IllegalArgumentException("authorizedEntity is empty");
        }
        if (scope == null || scope.length() == 0) {
            throw new IllegalArgumentException("scope is empty");
        }
        return getInstallId(context) + ":" + scope + "-" + Integer.toHexString((authorizedEntity + "|" + scope).hashCode());
    }

    private static synchronized String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
