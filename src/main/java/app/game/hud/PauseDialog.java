/*
 * Builds the pause dialog: a 405x460 nine-patch background raised 140 px, a title image, a large
 * image placed 120 px above the background's bottom, and two buttons at y 0 in the strip beneath
 * the background.
 */
package app.game.hud;

import app.prefs.PointsEvent;
import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PauseDialog extends Group {

    public PauseDialog(){

        setTransform(false);

        NinePatch t =
                new NinePatch(PlaneGameScreen.getTexture("out/dialog_bg"), 32, 32, 32, 32);
        Image bg = new Image(t);
        bg.setSize(405, 460);
        bg.setY(140);
        addActor(bg);

        setSize(bg.getWidth(), bg.getTop());

        Image title = PlaneGameScreen.createImage("out/paused");
        addActor(title);
        title.setX((getWidth()-title.getWidth())/2);
        title.setY(bg.getTop()-title.getHeight()-40);

        Image logo = PlaneGameScreen.createImage("out/plane_big");
        addActor(logo);
        logo.setX((getWidth()-logo.getWidth())/2);
        logo.setY(bg.getY()+120);

        ImageButton back = PlaneGameScreen.createImageButton("out/back_btn");
        addActor(back);
        // Back is inset 50 px from the left, and play is inset 50 px from the right.
        back.setX(50);

        back.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Fires PointsEvent 2 to this group's ancestors; play fires 1. Both also play the
                // button sound.
                PauseDialog.this.fire(new PointsEvent(2));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });

        ImageButton play = PlaneGameScreen.createImageButton("out/play_btn");
        addActor(play);
        play.setX(getWidth()-play.getWidth()-50);

        play.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                PauseDialog.this.fire(new PointsEvent(1));
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });
    }
}
