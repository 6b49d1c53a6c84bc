package b.a.a.t.a.k;

import b.a.a.t.a.ActorAlias;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

/** Stand-in for libGDX's Label under its obfuscated name. */
public class f_2 extends Label implements ActorAlias {
    public f_2(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    /** setText(text) */
    public void a(CharSequence text) {
        setText(text);
    }

    /** setAlignment(alignment) */
    public void a(int alignment) {
        setAlignment(alignment);
    }

    /** pack() */
    public void K() {
        pack();
    }
}
