package b.a.a.t.a;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Stand-in for libGDX's Actor under its obfuscated name. The game overrides a(float) act,
 * a(a_2, float) draw and a(h_2) setStage; the real calls are bridged to them here.
 */
public class b_2 extends Actor implements ActorAlias {
    @Override
    public void act(float delta) {
        a(delta);
    }

    public void a(float delta) {
        super.act(delta);
    }

    /** The game's stages draw with g2d.l, which is an a_2. */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        a((a_2) batch, parentAlpha);
    }

    public void a(a_2 batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    /** The game's stages are h_2 (UiScreen); null when the actor leaves its stage. */
    @Override
    protected void setStage(Stage stage) {
        a((h_2) stage);
    }

    protected void a(h_2 stage) {
        super.setStage(stage);
    }
}
