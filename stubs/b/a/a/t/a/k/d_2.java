package b.a.a.t.a.k;

import b.a.a.t.a.ActorAlias;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** Stand-in for libGDX's Image under its obfuscated name; a(float) act is bridged for overrides. */
public class d_2 extends Image implements ActorAlias {
    public d_2() {
    }

    public d_2(TextureRegion region) {
        super(region);
    }

    public d_2(Texture texture) {
        super(texture);
    }

    public d_2(NinePatch patch) {
        super(patch);
    }

    @Override
    public void act(float delta) {
        a(delta);
    }

    public void a(float delta) {
        super.act(delta);
    }

    /** setDrawable(drawable) */
    public void a(Drawable drawable) {
        setDrawable(drawable);
    }

    /** getPrefWidth() */
    public float d() {
        return getPrefWidth();
    }

    /** getPrefHeight() */
    public float e() {
        return getPrefHeight();
    }
}
