/*
 * Pooled combatant whose label is a shield sprite in mode 1, a distractor sprite in mode 2 and
 * nothing otherwise.
 */
package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Pool;

public class Guardian extends Combatant implements Pool.Poolable  {
  private Image shieldSprite;
  private Image distractorSprite;
  private int mode;
  
  public Guardian(GameLevel levelView) {
    super(levelView);
    size = 10;
    shieldSprite = PlaneGameScreen.createImage("shield");
    distractorSprite = PlaneGameScreen.createImage("distractor");
  }
  
  public int getMode() {
    return mode;
  }
  
  public void setMode(int mode) {
    this.mode = mode;
    // Any other mode, including 0, clears the label, but the number is still stored.
    setLabel(mode == 1 ? shieldSprite : mode == 2 ? distractorSprite : null);
  }

  @Override
  public void reset() {
    // Only the label is cleared, so getMode keeps the old value until setMode runs again.
    setLabel(null);
  }
}
