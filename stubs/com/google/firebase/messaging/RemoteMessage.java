package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's message: a data message, its data the delivering intent's
 * extras.
 */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            // Every extra becomes data here; Firebase leaves out its reserved keys, such as from.
            for (String key : extras.keySet()) data.put(key, String.valueOf(extras.get(key)));
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Data messages carry no notification part. */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
