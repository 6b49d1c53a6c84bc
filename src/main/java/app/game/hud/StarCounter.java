/*
 * A counter HUD whose background is the star_counter_bg image; CounterHud lays out the text.
 */
package app.game.hud;

import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class StarCounter extends CounterHud {

    @Override
    protected Image createBackground() {

        return PlaneGameScreen.createImage("star_counter_bg");
    }
}
