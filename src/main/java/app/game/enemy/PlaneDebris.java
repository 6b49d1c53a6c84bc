package app.game.enemy;

import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import b.a.a.t.a.h_2;
import b.a.a.t.a.k.d_2;
import com.badlogic.gdx.math.e_2;

public class PlaneDebris extends GameActor {

  private float remainingTime;
  private float totalTime;
  private float spinSpeed;
  
  public PlaneDebris(GameLevel levelView, int i) {
    super(levelView);
    d_2 sprite = PlaneGameScreen.createImage("plane_d" + i);
    setLabel(sprite);
  }

  @Override
  protected void a(h_2 event) {
    super.a(event);
    // These values are reassigned only for a non-null event; totalTime is given bounds 1 and 2.
    if (event != null) {
      spinSpeed = e_2.a(-1000, 1000);
      totalTime = e_2.c(1, 2);
      remainingTime = totalTime;
    }
  }
  
  @Override
  public void updateOnScreen(float delta) {
    b(spinSpeed * delta);
    remainingTime -= delta;
    
    // Alpha falls linearly to 0, e.g. 0.5 at 0.75 s into a 1.5 s life.
    c(1, 1, 1, remainingTime / totalTime);
    if (remainingTime < 0) {
      levelView.remove(PlaneDebris.this);
    }
  }
}
