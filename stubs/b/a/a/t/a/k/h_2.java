package b.a.a.t.a.k;

import b.a.a.t.a.ActorAlias;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** Stand-in for libGDX's Table under its obfuscated name; cells come wrapped as k.c_2. */
public class h_2 extends Table implements ActorAlias {
    /** defaults() */
    public c_2 R() {
        return new c_2(defaults());
    }

    /** add(actor) */
    public c_2 c(Actor actor) {
        return new c_2(add(actor));
    }

    /** row() */
    public void W() {
        row();
    }

    /** pack() */
    public void Q() {
        pack();
    }
}
