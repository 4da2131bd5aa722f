// Stand-in for the Play services OAuth Scope: a named marker passed to GoogleApiClient.Builder.addScope.
package com.google.android.gms.common.api;

public final class Scope {

    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
