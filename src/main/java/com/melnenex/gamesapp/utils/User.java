/*
 * A plain bean for one row of the user table. userId maps to user_id, userEmail to user_email and
 * authKey to auth_key, and all three stay null until set.
 */
package com.melnenex.gamesapp.utils;

/** A signed-in user: the server's user id, the e-mail and the session token (stored encrypted). */
public class User {
    private String userId;
    private String userEmail;
    private String authKey;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
}
