package b.a.a.t.a.l;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/** Stand-in for libGDX's TextureRegionDrawable under its obfuscated name. */
public class k extends TextureRegionDrawable {
    public k(TextureRegion region) {
        super(region);
    }
}
