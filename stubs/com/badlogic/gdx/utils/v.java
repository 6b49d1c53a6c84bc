package com.badlogic.gdx.utils;

/** Stand-in for libGDX's Pool under its obfuscated name; a_2 is Pool.Poolable with reset() as a(). */
public abstract class v<T> extends Pool<T> {
    /** free(object) */
    public void a(T object) {
        free(object);
    }

    public interface a_2 extends Poolable {
        void a();

        @Override
        default void reset() {
            a();
        }
    }
}
