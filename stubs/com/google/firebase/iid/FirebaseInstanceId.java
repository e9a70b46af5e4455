// Stand-in for Firebase Cloud Messaging, which can't be had here: only the members the app calls.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Gives this process's push token, made once from a random UUID.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}
