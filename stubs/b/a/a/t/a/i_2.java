package b.a.a.t.a;

import com.badlogic.gdx.scenes.scene2d.Touchable;

/** Stand-in for libGDX's Touchable under its obfuscated name (the value used). */
public final class i_2 {
    public static final Touchable disabled = Touchable.disabled;

    private i_2() {
    }
}
