/*
 * A plain mutable holder pairing a menu label with an icon resource id. Both stay null and 0 until
 * their setters are called.
 */
package com.melnenex.gamesapp.utils;

/** A settings menu row: its label and the drawable resource of its icon. */
public class LoginState {
    private String message;
    private int icon;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
