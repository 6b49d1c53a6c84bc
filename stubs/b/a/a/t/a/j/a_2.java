package b.a.a.t.a.j;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;

/** Stand-in for libGDX's Actions under its obfuscated name. */
public class a_2 extends Actions {
    /** alpha(alpha, duration) */
    public static AlphaAction a(float alpha, float duration) {
        return alpha(alpha, duration);
    }
}
