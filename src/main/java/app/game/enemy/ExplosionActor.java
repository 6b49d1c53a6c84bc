package app.game.enemy;

import app.anim.AnimatedActor;
import app.anim.FrameAnimation;
import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.utils.v;

public class ExplosionActor extends b.a.a.t.a.e_2 {
  private FrameAnimation particleEffect;
  private AnimatedActor effectDrawer;
  
  public ExplosionActor(final v<ExplosionActor> pool) {
    c(false);
    // Each frame is a 100 by 100 cell of the explosion texture.
    particleEffect = new FrameAnimation(PlaneGameScreen.getTexture("explosion"),  100, 100);
    particleEffect.setFrameRate(20);
    particleEffect.addListener(new FrameAnimation.AnimationListener() {
      @Override
      public void onFrameChanged(int newFrame) {
      }
      
      @Override
      public void onAnimationEnd() {
        // The actor returns itself to the pool passed in when the animation ends, so callers must
        // not also return it.
        F();
        pool.a(ExplosionActor.this);
      }
    });
    effectDrawer = new AnimatedActor(particleEffect);
    b(effectDrawer);
  }
  

  @Override
  protected void a(b.a.a.t.a.h_2 event) {
    super.a(event);
    if (event != null) {
      // The animation starts only for a non-null event, and its end listener then recycles the
      // actor.
      particleEffect.playAll(false);
      effectDrawer.d(com.badlogic.gdx.math.e_2.a(0, 360));
    }
  }


}
