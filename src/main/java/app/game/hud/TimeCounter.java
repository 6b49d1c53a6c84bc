/*
 * A counter HUD with the time_counter_bg background that shows elapsed time.
 */
package app.game.hud;

import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class TimeCounter extends CounterHud {

    @Override
    protected Image createBackground() {

        return PlaneGameScreen.createImage("time_counter_bg");
    }

    /**
     * Formats seconds as zero-padded mm:ss; for example, 125 gives "02:05".
     */
    public void setTime(int seconds) {

        int min = seconds / 60;
        int sec = seconds % 60;

        String str = min < 10 ? "0" + min : min + "";
        str += ":";
        str += sec < 10 ? "0" + sec : sec + "";

        setText(str);
    }
}
