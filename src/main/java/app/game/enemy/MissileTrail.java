/*
 * Pooled smoke puff that fades from opaque to clear over maxLife seconds, then removes itself and
 * returns to its pool.
 */
package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

public class MissileTrail extends Image implements Pool.Poolable {
  private float life;
  private Pool<MissileTrail> pool;
  private float maxLife = 2;

  public MissileTrail(Pool<MissileTrail> p) {
    super(PlaneGameScreen.getTexture("missile_trail"));
    this.pool = p;
    reset();
  }
  
  @Override
  public void act(float delta) {
    super.act(delta);
    life -= delta;
    // e.g. 1 s left of 2 gives alpha 0.5.
    setColor(1, 1, 1, life / maxLife);
    if (life < 0) {
      this.remove();
      pool.free(this);
    }
  }
  
  @Override
  public void reset() {
    // Restores full life for the next use.
    life = maxLife;
    
  }

}
