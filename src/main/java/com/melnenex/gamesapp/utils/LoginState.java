package com.melnenex.gamesapp.utils;

/** A settings menu row: its label and the drawable resource of its icon. */
public class LoginState {
    private String message;
    private int code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
