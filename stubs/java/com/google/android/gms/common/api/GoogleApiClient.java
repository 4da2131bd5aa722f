// Stand-in for the Play services GoogleApiClient: signs in the account named by the system properties
// stub.google.id / stub.google.name (read at connect()); with none set it stays signed out.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean connected;
    private boolean connecting;
    /** Bumped by every connect()/disconnect(), so a stale posted answer is dropped. */
    private int attempt;
    private String accountId;
    private String accountName;
    private String accountEmail;

    private GoogleApiClient(Builder builder) {
        this.callbacks = new ArrayList<ConnectionCallbacks>(builder.callbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    /**
     * With stub.google.id and stub.google.name set, the client becomes connected and onConnected(null)
     * is posted to the main looper; otherwise onConnectionFailed is posted with SIGN_IN_REQUIRED.
     * Does nothing while already connected or connecting.
     */
    public synchronized void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        final int thisAttempt = ++attempt;
        final String id = System.getProperty("stub.google.id");
        final String name = System.getProperty("stub.google.name");
        final String email = System.getProperty("stub.google.email");
        final boolean signedIn = id != null && id.length() > 0 && name != null && name.length() > 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (GoogleApiClient.this) {
                    if (thisAttempt != attempt) {
                        return;
                    }
                    connecting = false;
                    if (signedIn) {
                        connected = true;
                        accountId = id;
                        accountName = name;
                        accountEmail = email;
                    }
                }
                if (signedIn) {
                    for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                    for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public synchronized void disconnect() {
        attempt++;
        connected = false;
        connecting = false;
        accountId = null;
        accountName = null;
        accountEmail = null;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isConnecting() {
        return connecting;
    }

    /** Stand-in extra (used by Plus): the signed-in account id while connected, else null. */
    public synchronized String getStubAccountId() {
        return connected ? accountId : null;
    }

    /** Stand-in extra (used by Plus): the signed-in display name while connected, else null. */
    public synchronized String getStubAccountName() {
        return connected ? accountName : null;
    }

    /** Stand-in extra (used by Plus): the stub.google.email read at connect() while connected, else null. */
    public synchronized String getStubAccountEmail() {
        return connected ? accountEmail : null;
    }
}
