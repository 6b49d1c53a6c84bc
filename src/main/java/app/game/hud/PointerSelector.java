/*
 * Shows a pooled pointer for a Combatant target. selectPointer adds an arrow image and a centred
 * icon chosen by index. rotatePointer turns the arrow, and reset removes the images and the target
 * so the object can be reused. All images are created once in the constructor and reused across
 * pool cycles.
 */
package app.game.hud;

import app.game.enemy.Combatant;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

import app.sollaza.PlaneGameScreen;

public class PointerSelector extends Group implements Pool.Poolable {

    private Image pointerOne;
    private Image pointerTwo;
    private Image pointerThree;
    private Image starPointer;
    private Image missilePointer;
    private Image shieldPointer;
    private Image distractorPointer;
    private Image activePointer;
    private Combatant target;


    public PointerSelector(){

        setTransform(false);

        pointerOne = PlaneGameScreen.createImage("pointer1");
        pointerTwo = PlaneGameScreen.createImage("pointer2");
        pointerThree = PlaneGameScreen.createImage("pointer3");
        starPointer = PlaneGameScreen.createImage("star_pointer");
        missilePointer = PlaneGameScreen.createImage("missile_pointer");
        shieldPointer = PlaneGameScreen.createImage("shield_pointer");
        distractorPointer = PlaneGameScreen.createImage("distractor_pointer");
    }

    public Combatant getTarget() {

        return target;
    }

    public void setTarget(Combatant target) {

        this.target = target;
    }

    /**
     * Requires an earlier selectPointer call with an index from 1 to 4; until then activePointer
     * is null.
     */
    public void rotatePointer(float angle) {

        activePointer.setRotation(angle);
    }

    /**
     * Indexes 3 and 4 share the third arrow and differ only in the icon. Any other index adds no
     * icon and re-adds whatever arrow was chosen before, if there was one.
     */
    public void selectPointer(int pointerIndex) {

        Image pw = null;

        if(pointerIndex == 1){

            activePointer = pointerOne;
            pw = starPointer;
        }else if(pointerIndex == 2){

            activePointer = pointerTwo;
            pw = missilePointer;
        }else if(pointerIndex == 3) {

            activePointer = pointerThree;
            pw =  shieldPointer;
        }else if(pointerIndex == 4){

            activePointer = pointerThree;
            pw = distractorPointer;
        }

        if(activePointer != null){

            addActor(activePointer);
            activePointer.setY(-activePointer.getHeight()/2);
            activePointer.setX(-11);
            // With the image at x -11 and its origin at x 11, both at mid-height, the arrow
            // rotates around the group's own origin.
            activePointer.setOrigin(11, activePointer.getHeight()/2);
        }

        if(pw != null){

            addActor(pw);
            // The icon is centred on the group origin, which is also the arrow's pivot.
            pw.setX(-pw.getWidth()/2);
            pw.setY(-pw.getHeight()/2);
        }
    }


    /**
     * Drops the Combatant reference after clearChildren(), so this object no longer holds it.
     */
    @Override
    public void reset() {

        clearChildren();
        target = null;
    }
}
