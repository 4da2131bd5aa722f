// Stand-in for the Google+ Person model: just the id and display name of the signed-in account.
package com.google.android.gms.plus.model.people;

public interface Person {

    String getId();

    String getDisplayName();
}
