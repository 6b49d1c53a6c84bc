package b.a.a.t.a;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

/** Stand-in for libGDX's EventListener under its obfuscated name: a(event) is handle(event). */
public interface d_2 extends EventListener {
    boolean a(c_2 event);

    @Override
    default boolean handle(Event event) {
        return a(c_2.of(event));
    }
}
