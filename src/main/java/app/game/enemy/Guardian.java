package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import b.a.a.t.a.k.d_2;
import com.badlogic.gdx.utils.v;

/**
 * Mode 1 shows the shield sprite and mode 2 the distractor; any other mode shows no sprite.
 */
public class Guardian extends Combatant implements v.a_2  {
  private d_2 shieldSprite;
  private d_2 distractorSprite;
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
    setLabel(mode == 1 ? shieldSprite : mode == 2 ? distractorSprite : null);
  }

  /**
   * Clears the label but leaves mode unchanged, so call setMode again to show a sprite.
   */
  @Override
  public void a() {
    setLabel((d_2) null);
  }
}
