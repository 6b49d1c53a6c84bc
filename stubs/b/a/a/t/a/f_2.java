package b.a.a.t.a;

import com.badlogic.gdx.scenes.scene2d.InputEvent;

/**
 * Stand-in for libGDX's InputEvent under its obfuscated name: the game's click listeners (l.c_2)
 * get the real event wrapped in one and only hand it back to the real listener.
 */
public final class f_2 {
    private final InputEvent event;

    public f_2(InputEvent event) {
        this.event = event;
    }

    public InputEvent event() {
        return event;
    }
}
