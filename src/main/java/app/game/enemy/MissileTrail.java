package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import b.a.a.t.a.k.d_2;
import com.badlogic.gdx.utils.v;

public class MissileTrail extends d_2 implements v.a_2 {
  private float life;
  private v<MissileTrail> pool;
  private float maxLife = 2;

  public MissileTrail(v<MissileTrail> p) {
    super(PlaneGameScreen.getTexture("missile_trail"));
    this.pool = p;
    a();
  }
  
  @Override
  public void a(float delta) {
    super.a(delta);
    life -= delta;
    c(1, 1, 1, life / maxLife);
    if (life < 0) {
      this.F();
      pool.a(this);
    }
  }
  
  @Override
  public void a() {
    life = maxLife;
    
  }

}
