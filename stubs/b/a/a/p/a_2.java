package b.a.a.p;

import com.badlogic.gdx.audio.Music;

/** Stand-in for libGDX's Music under its obfuscated name (a type to load by; see b.a.a.o.e_2). */
public interface a_2 extends Music {
}
