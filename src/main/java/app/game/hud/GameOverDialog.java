/*
 * Builds the end-of-game dialog: a nine-patch background, a title image, a table with a star row
 * and a time row, a total line and three buttons. The constructor only creates and adds the
 * actors. showResult fills in the values and positions the table and total line, because those
 * positions depend on sizes that are known only after the text is packed. Each button fires a
 * PointsEvent to this group's ancestors and plays the button sound: play sends 1, back sends 2 and
 * cup sends 3.
 */
package app.game.hud;

import app.anim.ActorUtils;
import app.prefs.PointsEvent;
import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class GameOverDialog extends Group {

    private Label starsLabel;
    private Label timeLabel;
    private Label starScoreLabel;
    private Label timeScoreLabel;
    private Label totalTitleLabel;
    private Label totalLabel;
    private final Table resultTable;
    private final Image titleImage;

    public GameOverDialog(){

        setTransform(false);

        NinePatch t =
                new NinePatch(PlaneGameScreen.getTexture("out/dialog_bg"), 32, 32, 32, 32);
        Image bg = new Image(t);
        bg.setSize(405, 460);
        // The background starts 140 px up, so the buttons, whose y is never set and stays 0, sit
        // in the strip below it.
        bg.setY(140);
        addActor(bg);

        // The height is the background's top (140 + 460 = 600), so the group covers both the
        // button strip and the background.
        setSize(bg.getWidth(), bg.getTop());

        titleImage = PlaneGameScreen.createImage("out/game_over");
        addActor(titleImage);
        titleImage.setX((getWidth()-titleImage.getWidth())/2);
        titleImage.setY(bg.getTop()-titleImage.getHeight()-40);

        resultTable = new Table();
        // Every cell gets 10 px of padding on all sides.
        resultTable.defaults().pad(10, 10, 10, 10);

        resultTable.add(PlaneGameScreen.createImage("out/game_over_star"));
        starsLabel = ActorUtils.createLabel("x 0", PlaneGameScreen.font40, new Color(0x423033ff));
        // The fixed 140 px width keeps the score column in place as the count text changes length.
        resultTable.add(starsLabel).width(140);

        starScoreLabel = ActorUtils.createLabel("0", PlaneGameScreen.font40, new Color(0x423033ff));
        starScoreLabel.setAlignment(Align.right);
        Cell starScoreCell = resultTable.add(starScoreLabel);
        starScoreCell.right();
        // The score column is 100 px wide and right-aligned, so the digits line up on their right
        // edge across both rows.
        starScoreCell.width(100);
        // Ends the star row; the cells that follow form the time row.
        resultTable.row();

        resultTable.add(PlaneGameScreen.createImage("out/game_over_clock"));
        timeLabel = ActorUtils.createLabel("00:00", PlaneGameScreen.font40, new Color(0x423033ff));
        resultTable.add(timeLabel).width(140);

        timeScoreLabel = ActorUtils.createLabel("0", PlaneGameScreen.font40, new Color(0x423033ff));
        timeScoreLabel.setAlignment(Align.right);
        Cell timeScoreCell = resultTable.add(timeScoreLabel);
        timeScoreCell.right();
        timeScoreCell.width(100);

        addActor(resultTable);

        totalTitleLabel = ActorUtils.createLabel("Total", PlaneGameScreen.font48, new Color(0x9c1127ff));
        addActor(totalTitleLabel);

        totalLabel = ActorUtils.createLabel("", PlaneGameScreen.font48, new Color(0x9c1127ff));
        addActor(totalLabel);

        ImageButton back = PlaneGameScreen.createImageButton("out/back_btn");
        addActor(back);
        back.setX(20);

        back.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                GameOverDialog.this.fire(new PointsEvent(2));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });

        ImageButton play = PlaneGameScreen.createImageButton("out/play_btn");
        addActor(play);
        play.setX((getWidth()-play.getWidth())/2);

        play.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                GameOverDialog.this.fire(new PointsEvent(1));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });


        ImageButton cup = PlaneGameScreen.createImageButton("out/cup_btn");
        addActor(cup);
        cup.setX(getWidth()-cup.getWidth()-20);

        cup.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                GameOverDialog.this.fire(new PointsEvent(3));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });
    }

    public void showResult(int stars, int seconds, int awards) {

        starsLabel.setText("x " + stars);
        // The star score is awards times stars; for example, 3 stars with awards 20 shows 60.
        starScoreLabel.setText(awards * stars + "");
        timeLabel.setText(formatTime(seconds));
        // The time score is the raw number of seconds.
        timeScoreLabel.setText(seconds + "");

        // The table is packed to its content size before it is centred and placed 20 px under the
        // title.
        resultTable.pack();

        resultTable.setX((getWidth()-resultTable.getWidth())/2);
        resultTable.setY(titleImage.getY()-resultTable.getHeight()-20);

        // The "Total" title is indented 15 px from the table's left edge and sits 20 px below the
        // table.
        totalTitleLabel.setX(resultTable.getX() + 15);
        totalTitleLabel.setY(resultTable.getY()-totalTitleLabel.getHeight()-20);

        // Total is the star score plus the time score, so 3 stars, 75 s and awards 20 give 135.
        totalLabel.setText((stars*awards + seconds) + "");

        totalLabel.pack();
        totalLabel.setY(totalTitleLabel.getY());
        // The total value's right edge is inset 15 px from the table's right edge, mirroring the
        // title's left inset, and shares the title's baseline y.
        totalLabel.setX(resultTable.getRight() - totalLabel.getWidth() - 15);
    }

    /**
     * Formats seconds as zero-padded mm:ss; for example, 75 gives "01:15". Minutes are not capped,
     * so 6000 gives "100:00".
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
