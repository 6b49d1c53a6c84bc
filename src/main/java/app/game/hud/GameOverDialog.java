package app.game.hud;

import app.anim.ActorUtils;
import app.prefs.PointsEvent;
import app.sollaza.PlaneGameScreen;

import b.a.a.t.a.k.h_2;

/**
 * Buttons report through PointsEvent codes: 1 play, 2 back, 3 cup. Codes 1 and 2 match
 * PauseDialog.
 */
public class GameOverDialog extends b.a.a.t.a.e_2 {

    private b.a.a.t.a.k.f_2 starsLabel;
    private b.a.a.t.a.k.f_2 timeLabel;
    private b.a.a.t.a.k.f_2 starScoreLabel;
    private b.a.a.t.a.k.f_2 timeScoreLabel;
    private b.a.a.t.a.k.f_2 totalTitleLabel;
    private b.a.a.t.a.k.f_2 totalLabel;
    private final h_2 resultTable;
    private final b.a.a.t.a.k.d_2 titleImage;

    public GameOverDialog(){

        c(false);

        com.badlogic.gdx.graphics.g2d.e_2 t =
                new com.badlogic.gdx.graphics.g2d.e_2(PlaneGameScreen.getTexture("out/dialog_bg"), 32, 32, 32, 32);
        b.a.a.t.a.k.d_2 bg = new b.a.a.t.a.k.d_2(t);
        // Keep in step with PauseDialog, which uses the same texture and numbers.
        bg.e(405, 460);
        bg.h(140);
        b(bg);

        e(bg.A(), bg.y());

        titleImage = PlaneGameScreen.createImage("out/game_over");
        b(titleImage);
        titleImage.g((A()-titleImage.A())/2);
        titleImage.h(bg.y()-titleImage.p()-40);

        resultTable = new h_2();
        resultTable.R().a(10, 10, 10, 10);

        resultTable.c(PlaneGameScreen.createImage("out/game_over_star"));
        // Placeholder texts; showResult replaces all of them.
        starsLabel = ActorUtils.createButton("x 0", PlaneGameScreen.font40, new b.a.a.r.b_2(0x423033ff));
        resultTable.c(starsLabel).b(140);

        starScoreLabel = ActorUtils.createButton("0", PlaneGameScreen.font40, new b.a.a.r.b_2(0x423033ff));
        starScoreLabel.a(16);
        b.a.a.t.a.k.c_2 starScoreCell = resultTable.c(starScoreLabel);
        starScoreCell.c();
        starScoreCell.b(100);
        resultTable.W();

        resultTable.c(PlaneGameScreen.createImage("out/game_over_clock"));
        timeLabel = ActorUtils.createButton("00:00", PlaneGameScreen.font40, new b.a.a.r.b_2(0x423033ff));
        resultTable.c(timeLabel).b(140);

        timeScoreLabel = ActorUtils.createButton("0", PlaneGameScreen.font40, new b.a.a.r.b_2(0x423033ff));
        timeScoreLabel.a(16);
        b.a.a.t.a.k.c_2 timeScoreCell = resultTable.c(timeScoreLabel);
        timeScoreCell.c();
        timeScoreCell.b(100);

        b(resultTable);

        totalTitleLabel = ActorUtils.createButton("Total", PlaneGameScreen.font48, new b.a.a.r.b_2(0x9c1127ff));
        b(totalTitleLabel);

        totalLabel = ActorUtils.createButton("", PlaneGameScreen.font48, new b.a.a.r.b_2(0x9c1127ff));
        b(totalLabel);

        b.a.a.t.a.k.e_2 back = PlaneGameScreen.createImageButton("out/back_btn");
        b(back);
        back.g(20);

        back.b(new b.a.a.t.a.l.c_2() {

            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {

                GameOverDialog.this.a(new PointsEvent(2));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });

        b.a.a.t.a.k.e_2 play = PlaneGameScreen.createImageButton("out/play_btn");
        b(play);
        play.g((A()-play.A())/2);

        play.b(new b.a.a.t.a.l.c_2() {

            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {

                GameOverDialog.this.a(new PointsEvent(1));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });


        b.a.a.t.a.k.e_2 cup = PlaneGameScreen.createImageButton("out/cup_btn");
        b(cup);
        cup.g(A()-cup.A()-20);

        cup.b(new b.a.a.t.a.l.c_2() {

            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {

                GameOverDialog.this.a(new PointsEvent(3));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });
    }

    /**
     * Star score is awards per star, and time score is one point per second. For example, 3 stars,
     * 75 s and awards 20 show 60 and 75.
     */
    public void showResult(int stars, int seconds, int awards) {

        starsLabel.a("x " + stars);
        starScoreLabel.a(awards * stars + "");
        timeLabel.a(formatTime(seconds));
        timeScoreLabel.a(seconds + "");

        // Runs after all texts change and before any placement below reads resultTable.
        resultTable.Q();

        resultTable.g((A()-resultTable.A())/2);
        resultTable.h(titleImage.C()-resultTable.p()-20);

        totalTitleLabel.g(resultTable.B() + 15);
        totalTitleLabel.h(resultTable.C()-totalTitleLabel.p()-20);

        // Total is the star score plus the time score, so 3 stars, 75 s and awards 20 give 135.
        totalLabel.a((stars*awards + seconds) + "");

        // Called after the text changes and before totalLabel is measured for placement.
        totalLabel.K();
        totalLabel.h(totalTitleLabel.C());
        totalLabel.g(resultTable.t() - totalLabel.A() - 15);
    }

    /**
     * mm:ss with zero padding, the same format as TimeCounter.setTime; 75 gives "01:15". Minutes
     * are not capped, so 6000 gives "100:00".
     */
    private String formatTime(int totalSeconds){

        String res;

        int min = totalSeconds / 60;
        int sec = totalSeconds % 60 ;

        res = min < 10 ? "0" + min : min + "";
        res += ":";
        res += sec < 10 ? "0" + sec : sec + "";

        return res;
    }
}
