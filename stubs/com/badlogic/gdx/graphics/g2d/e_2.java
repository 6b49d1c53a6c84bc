package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's NinePatch under its obfuscated name. */
public class e_2 extends NinePatch {
    public e_2(TextureRegion region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }
}
