package app.game.enemy;

import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import b.a.a.t.a.h_2;
import com.badlogic.gdx.math.e_2;

public class FloatingItem extends GameActor {
  private float drift;

  public FloatingItem(GameLevel levelView) {
    super(levelView);
    size = 10;
    setLabel(PlaneGameScreen.createImage("distractor_item"));
  }
  @Override
  protected void a(h_2 event) {
    super.a(event);
    // drift is reassigned only for a non-null event; a null event keeps the previous value.
    if (event != null) {
      drift = e_2.a(-1000, 1000);
    }
  }
  
  @Override
  public void updateOnScreen(float delta) {
    b(drift * delta);
    // Damp the velocity
    velocity.x -= velocity.x / 2 * delta;
    // For example, at delta 0.1 each velocity component loses 5% in that frame.
    velocity.y -= velocity.y / 2 * delta;
  }

}
