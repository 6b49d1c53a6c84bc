package app.game.hud;

import app.prefs.PointsEvent;
import app.sollaza.PlaneGameScreen;

/**
 * Sends the player's choice as a PointsEvent and does not act on it itself.
 */
public class PauseDialog extends b.a.a.t.a.e_2 {

    public PauseDialog(){

        c(false);

        com.badlogic.gdx.graphics.g2d.e_2 t =
                new com.badlogic.gdx.graphics.g2d.e_2(PlaneGameScreen.getTexture("out/dialog_bg"), 32, 32, 32, 32);
        b.a.a.t.a.k.d_2 bg = new b.a.a.t.a.k.d_2(t);
        // Same texture, insets and numbers as GameOverDialog; change both together to keep the
        // dialogs alike.
        bg.e(405, 460);
        bg.h(140);
        b(bg);

        e(bg.A(), bg.y());

        b.a.a.t.a.k.d_2 title = PlaneGameScreen.createImage("out/paused");
        b(title);
        title.g((A()-title.A())/2);
        title.h(bg.y()-title.p()-40);

        b.a.a.t.a.k.d_2 logo = PlaneGameScreen.createImage("out/plane_big");
        b(logo);
        logo.g((A()-logo.A())/2);
        logo.h(bg.C()+120);

        b.a.a.t.a.k.e_2 back = PlaneGameScreen.createImageButton("out/back_btn");
        b(back);
        back.g(50);

        back.b(new b.a.a.t.a.l.c_2() {

            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {

                // Code 2 for back, 1 for play; GameOverDialog sends the same codes for its
                // matching buttons.
                PauseDialog.this.a(new PointsEvent(2));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });

        b.a.a.t.a.k.e_2 play = PlaneGameScreen.createImageButton("out/play_btn");
        b(play);
        play.g(A()-play.A()-50);

        play.b(new b.a.a.t.a.l.c_2() {

            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {

                PauseDialog.this.a(new PointsEvent(1));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });
    }
}
