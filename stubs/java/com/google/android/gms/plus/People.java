// Stand-in for the Google+ People API interface (Plus.PeopleApi): only the current person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public interface People {

    /** The signed-in person while the client is connected, else null. */
    Person getCurrentPerson(GoogleApiClient client);
}
