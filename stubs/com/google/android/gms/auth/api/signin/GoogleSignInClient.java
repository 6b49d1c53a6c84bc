// Stand-in for Google Sign-In's GoogleSignInClient. There is no account picker: the activity's Instrumentation
// answers the sign-in intent with the run's account, system property gamesapp.account = name|email|id|idToken
// (none set: a cancelled sign-in).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.lang.reflect.Field;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String ACCOUNT_PROPERTY = "gamesapp.account";

    private static Instrumentation answering;
    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        answerSignIn();
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Nothing is signed out here, so the next sign-in gets the same property account, unlike
     * Google Sign-In, which clears the signed-in account.
     */
    public Task<Void> signOut() {
        return Task.forResult(null);
    }

    private void answerSignIn() {
        Instrumentation instrumentation;
        try {
            Field field = Activity.class.getDeclaredField("mInstrumentation");
            field.setAccessible(true);
            instrumentation = (Instrumentation) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        synchronized (GoogleSignInClient.class) {
            if (instrumentation == answering) {
                return;
            }
            answering = instrumentation;
        }
        instrumentation.addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                return ACTION_SIGN_IN.equals(intent.getAction()) ? pickAccount() : null;
            }
        });
    }

    private static Instrumentation.ActivityResult pickAccount() {
        String[] account = System.getProperty(ACCOUNT_PROPERTY, "").split("\\|", -1);
        if (account.length < 4) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, null);
        }
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("name", account[0])
                .putExtra("email", account[1]).putExtra("id", account[2]).putExtra("idToken", account[3]));
    }
}
