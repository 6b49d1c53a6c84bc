package com.badlogic.gdx.math;

/**
 * Stand-in for libGDX's Vector2 under its obfuscated name. The fields b, c are x, y as the last
 * a(..) call left them.
 */
public class l extends Vector2 {
    public float b;
    public float c;

    /** set(x, y) */
    public l a(float x, float y) {
        set(x, y);
        return copyXY();
    }

    /** rotate(degrees) */
    public l a(float degrees) {
        rotateDeg(degrees);
        return copyXY();
    }

    private l copyXY() {
        b = x;
        c = y;
        return this;
    }
}
