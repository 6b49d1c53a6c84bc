/*
 * Supplies a pooled decorative cloud image whose look is randomised on every reset. The
 * constructor loads four cloud drawables once, and reset, run by the constructor and whenever a
 * libGDX pool frees the instance, picks one, sizes the image to it and sets a random opacity.
 */
package app.game.enemy;

import app.sollaza.PlaneGameScreen;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

public class Clouds extends Image implements Pool.Poolable {
  private Array<TextureRegionDrawable> clouds = new Array<TextureRegionDrawable>();

  public Clouds() {
    clouds.add(new TextureRegionDrawable(PlaneGameScreen.getTexture("cloud1")));
    clouds.add(new TextureRegionDrawable(PlaneGameScreen.getTexture("cloud2")));
    clouds.add(new TextureRegionDrawable(PlaneGameScreen.getTexture("cloud3")));
    clouds.add(new TextureRegionDrawable(PlaneGameScreen.getTexture("cloud4")));
    reset();
  }

  @Override
  public void reset() {
    setDrawable(clouds.random());
    setSize(getPrefWidth(), getPrefHeight());
    // Alpha falls between 0.2 and 1, so a cloud is never fully transparent.
    setColor(1, 1, 1, MathUtils.random(.2f, 1));
    setVisible(true);
  }
}
