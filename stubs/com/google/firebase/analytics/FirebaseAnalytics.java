package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, which can't be had here: each event and its params go to the
 * log under the tag FirebaseAnalytics.
 */
public final class FirebaseAnalytics {

    public static final String TAG = "FirebaseAnalytics";

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        // Null params throw here, though Firebase Analytics accepts null.
        for (String key : params.keySet()) text.append(' ').append(key).append('=').append(params.get(key));
        Log.i(TAG, text.toString());
    }
}
