/*
 * Base steerable aircraft: each frame it turns toward targetHeading at turnRate degrees per second
 * and flies along its rotation at forwardSpeed. The constructor builds the body, five debris
 * pieces and a shield sprite, and starts facing -90 degrees. Subclasses replace createBody and
 * overwrite the speed fields. draw overlays the shield while shieldVisible is set.
 */
package app.game.enemy;

import app.anim.FrameAnimation;
import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

public class Plane extends GameActor {

  protected float forwardSpeed = 200;
  protected float turnRate = 180;

  private Array<PlaneDebris> debris;
  private float targetHeading;
  private float angleError;

  private Image shieldSprite;

  public Plane(GameLevel levelView) {
    super(levelView);
    size = 20;
    
    // These run inside the constructor, so overrides execute before subclass field initialisers.
    createBody();
    createDebris();
    setRotation(-90);
    setVelocity(forwardSpeed, getRotation());
    // -90 becomes 270, matching the 0..360 form that headings are compared in.
    targetHeading = getRotation();
    
    if (targetHeading < 0) {
      targetHeading += 360;
    }
    shieldSprite = PlaneGameScreen.createImage("plane_shield");
  }

  private boolean isTurningAway() {
    float heading = getRotation();
    if (heading < 0) {
      heading += 360;
    }
    float diff = targetHeading - heading;
    if (diff > 180) {
      diff -= 360;
    }
    if (diff < -180) {
      diff += 360;
    }
    // A negative product means the error changed sign since angleError was saved, so the last turn
    // step overshot.
    return diff * angleError < 0;
  }

  protected void createBody() {
    FrameAnimation body = new FrameAnimation(
        PlaneGameScreen.getTexture("plane"), 50, 50);
    body.playSequence(new int[] { 0, 1, 2, 3, 2, 1 }, true);
    setShadow(body);
  }

  protected void createDebris() {
    debris = new Array<PlaneDebris>();
    // i runs 1 to 5, picking sprites plane_d1 to plane_d5.
    for (int i = 1; i <= 5; i++) {
      PlaneDebris d = new PlaneDebris(levelView, i);
      debris.add(d);
    }
  }

  public Array<PlaneDebris> getDebris() {
    return debris;
  }

  private boolean shieldVisible;

  public boolean isShieldVisible() {
    return shieldVisible;
  }

  @Override
  public void draw(Batch batch,
      float parentAlpha) {
    super.draw(batch, parentAlpha);
    if (shieldVisible) {
      Color color = getColor();
      // Draw the shield centred on the plane
      shieldSprite.setX(getX()
          - shieldSprite.getWidth() / 2 + offsetX);
      shieldSprite.setY(getY()
          - shieldSprite.getHeight() / 2 + offsetY);
      shieldSprite.setScale(getScaleX(), getScaleY());
      shieldSprite.setOrigin(shieldSprite.getWidth() / 2,
          shieldSprite.getHeight() / 2);
      // Unlike the helicopter rotor, the shield turns with the plane.
      shieldSprite.setRotation(getRotation());
      shieldSprite.draw(batch, color.a * parentAlpha);
    }
  }

  public void setShieldVisible(boolean enabled) {
    this.shieldVisible = enabled;
  }

  @Override
  public void updateOnScreen(float delta) {
    float heading = getRotation();
    if (heading < 0) {
      heading += 360;
    }
    float diff = targetHeading - heading;
    if (diff > 180) {
      diff -= 360;
    }
    if (diff < -180) {
      diff += 360;
    }
    // Inside a 4 degree band either side no turn is made.
    boolean turningNeeded = diff >= 0 && diff < 4 || diff <= 0 && diff > -4;
    angleError = diff;

    if (!turningNeeded) {
      if (diff > 0) {
        rotateBy(turnRate * delta);
      } else {
        rotateBy(-turnRate * delta);
      }
      // Example: rotation 359 plus a 3 degree step gives 362, wrapped to 2.
      if (getRotation() > 360) {
        rotateBy(-360);
      }
      if (getRotation() < 0) {
        rotateBy(360);
      }
      if (isTurningAway()) {
        setRotation(targetHeading);
      }
      // Velocity is realigned only on frames that turn.
      setVelocity(forwardSpeed, getRotation());
    }
  }

  /**
   * Degrees; updateOnScreen compares this with the rotation normalised to 0..360.
   */
  public void setTargetHeading(float targetHeading) {
    this.targetHeading = targetHeading;
  }
}
