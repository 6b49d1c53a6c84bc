package app.game.enemy;

import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import b.a.a.t.a.h_2;
import com.badlogic.gdx.math.e_2;
import com.badlogic.gdx.utils.v;

public class StarSplash extends GameActor implements v.a_2 {
  private float lifeTime;
  private float maxLifeTime;
  private v<StarSplash> pool;

  public StarSplash(GameLevel levelView, v<StarSplash> pool) {
    super(levelView);
    this.pool = pool;
    setLabel(PlaneGameScreen.createImage("star_splash"));
  }
  @Override
  protected void a(h_2 event) {
    super.a(event);
    // Scale, rotation and lifetime are reassigned only for a non-null event; lifetime gets bounds
    // 0.5 and 0.8.
    if (event != null) {
      e(e_2.c(0.6f, 1));
      d(e_2.c(360));
      maxLifeTime = e_2.c(.5f, .8f);
      lifeTime = maxLifeTime;
    }
  }
  
  @Override
  public void updateOnScreen(float delta) {
    lifeTime -= delta;
    c(1, 1, 1, lifeTime / maxLifeTime);
    
    // Leaves the level and returns to the pool in the same step, so it is not drawn while pooled.
    if (lifeTime < 0) {
      levelView.remove(StarSplash.this);
      pool.a(this);
    }
  }

  /**
   * Nothing to reset here, because the event handler reinitialises the state.
   */
  @Override
  public void a() {
  }
  

}
