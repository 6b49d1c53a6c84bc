package b.a.a.t.a;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;

/** Stand-in for libGDX's Group under its obfuscated name; a(h_2) setStage is bridged for overrides. */
public class e_2 extends Group implements ActorAlias {
    /** addActor(actor) */
    public void b(Actor actor) {
        addActor(actor);
    }

    /** setTransform(transform) */
    public void c(boolean transform) {
        setTransform(transform);
    }

    /** clearChildren() */
    public void J() {
        clearChildren();
    }

    @Override
    protected void setStage(Stage stage) {
        a((h_2) stage);
    }

    protected void a(h_2 stage) {
        super.setStage(stage);
    }
}
