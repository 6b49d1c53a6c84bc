/*
 * Shows a HUD counter: a background image from the subclass with a label over it. The group takes
 * the background's size so that setText can place the text against it. createBackground runs
 * inside this constructor, before any subclass fields are initialised.
 */
package app.game.hud;

import app.anim.ActorUtils;
import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public abstract class CounterHud extends Group {

    private Label label;

    public CounterHud (){

        setTransform(false);

        Image bg = createBackground();
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        label = ActorUtils.createLabel("", PlaneGameScreen.font28, new Color(0x0e7993ff));
        addActor(label);
    }

    public void setText(String text) {

        label.setText(text);
        label.pack();
        // Right-aligns the packed label 16 px in from the right edge and centres it vertically, 3
        // px higher than exact centre.
        label.setX(getWidth() - label.getWidth() - 16);
        label.setY( (getHeight()-label.getHeight())/2 + 3);
    }

    protected abstract Image createBackground();
}
