package b.a.a.t.a.k;

import b.a.a.t.a.ActorAlias;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** Stand-in for libGDX's ImageButton under its obfuscated name. */
public class e_2 extends ImageButton implements ActorAlias {
    public e_2(Drawable imageUp, Drawable imageDown) {
        super(imageUp, imageDown);
    }
}
