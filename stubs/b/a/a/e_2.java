package b.a.a;

import com.badlogic.gdx.Game;

/**
 * Stand-in for libGDX's Game under its obfuscated name: the real callbacks reach the game's
 * overrides f() create, h() render, g() resume and e() dispose; a(screen) is setScreen.
 */
public abstract class e_2 extends Game {
    @Override
    public void create() {
        f();
    }

    public abstract void f();

    @Override
    public void render() {
        h();
    }

    public void h() {
        super.render();
    }

    @Override
    public void resume() {
        g();
    }

    public void g() {
        super.resume();
    }

    @Override
    public void dispose() {
        e();
    }

    public void e() {
        super.dispose();
    }

    public void a(n screen) {
        setScreen(screen);
    }
}
