package app.game.hud;

import app.game.enemy.Combatant;

import com.badlogic.gdx.utils.v;

import app.sollaza.PlaneGameScreen;

public class PointerSelector extends b.a.a.t.a.e_2 implements v.a_2 {

    private b.a.a.t.a.k.d_2 pointerOne;
    private b.a.a.t.a.k.d_2 pointerTwo;
    private b.a.a.t.a.k.d_2 pointerThree;
    private b.a.a.t.a.k.d_2 starPointer;
    private b.a.a.t.a.k.d_2 missilePointer;
    private b.a.a.t.a.k.d_2 shieldPointer;
    private b.a.a.t.a.k.d_2 distractorPointer;
    private b.a.a.t.a.k.d_2 activePointer;
    private Combatant screen;


    public PointerSelector(){

        c(false);

        pointerOne = PlaneGameScreen.createImage("pointer1");
        pointerTwo = PlaneGameScreen.createImage("pointer2");
        pointerThree = PlaneGameScreen.createImage("pointer3");
        starPointer = PlaneGameScreen.createImage("star_pointer");
        missilePointer = PlaneGameScreen.createImage("missile_pointer");
        shieldPointer = PlaneGameScreen.createImage("shield_pointer");
        distractorPointer = PlaneGameScreen.createImage("distractor_pointer");
    }

    public Combatant getScreen() {

        return screen;
    }

    public void setScreen(Combatant screen) {

        this.screen = screen;
    }

    /**
     * Needs an earlier selectPointer call with 1 to 4; activePointer is null until then.
     */
    public void rotatePointer(float angle) {

        activePointer.d(angle);
    }

    /**
     * 1 star, 2 missile, 3 shield, 4 distractor; 3 and 4 share pointerThree. Other values add no
     * badge and reuse the previous activePointer, if any.
     */
    public void selectPointer(int pointerIndex) {

        b.a.a.t.a.k.d_2 pw = null;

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

        // Null only if no call so far used 1 to 4.
        if(activePointer != null){

            b(activePointer);
            activePointer.h(-activePointer.p()/2);
            activePointer.g(-11);
            activePointer.b(11, activePointer.p()/2);
        }

        if(pw != null){

            b(pw);
            pw.g(-pw.A()/2);
            pw.h(-pw.p()/2);
        }
    }


    /**
     * Drops the Combatant reference after J(), so this object no longer holds it.
     */
    @Override
    public void a() {

        J();
        screen = null;
    }
}
