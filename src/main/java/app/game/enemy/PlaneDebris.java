/*
 * A fragment of a destroyed plane that spins and fades, then removes itself from the level. Each
 * time it joins a stage it gets a random spin of up to 1000 degrees per second either way and a
 * lifetime of 1 to 2 seconds.
 */
package app.game.enemy;

import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PlaneDebris extends GameActor {

  private float remainingTime;
  private float totalTime;
  private float spinSpeed;
  
  public PlaneDebris(GameLevel levelView, int i) {
    super(levelView);
    Image sprite = PlaneGameScreen.createImage("plane_d" + i);
    setLabel(sprite);
  }

  @Override
  protected void setStage(Stage stage) {
    super.setStage(stage);
    // These values are reassigned only when the actor joins a stage; totalTime is given bounds 1
    // and 2.
    if (stage != null) {
      spinSpeed = MathUtils.random(-1000, 1000);
      totalTime = MathUtils.random(1f, 2f);
      remainingTime = totalTime;
    }
  }
  
  @Override
  public void updateOnScreen(float delta) {
    rotateBy(spinSpeed * delta);
    remainingTime -= delta;
    
    // Alpha tracks the fraction of life left, e.g. 0.75 of 1.5 s gives 0.5.
    setColor(1, 1, 1, remainingTime / totalTime);
    if (remainingTime < 0) {
      levelView.remove(PlaneDebris.this);
    }
  }
}
