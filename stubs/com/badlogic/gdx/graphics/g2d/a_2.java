package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.math.Matrix4;

/**
 * Stand-in for libGDX's Batch under its obfuscated name: the Batch members the game calls as
 * a(..) and m(). The game's batch (l) implements it.
 */
public interface a_2 extends Batch {
    /** setColor(r, g, b, a) */
    default void a(float r, float g, float b, float a) {
        setColor(r, g, b, a);
    }

    /** getTransformMatrix() */
    default Matrix4 m() {
        return getTransformMatrix();
    }

    /** draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation) */
    default void a(TextureRegion region, float x, float y, float originX, float originY, float width,
            float height, float scaleX, float scaleY, float rotation) {
        draw(region, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
    }
}
