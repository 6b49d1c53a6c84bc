// Stand-in for Firebase Cloud Messaging: keeps the topics subscribed to (no messages arrive).
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = ConcurrentHashMap.newKeySet();

    private FirebaseMessaging() {
    }

    /** getInstance() */
    public static FirebaseMessaging a() {
        return INSTANCE;
    }

    /** subscribeToTopic(topic) */
    public Task<Void> a(String topic) {
        if (topics.add(topic)) {
            Log.i("FirebaseMessaging", "subscribed to " + topic);
        }
        return Task.forResult(null);
    }
}
