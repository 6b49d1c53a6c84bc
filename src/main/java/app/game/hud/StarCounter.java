package app.game.hud;

import app.sollaza.PlaneGameScreen;

public class StarCounter extends CounterHud {

    /**
     * Adds no formatting; text comes only through the inherited setText.
     */
    @Override
    protected b.a.a.t.a.k.d_2 createBackground() {

        return PlaneGameScreen.createImage("star_counter_bg");
    }
}
