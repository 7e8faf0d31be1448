package com.google.android.gms.auth.api.signin;

import android.os.Bundle;

/**
 * Stand-in for the account that Google Sign-In hands back, read from the picker's result extras.
 */
public class GoogleSignInAccount {

    private final Bundle extras;

    GoogleSignInAccount(Bundle extras) {
        this.extras = extras;
    }

    public String getId() {
        return extras.getString("id");
    }

    public String getIdToken() {
        return extras.getString("idToken");
    }

    public String getEmail() {
        return extras.getString("email");
    }

    public String getDisplayName() {
        return extras.getString("displayName");
    }

    public String getGivenName() {
        return extras.getString("givenName");
    }
}
