package b.a.a.t.a.l;

import b.a.a.t.a.f_2;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Stand-in for libGDX's ClickListener under its obfuscated name: the real callbacks reach the
 * game's overrides b(event, x, y) clicked, a(..5) touchDown, b(..5) touchUp, b(..4) touchDragged.
 */
public class c_2 extends ClickListener {
    @Override
    public void clicked(InputEvent event, float x, float y) {
        b(new f_2(event), x, y);
    }

    public void b(f_2 event, float x, float y) {
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        return a(new f_2(event), x, y, pointer, button);
    }

    public boolean a(f_2 event, float x, float y, int pointer, int button) {
        return super.touchDown(event.event(), x, y, pointer, button);
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        b(new f_2(event), x, y, pointer, button);
    }

    public void b(f_2 event, float x, float y, int pointer, int button) {
        super.touchUp(event.event(), x, y, pointer, button);
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        b(new f_2(event), x, y, pointer);
    }

    public void b(f_2 event, float x, float y, int pointer) {
        super.touchDragged(event.event(), x, y, pointer);
    }
}
