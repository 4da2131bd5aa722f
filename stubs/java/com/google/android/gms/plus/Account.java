// Stand-in for the Google+ Account API interface (Plus.AccountApi): only the account name (e-mail).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {

    /** The stub.google.email property read at connect() while the client is connected, else null. */
    String getAccountName(GoogleApiClient client);
}
