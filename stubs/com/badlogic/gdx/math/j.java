package com.badlogic.gdx.math;

/** Stand-in for libGDX's Rectangle under its obfuscated name. */
public class j extends Rectangle {
}
