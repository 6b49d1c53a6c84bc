package app.game.enemy;

import app.anim.FrameAnimation;
import app.sollaza.PlaneGameScreen;

public class FastMissile extends GuidedMissile {
  public FastMissile(GameLevel levelView) {
    super(levelView);
    turnRate = 140;
    // These replace the base levels set in the GuidedMissile constructor, and speed is
    // reset to match level 0.
    speedLevel0 = 240;
    speedLevel1 = 245;
    speedLevel2 = 250;
    speedLevel3 = 260;
    speed = speedLevel0;
  }
  @Override
  protected FrameAnimation createSprite() {
    FrameAnimation animation = new FrameAnimation(PlaneGameScreen.getTexture("missile2"), 34, 14);
    animation.playSequence(new int [] {0, 1, 2, 3, 2, 1}, true);
    return animation;
  }
}
