/*
 * Builds a Label from a font and color with touches off, and warms a Pool by taking objects out
 * and putting them back.
 */
package app.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Pool;

public class ActorUtils {
   /**
    * The label itself takes no touches.
    */
   public static Label createLabel(String title, BitmapFont font, Color color) {
      Label.LabelStyle style = new Label.LabelStyle();
      style.font = font;
      style.fontColor = color;
      Label label = new Label(title, style);
      label.setTouchable(Touchable.disabled);
      return label;
   }

   // Pre-creates the given number of objects in the pool.
   public static void fillPool(int size, Pool pool) {
      Object[] items = new Object[size];

      int i;
      // Every object is obtained before any is freed; freeing each at once would hand the same
      // instance back on the next obtain.
      for(i = 0; i < items.length; ++i) {
         items[i] = pool.obtain();
      }

      for(i = 0; i < items.length; ++i) {
         pool.free(items[i]);
      }

   }
}
