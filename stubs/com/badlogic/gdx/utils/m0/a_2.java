package com.badlogic.gdx.utils.m0;

import com.badlogic.gdx.utils.viewport.ExtendViewport;

/** Stand-in for libGDX's ExtendViewport under its obfuscated name (package utils.viewport). */
public class a_2 extends ExtendViewport {
    public a_2(float minWorldWidth, float minWorldHeight) {
        super(minWorldWidth, minWorldHeight);
    }
}
