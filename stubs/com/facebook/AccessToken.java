package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's access token: it carries the signed-in profile (name, email)
 * that the Graph "me" request answers with.
 */
public class AccessToken {

    final Bundle profile;

    public AccessToken(Bundle profile) {
        this.profile = profile;
    }
}
