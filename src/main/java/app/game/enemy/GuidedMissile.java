/*
 * Drives a homing missile that steers toward the nearest target, burns a random amount of fuel,
 * then fades and is removed. Each frame updateOnScreen retargets every 0.1 s while fuel lasts and
 * turns toward targetAngle at turnRate degrees per second. It also spawns smoke and frees its
 * pointer once on screen. Subclasses override createSprite and overwrite the speed fields after
 * this constructor.
 */
package app.game.enemy;

import app.anim.FrameAnimation;
import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;

public class GuidedMissile extends Combatant implements Pool.Poolable {
  private boolean hadTarget;
  private float smokeTimer;
  private float fuel;
  private float explodeTimer;
  private float angleError;
  private float retargetTimer;
  private float targetAngle;
  protected float turnRate = 90;
  protected float speedLevel0;
  protected float speedLevel1;
  protected float speedLevel2;
  protected float speedLevel3;
  protected float speed;

  public GuidedMissile(GameLevel levelView) {
    super(levelView);
    offsetX = -5;
    // createSprite runs inside this constructor, so an override executes before the subclass's own
    // field initialisers.
    setShadow(createSprite());
    size = 9;
    // reset gives the first flight its 10 to 14 seconds of fuel.
    reset();
    speedLevel0 = 225;
    speedLevel1 = 230;
    speedLevel2 = 235;
    speedLevel3 = 240;
    speed = speedLevel0;
  }

  protected FrameAnimation createSprite() {
    FrameAnimation animation = new FrameAnimation(PlaneGameScreen.getTexture("missile"), 34, 14);
    animation.playSequence(new int [] {0, 1, 2, 3, 2, 1}, true);
    return animation;
  }

  public void returnToPool() {
    levelView.explodeMissile(this);
  }
  
  private GameActor findNearestTarget() {
    GameActor best = null;
    float bestDist = Float.MAX_VALUE;
    for (GameActor target : levelView.getTargets()) {
      float dx = target.getX() - getX();
      float dy = target.getY() - getY();
      // Squared distance orders targets the same way as true distance without a square root; with
      // no targets the result is null.
      float distance = dx*dx+dy*dy;
      if (best == null || distance < bestDist) {
        best = target;
        bestDist = distance;
      }
    }
    return best;
  }
  
  private boolean isOutOfFuel() {
    return fuel < 0;
  }
  
  private boolean isTurningAway() {
    float heading = getRotation();
    if (heading < 0) heading+=360;
    float diff = targetAngle - heading;
    if (diff > 180) {
      diff -= 360;
    }
    if (diff < -180) {
      diff += 360;
    }
    // A negative product means the error changed sign since angleError was saved, so the last step
    // passed the target; e.g. 3 before and -2 now.
    return (diff * angleError < 0) ;
  }

  public void updateHeading() {
    // Flies straight along the current rotation and makes it the steering goal, normalised to
    // 0..360.
    setVelocity(speed, getRotation());
    targetAngle = getRotation();
    if (targetAngle < 0) targetAngle += 360;
  }
  
  public void setSpeedLevel(int level) {
    // Any level other than 0, 1 or 2, negatives included, selects speedLevel3.
    if (level == 0)
      speed = speedLevel0;
    else if (level == 1)
      speed = speedLevel1;
    else if (level == 2)
      speed = speedLevel2;
    else 
      speed = speedLevel3;
  }
  
  @Override
  public void updateOnScreen(float delta) {
    super.updateOnScreen(delta);
    retargetTimer -= delta;
    // Retargeting needs a player and fuel; once fuel is gone targetAngle stays fixed and the
    // missile keeps its last course.
    if (retargetTimer < 0 && levelView.getPlayer() != null && !isOutOfFuel()) {
      retargetTimer = 0.1f;
      GameActor closestTarget = findNearestTarget();
      float targetDX = closestTarget.getX() - getX();
      float targetDY = closestTarget.getY() - getY();
      float targetDir = MathUtils.atan2(targetDY, targetDX);
      // atan2 yields radians in -π..π, so targetAngle is roughly -180..180 while heading is
      // 0..360; the wrap below fixes the difference, e.g. target -90 and heading 350 give -440,
      // then -80.
      targetAngle = targetDir * 180 / 3.14f;
    }
    float heading = getRotation();
    if (heading < 0) heading+=360;
    float diff = targetAngle - heading;
    if (diff > 180) {
      diff -= 360;
    }
    if (diff < -180) {
      diff += 360;
    }
    // True inside a 4 degree band either side of the target; the turn below runs only when it is
    // false.
    boolean turningNeeded = diff >= 0 && diff < 4 || diff <= 0 && diff > -4;
    // Kept from before the turn so isTurningAway can detect an overshoot afterwards.
    angleError = diff;
    if (!turningNeeded) {
      if (diff > 0) {
        rotateBy(turnRate*delta);
      } else {
        rotateBy(-turnRate*delta);
      }
      if (getRotation() > 360) {
        rotateBy(-360);
      }
      if (getRotation() < 0) {
        rotateBy(360);
      }
      // An overshooting step snaps the rotation exactly onto the target angle.
      if (isTurningAway()) {
        setRotation(targetAngle);
      }
      setVelocity(speed, getRotation());
    }
    // Fuel counts down in seconds; when it first reaches zero a 2 s fade starts together with a 2
    // s timer, after which the missile is removed from the level.
    if (fuel > 0) {
      fuel -= delta;
      if (fuel <= 0) {
        addAction(Actions.alpha(0f, 2));
        explodeTimer = 2;
      }
    } else if (explodeTimer > 0) { 
      explodeTimer -= delta;
      if (explodeTimer <= 0) {
        levelView.remove(GuidedMissile.this);
      }
    }
    // A trail puff spawns every 0.07 s, about 14 per second.
    smokeTimer -= delta;
    if (smokeTimer < 0) {
      smokeTimer = 0.07f;
      levelView.spawnTrail(this);
    }
    // Once visible, the off-screen pointer is handed back to the level.
    if (getPointer() != null && onScreen) {
      levelView.freePointer(getPointer());
      setPointer(null);
    }
    // hadTarget holds the previous frame's onScreen, so the sound plays once per entry onto the
    // screen.
    if (!hadTarget && onScreen) {
      PlaneGameScreen.audioManager.playSound("rocket.mp3");
    }
    hadTarget = onScreen;
  }
  
  @Override
  public void reset() {
    // Full alpha and no actions, so a reused missile does not keep the previous flight's fade;
    // retargetTimer, smokeTimer and hadTarget carry over.
    explodeTimer = 0;
    setColor(1, 1, 1, 1);
    fuel = MathUtils.random(10f, 14f);
    clearActions();
  }
}
