package com.badlogic.gdx.math;

/** Stand-in for libGDX's MathUtils (a final class) under its obfuscated name. */
public final class e_2 {
    private e_2() {
    }

    /** atan2(y, x) */
    public static float a(float y, float x) {
        return MathUtils.atan2(y, x);
    }

    /** random(start, end), both inclusive */
    public static int a(int start, int end) {
        return MathUtils.random(start, end);
    }

    /** random(start, end) */
    public static float c(float start, float end) {
        return MathUtils.random(start, end);
    }

    /** random(range) */
    public static float c(float range) {
        return MathUtils.random(range);
    }
}
