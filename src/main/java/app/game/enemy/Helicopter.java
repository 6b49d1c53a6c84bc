/*
 * A Plane variant with a slower forward speed and faster turn, drawn as a body image plus a
 * separately drawn rotor. act spins the rotor each frame, and draw places it centred on the actor
 * after the body, matching its scale and fading with its alpha.
 */
package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Helicopter extends Plane {
  private Image bladeSprite;
  
  public Helicopter(GameLevel levelView) {
    super(levelView);
    // These overwrite Plane's defaults after its constructor has already set the first velocity at
    // speed 200.
    forwardSpeed = 180;
    turnRate = 220;
    bladeSprite = PlaneGameScreen.createImage("heli_blade");
  }

  @Override
  protected void createBody() {
    Image body = PlaneGameScreen.createImage("heli_body");
    setLabel(body);
  }
  

  @Override
  public void act(float delta) {
    super.act(delta);
    // 1000 degrees per second.
    bladeSprite.rotateBy(5 * 200 * delta);
  }

  @Override
  public void draw(Batch batch,
      float parentAlpha) {
    super.draw(batch, parentAlpha);
    Color color = getColor();
    // Position propeller accordingly
    bladeSprite.setX(getX()
        - bladeSprite.getWidth() / 2 + offsetX);
    bladeSprite.setY(getY()
        - bladeSprite.getHeight() / 2 + offsetY);
    // Rotation is left to act; only position, scale and origin are synced here.
    bladeSprite.setScale(getScaleX(), getScaleY());
    bladeSprite.setOrigin(bladeSprite.getWidth() / 2,
        bladeSprite.getHeight() / 2);
    bladeSprite.draw(batch, color.a * parentAlpha);
    
  }
}
