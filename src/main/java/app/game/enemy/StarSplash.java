package app.game.enemy;

import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Pool;

public class StarSplash extends GameActor implements Pool.Poolable {
  private float lifeTime;
  private float maxLifeTime;
  private Pool<StarSplash> pool;

  public StarSplash(GameLevel levelView, Pool<StarSplash> pool) {
    super(levelView);
    this.pool = pool;
    setLabel(PlaneGameScreen.createImage("star_splash"));
  }
  @Override
  protected void setStage(Stage stage) {
    super.setStage(stage);
    // Scale, rotation and lifetime are reassigned only when the actor joins a stage; lifetime gets
    // bounds 0.5 and 0.8.
    if (stage != null) {
      setScale(MathUtils.random(0.6f, 1));
      setRotation(MathUtils.random(360f));
      maxLifeTime = MathUtils.random(.5f, .8f);
      lifeTime = maxLifeTime;
    }
  }
  
  @Override
  public void updateOnScreen(float delta) {
    lifeTime -= delta;
    setColor(1, 1, 1, lifeTime / maxLifeTime);
    
    // Leaves the level and returns to the pool in the same step, so it is not drawn while pooled.
    if (lifeTime < 0) {
      levelView.remove(StarSplash.this);
      pool.free(this);
    }
  }

  /**
   * Nothing to reset here, because setStage reinitialises the state.
   */
  @Override
  public void reset() {
  }
  

}
