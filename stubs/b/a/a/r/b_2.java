package b.a.a.r;

import com.badlogic.gdx.graphics.Color;

/**
 * Stand-in for libGDX's Color under its obfuscated name. The fields a, b, c, d are r, g, b, a as
 * they were when this colour was made (the game only reads them).
 */
public class b_2 extends Color {
    public float a;
    public float b;
    public float c;
    public float d;

    public b_2(int rgba8888) {
        super(rgba8888);
        copyComponents();
    }

    public b_2(Color color) {
        super(color);
        copyComponents();
    }

    private void copyComponents() {
        a = r;
        b = g;
        c = super.b;
        d = super.a;
    }
}
