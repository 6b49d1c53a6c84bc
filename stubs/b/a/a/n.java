package b.a.a;

import com.badlogic.gdx.Screen;

/** Stand-in for libGDX's Screen under its obfuscated name (a type only). */
public interface n extends Screen {
}
