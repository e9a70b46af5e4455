// Stand-in for Firebase Cloud Messaging, which can't be had here: only the members the app calls.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message carrying its data pairs.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
