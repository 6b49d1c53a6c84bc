package b.a.a.t.a.k;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;

/** Stand-in for libGDX's Cell under its obfuscated name: a thin wrapper of the table's real cell. */
public class c_2 {
    private final Cell<?> cell;

    c_2(Cell<?> cell) {
        this.cell = cell;
    }

    /** pad(top, left, bottom, right) */
    public c_2 a(float top, float left, float bottom, float right) {
        cell.pad(top, left, bottom, right);
        return this;
    }

    /** width(width) */
    public c_2 b(float width) {
        cell.width(width);
        return this;
    }

    /** right() */
    public c_2 c() {
        cell.right();
        return this;
    }
}
