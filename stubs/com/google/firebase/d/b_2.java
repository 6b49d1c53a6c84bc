// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks: links are built locally, nothing is sent to a service.
package com.google.firebase.d;

public final class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    /** getInstance() */
    public static b_2 b() {
        return INSTANCE;
    }

    /** createDynamicLink() */
    public a_2.b_2 a() {
        return new a_2.b_2();
    }
}
