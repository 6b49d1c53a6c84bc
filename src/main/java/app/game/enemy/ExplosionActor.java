/*
 * Plays a one-shot explosion animation, then hands itself back to the pool passed to its
 * constructor. The constructor builds the frame animation and a child actor that draws it.
 * setStage restarts playback with a random rotation each time the actor is added to a stage, and
 * the end listener recycles it.
 */
package app.game.enemy;

import app.anim.AnimatedActor;
import app.anim.FrameAnimation;
import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Pool;

public class ExplosionActor extends Group {
  private FrameAnimation particleEffect;
  private AnimatedActor effectDrawer;
  
  public ExplosionActor(final Pool<ExplosionActor> pool) {
    // With transforms off, the group adds no matrix of its own when drawing its child.
    setTransform(false);
    particleEffect = new FrameAnimation(PlaneGameScreen.getTexture("explosion"),  100, 100);
    particleEffect.setFrameRate(20);
    particleEffect.addListener(new FrameAnimation.AnimationListener() {
      @Override
      public void onFrameChanged(int newFrame) {
      }
      
      @Override
      public void onAnimationEnd() {
        remove();
        // Removal comes first so the instance is off the stage before it goes back to the pool for
        // reuse.
        pool.free(ExplosionActor.this);
      }
    });
    effectDrawer = new AnimatedActor(particleEffect);
    addActor(effectDrawer);
  }
  

  @Override
  protected void setStage(Stage stage) {
    super.setStage(stage);
    if (stage != null) {
      // The animation starts only when the actor joins a stage, and its end listener then recycles
      // the actor.
      particleEffect.playAll(false);
      effectDrawer.setRotation(MathUtils.random(0, 360));
    }
  }


}
