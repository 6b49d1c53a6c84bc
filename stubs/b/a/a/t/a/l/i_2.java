package b.a.a.t.a.l;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/** Stand-in for libGDX's ScissorStack under its obfuscated name. */
public class i_2 extends ScissorStack {
    /** calculateScissors(camera, batchTransform, area, scissor) */
    public static void a(Camera camera, Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
        calculateScissors(camera, batchTransform, area, scissor);
    }

    /** pushScissors(scissor) */
    public static boolean b(Rectangle scissor) {
        return pushScissors(scissor);
    }

    /** popScissors() */
    public static Rectangle a() {
        return popScissors();
    }
}
