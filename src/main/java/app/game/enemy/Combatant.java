/*
 * Base for level actors that can carry a PointerSelector; the field starts null and is changed
 * only through its setter.
 */
package app.game.enemy;

import app.sollaza.GameActor;
import app.game.hud.PointerSelector;

public abstract class Combatant extends GameActor {
  private PointerSelector pointer;
  
  public Combatant(GameLevel levelView) {
    super(levelView);
  }
  
  public PointerSelector getPointer() {
    return pointer;
  }
  
  public void setPointer(PointerSelector pointer) {
    this.pointer = pointer;
  }
}
