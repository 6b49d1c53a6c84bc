package com.badlogic.gdx.utils;

/** Stand-in for libGDX's Array under its obfuscated name. */
public class a_2<T> extends Array<T> {
    /** random() */
    public T d() {
        return random();
    }
}
