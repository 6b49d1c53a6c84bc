package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/** Stand-in for libGDX's SpriteBatch under its obfuscated name. */
public class l extends SpriteBatch implements a_2 {
    public l(int size, ShaderProgram defaultShader) {
        super(size, defaultShader);
    }

    /** disableBlending() */
    public void b() {
        disableBlending();
    }

    /** enableBlending() */
    public void c() {
        enableBlending();
    }

    /** dispose() */
    public void e() {
        dispose();
    }
}
