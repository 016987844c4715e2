// Stand-in for Firebase Cloud Messaging's registration (not served by the registry): hands out
// this install's push token, made up once per process as no push server is reachable here. (The
// real getToken answers through a Task; here the token is returned at once.)
package com.google.firebase.messaging;

import java.util.UUID;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /**
     * A new token each process here, whereas an FCM token lasts across app restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
