// Stand-in for Google Sign-In's GoogleSignInOptions: whether the e-mail and an id token are asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions p = new GoogleSignInOptions(false, null);

    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        /** requestEmail() */
        public Builder b() {
            requestEmail = true;
            return this;
        }

        /** requestIdToken(serverClientId) */
        public Builder a(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** build() */
        public GoogleSignInOptions a() {
            return new GoogleSignInOptions(requestEmail, serverClientId);
        }
    }
}
