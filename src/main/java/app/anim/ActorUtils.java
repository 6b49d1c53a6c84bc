package app.anim;

import app.engine.core.graphics.Font;
import app.engine.core.scenes.scene.Touchable;
import app.engine.core.scenes.scene.ui.Button;

import com.badlogic.gdx.utils.Pool;

public class ActorUtils {
   /**
    * The button itself takes no touches.
    */
   public static Button createButton(String title, com.badlogic.gdx.graphics.g2d.b_2 region, Font font) {
      Button.ButtonStyle style = new Button.ButtonStyle();
      style.region = region;
      style.font = font;
      Button button = new Button(title, style);
      button.setTouchable(Touchable.disabled);
      return button;
   }

   // Pre-creates the given number of objects in the pool.
   public static void fillPool(int size, Pool pool) {
      Object[] items = new Object[size];

      int i;
      for(i = 0; i < items.length; ++i) {
         items[i] = pool.obtain();
      }

      for(i = 0; i < items.length; ++i) {
         pool.free(items[i]);
      }

   }
}
