package com.badlogic.gdx.graphics.g2d;

/** Stand-in for libGDX's TextureRegion under its obfuscated name. */
public class n extends TextureRegion {
    public n(TextureRegion region) {
        super(region);
    }

    public n(TextureRegion region, int x, int y, int width, int height) {
        super(region, x, y, width, height);
    }

    /** getRegionWidth() */
    public int b() {
        return getRegionWidth();
    }

    /** getRegionHeight() */
    public int a() {
        return getRegionHeight();
    }
}
