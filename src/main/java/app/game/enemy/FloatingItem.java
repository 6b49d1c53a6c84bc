package app.game.enemy;

import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class FloatingItem extends GameActor {
  private float drift;

  public FloatingItem(GameLevel levelView) {
    super(levelView);
    size = 10;
    setLabel(PlaneGameScreen.createImage("distractor_item"));
  }
  @Override
  protected void setStage(Stage stage) {
    super.setStage(stage);
    // drift is reassigned only when the actor joins a stage; leaving one keeps the previous value.
    if (stage != null) {
      drift = MathUtils.random(-1000, 1000);
    }
  }
  
  @Override
  public void updateOnScreen(float delta) {
    rotateBy(drift * delta);
    // Damp the velocity
    velocity.x -= velocity.x / 2 * delta;
    // For example, at delta 0.1 each velocity component loses 5% in that frame.
    velocity.y -= velocity.y / 2 * delta;
  }

}
