// Stand-in for Google Sign-In's GoogleSignInOptions: the app always asks for the e-mail and an id token, and the
// stand-in's account always carries both.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions p = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        /** requestEmail() */
        public Builder b() {
            return this;
        }

        /** requestIdToken(serverClientId) */
        public Builder a(String serverClientId) {
            return this;
        }

        /** build() */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions();
        }
    }
}
