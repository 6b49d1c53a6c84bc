package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import b.a.a.t.a.k.d_2;
import b.a.a.t.a.l.k;
import com.badlogic.gdx.math.e_2;
import com.badlogic.gdx.utils.a_2;
import com.badlogic.gdx.utils.v;

public class Clouds extends d_2 implements v.a_2 {
  private a_2<k> clouds = new a_2<k>();

  public Clouds() {
    clouds.add(new k(PlaneGameScreen.getTexture("cloud1")));
    clouds.add(new k(PlaneGameScreen.getTexture("cloud2")));
    clouds.add(new k(PlaneGameScreen.getTexture("cloud3")));
    clouds.add(new k(PlaneGameScreen.getTexture("cloud4")));
    a();
  }

  /**
   * The constructor calls this only after all four cloud textures are in the list, because this
   * reads from that list.
   */
  @Override
  public void a() {
    a(clouds.d());
    e(d(), e());
    c(1, 1, 1, e_2.c(.2f, 1));
    b(true);
  }
}
