/*
 * Plane variant with an animated jet body, forward speed 220 and turn rate 140.
 */
package app.game.enemy;

import app.anim.FrameAnimation;
import app.sollaza.PlaneGameScreen;

public class Jet extends Plane {
  public Jet(GameLevel levelView) {
    super(levelView);
    // Applied after Plane's constructor has already set the first velocity at speed 200.
    forwardSpeed = 220;
    turnRate = 140;
  }
  
  @Override
  protected void createBody() {
    FrameAnimation animation = 
        new FrameAnimation(
            PlaneGameScreen.getTexture("jet"),
            50, 50);
    animation.playSequence(new int [] {0, 1, 2, 3, 2, 1}, true);
    setShadow(animation);
  }
}
