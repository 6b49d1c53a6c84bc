package b.a.a.t.a;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;

/**
 * Stand-in for libGDX's Event under its obfuscated name. A listener (d_2) that gets some other
 * Event sees it through a c_2 that hands its calls on to that event.
 */
public class c_2 extends Event {
    private final Event seen;

    public c_2() {
        seen = null;
    }

    private c_2(Event seen) {
        this.seen = seen;
    }

    static c_2 of(Event event) {
        return event instanceof c_2 ? (c_2) event : new c_2(event);
    }

    private Event event() {
        return seen != null ? seen : this;
    }

    /** setBubbles(bubbles) */
    public void a(boolean bubbles) {
        event().setBubbles(bubbles);
    }

    /** Poolable.reset(), overridable under this name */
    public void a() {
        super.reset();
    }

    @Override
    public void reset() {
        a();
    }

    /** getTarget() */
    public Actor e() {
        return event().getTarget();
    }

    /** setTarget(actor) */
    public void b(Actor actor) {
        event().setTarget(actor);
    }
}
