package app.anim;

import b.a.a.t.a.k.f_2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import com.badlogic.gdx.utils.Pool;

public class ActorUtils {
   /**
    * The button itself takes no touches.
    */
   public static f_2 createButton(String title, BitmapFont font, Color color) {
      Label.LabelStyle style = new Label.LabelStyle();
      style.font = font;
      style.fontColor = color;
      f_2 button = new f_2(title, style);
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
