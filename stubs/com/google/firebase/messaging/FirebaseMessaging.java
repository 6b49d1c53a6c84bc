// Stand-in for Firebase Cloud Messaging: a topic subscription is logged (no messages arrive).
package com.google.firebase.messaging;

import android.util.Log;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    /** getInstance() */
    public static FirebaseMessaging a() {
        return INSTANCE;
    }

    /** subscribeToTopic(topic) */
    public void a(String topic) {
        Log.i("FirebaseMessaging", "subscribed to " + topic);
    }
}
