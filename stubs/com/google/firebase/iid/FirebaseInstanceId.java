// Stand-in for Firebase Instance ID: one random token for this app process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    /** getInstance() */
    public static FirebaseInstanceId k() {
        return INSTANCE;
    }

    /** getInstanceId() */
    public Task<InstanceIdResult> b() {
        return Task.forResult(new InstanceIdResult(token));
    }
}
