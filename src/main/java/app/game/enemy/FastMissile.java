package app.game.enemy;

import app.anim.FrameAnimation;
import app.sollaza.PlaneGameScreen;

public class FastMissile extends GuidedMissile {
  public FastMissile(GameLevel levelView) {
    super(levelView);
    turnRate = 140;
    // These replace the base levels set in the GuidedMissile constructor, and rotationLevel is
    // reset to match level 0.
    rotationLevel0 = 240;
    rotationLevel1 = 245;
    rotationLevel2 = 250;
    rotationLevel3 = 260;
    rotationLevel = rotationLevel0;
  }
  @Override
  protected FrameAnimation createSprite() {
    FrameAnimation animation = new FrameAnimation(PlaneGameScreen.getTexture("missile2"), 34, 14);
    animation.playSequence(new int [] {0, 1, 2, 3, 2, 1}, true);
    return animation;
  }
}
