package app.game.enemy;

import app.sollaza.PlaneGameScreen;

public class Star extends Combatant {
  private float respawnTimer;

  public Star(GameLevel levelView) {
    super(levelView);
    size = 10;
    setLabel(PlaneGameScreen.createImage("star"));
  }
  
  @Override
  public void updateOnScreen(float delta) {
    respawnTimer -= delta;
    // Once a second, drop the star if it is far from the player
    if (respawnTimer < 0 && levelView.getPlayer() != null) {
      respawnTimer = 1;
      float dx = levelView.getPlayer().getX() - getX();
      float dy = levelView.getPlayer().getY() - getY();
      // 1.44E06 is 1200 squared, so stars more than 1200 units from the player are removed.
      if (dx*dx + dy*dy > 1.44E06F) {
        levelView.remove(Star.this);
      }
    }
  }
}
