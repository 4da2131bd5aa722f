// Stand-in for the Google+ Plus entry point: API and scope tokens, and People/Account APIs answered from the
// stand-in GoogleApiClient's signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

    public static final Api API = new Api("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            final String id = client.getStubAccountId();
            final String name = client.getStubAccountName();
            if (id == null) {
                return null;
            }
            return new Person() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getDisplayName() {
                    return name;
                }

                @Override
                public String toString() {
                    return "Person{id=" + id + ", displayName=" + name + "}";
                }
            };
        }
    };

    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            return client.getStubAccountEmail();
        }
    };

    private Plus() {
    }
}
