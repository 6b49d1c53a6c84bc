package b.a.a.t.a;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

/** Stand-in for libGDX's Stage under its obfuscated name. */
public class h_2 extends Stage {
    public h_2(Viewport viewport, Batch batch) {
        super(viewport, batch);
    }

    /** getCamera() */
    public Camera u() {
        return getCamera();
    }
}
