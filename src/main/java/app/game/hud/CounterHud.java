package app.game.hud;

import app.anim.ActorUtils;
import app.sollaza.PlaneGameScreen;

public abstract class CounterHud extends b.a.a.t.a.e_2 {

    private b.a.a.t.a.k.f_2 label;

    public CounterHud (){

        c(false);

        // createBackground runs inside this constructor, before subclass fields are initialised,
        // so overrides must not rely on them.
        b.a.a.t.a.k.d_2 bg = createBackground();
        b(bg);
        e(bg.A(), bg.p());

        label = ActorUtils.createButton("", PlaneGameScreen.font28, new b.a.a.r.b_2(0x0e7993ff));
        b(label);
    }

    public void setText(String text) {

        label.a(text);
        label.K();
        label.g(A() - label.A() - 16);
        label.h( (p()-label.p())/2 + 3);
    }

    protected abstract b.a.a.t.a.k.d_2 createBackground();
}
