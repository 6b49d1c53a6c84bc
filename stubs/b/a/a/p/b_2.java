package b.a.a.p;

import com.badlogic.gdx.audio.Sound;

/** Stand-in for libGDX's Sound under its obfuscated name (a type to load by; see b.a.a.o.e_2). */
public interface b_2 extends Sound {
}
