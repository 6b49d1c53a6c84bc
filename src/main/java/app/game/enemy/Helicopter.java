package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import b.a.a.r.b_2;
import b.a.a.t.a.k.d_2;
import com.badlogic.gdx.graphics.g2d.a_2;

public class Helicopter extends Plane {
  private d_2 bladeSprite;
  
  public Helicopter(GameLevel levelView) {
    super(levelView);
    forwardSpeed = 180;
    turnRate = 220;
    bladeSprite = PlaneGameScreen.createImage("heli_blade");
  }

  /**
   * The body is a single image, unlike the frame animation that Plane uses.
   */
  @Override
  protected void createBody() {
    d_2 body = PlaneGameScreen.createImage("heli_body");
    setLabel(body);
  }
  

  @Override
  public void a(float delta) {
    super.a(delta);
    // The blade argument grows by 5 * 200 = 1000 per second, which is 16 at a delta of 0.016.
    bladeSprite.b(5 * 200 * delta);
  }

  @Override
  public void a(a_2 batch,
      float parentAlpha) {
    super.a(batch, parentAlpha);
    b_2 world = n();
    // Position propeller accordingly
    bladeSprite.g(B()
        - bladeSprite.A() / 2 + offsetX);
    bladeSprite.h(C()
        - bladeSprite.p() / 2 + offsetY);
    bladeSprite.d(v(), w());
    bladeSprite.b(bladeSprite.A() / 2,
        bladeSprite.p() / 2);
    // The blade is drawn after super.a, so it appears over the body.
    bladeSprite.a(batch, world.d * parentAlpha);
    
  }
}
