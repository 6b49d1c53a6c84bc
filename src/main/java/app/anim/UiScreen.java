package app.anim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Draws three groups: disabledGroup (background, never touchable), rootGroup (follows the zoomed
 * camera) and childrenGroup (overlay where only children take touches).
 */
public abstract class UiScreen implements Screen, InputProcessor {
   protected SpriteBatch stage;
   protected Stage disabledGroup;
   protected Stage rootGroup;
   protected Stage childrenGroup;
   protected boolean transparentBackground = false;
   protected OrthographicCamera viewport;
   private SizeListener sizeListener;
   protected boolean inputPassThrough = false;
   private Rectangle viewportBounds = new Rectangle();
   protected com.badlogic.gdx.utils.viewport.Viewport stageViewport;
   private EventQueue fadeTimer;
   protected boolean fitToScreen;

   public UiScreen() {
      // The stage viewport takes the screen size current at construction.
      this.stageViewport = new ExtendViewport(AbstractScreen.screenWidth, AbstractScreen.screenHeight);
      this.fadeTimer = new EventQueue(new EventQueue.EventListener() {
         @Override
         public void onEvent(String name) {
            UiScreen.this.onEvent(name);
         }
      });
      this.fitToScreen = true;
   }

   // Clips the root group to the visible camera area plus a 10% margin.
   private void updateViewport() {
      // A viewport of 800 by 480 at zoom 1 gives 880 by 528, centred on the camera position.
      float w = this.viewport.viewportWidth * this.viewport.zoom * 1.1F;
      float h = this.viewport.viewportHeight * this.viewport.zoom * 1.1F;
      this.viewportBounds.x = this.viewport.position.x - w / 2.0F;
      this.viewportBounds.y = this.viewport.position.y - h / 2.0F;
      this.viewportBounds.width = w;
      this.viewportBounds.height = h;
      this.rootGroup.getRoot().setCullingArea(this.viewportBounds);
   }

   protected abstract void build();

   /**
    * Only the first call after construction or clearStageHandle builds anything. The camera is
    * read from rootGroup before the sizes are used and before build, so subclasses see ready
    * groups and a viewport.
    */
   protected void initStage(SpriteBatch stage) {
      if(this.stage == null) {
         this.stage = stage;
         this.rootGroup = new Stage(this.stageViewport, stage);
         this.childrenGroup = new Stage(this.stageViewport, stage);
         this.childrenGroup.getRoot().setTouchable(Touchable.childrenOnly);
         this.disabledGroup = new Stage(this.stageViewport, stage);
         this.disabledGroup.getRoot().setTouchable(Touchable.disabled);
         this.updateRoot();
         AbstractScreen.setScreenSize(this.getWidth(), this.getHeight());
         this.build();
      }

   }

   /**
    * Converts to camera-relative coordinates. With position 400, zoom 2 and viewport width 800, x
    * = 600 maps to 200 / 2 + 400 = 500.
    */
   protected float toViewportX(float x) {
      float vx = (x - this.viewport.position.x) / this.viewport.zoom;
      vx = this.viewport.viewportWidth / 2.0F + vx;
      return vx;
   }

   protected float toViewportY(float y) {
      float vy = (y - this.viewport.position.y) / this.viewport.zoom;
      vy = this.viewport.viewportHeight / 2.0F + vy;
      return vy;
   }

   /**
    * Reports a height of 0. setListener must have been called first.
    */
   protected void notifyResize(int width) {
      this.sizeListener.onEvent(width, 0);
   }

   protected void notifyResize(int width, int height) {
      this.sizeListener.onEvent(width, height);
   }

   protected void centerY(Actor actor) {
      actor.setY((this.getHeight() - actor.getHeight()) / 2.0F);
   }

   public float getHeight() {
      return this.rootGroup.getHeight();
   }

   protected void centerHorizontally(Actor actor) {
      actor.setX((this.getWidth() - actor.getWidth()) / 2.0F);
   }

   public float getWidth() {
      return this.rootGroup.getWidth();
   }

   protected void updateRoot() {
      this.viewport = (OrthographicCamera)this.rootGroup.getCamera();
   }

   protected void center(Actor actor) {
      this.centerHorizontally(actor);
      this.centerY(actor);
   }

   protected void update(float delta) {
   }

   protected void drawRoot() {
      this.rootGroup.draw();
   }

   public void validateActor(Actor actor) {
      if(actor instanceof Layout) ((Layout)actor).validate();
   }

   protected void validateChild(Actor actor) {
      if(actor instanceof Layout) ((Layout)actor).validate();
   }

   protected void updateTimers(float delta) {
      this.fadeTimer.update(delta);
   }

   // The background and overlay groups are drawn with an unzoomed, centered camera.
   protected void renderStages() {
      if(this.stage != null) {
         Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         Gdx.gl.glClear(16384);
         // The overlays share this camera, so its position and zoom are saved here and restored
         // after each overlay draw. Otherwise the root group would be drawn with the overlay
         // settings.
         float cx = this.viewport.position.x;
         float cy = this.viewport.position.y;
         float zoom = this.viewport.zoom;
         if(this.disabledGroup.getActors().size > 0) {
            this.viewport.position.x = this.getWidth() / 2.0F;
            this.viewport.position.y = this.getHeight() / 2.0F;
            this.viewport.zoom = 1.0F;
            if(!this.transparentBackground) {
               this.stage.disableBlending();
               this.disabledGroup.draw();
               this.stage.enableBlending();
            } else {
               this.disabledGroup.draw();
            }

            this.viewport.position.x = cx;
            this.viewport.position.y = cy;
            this.viewport.zoom = zoom;
         }

         this.drawRoot();
         if(this.childrenGroup.getActors().size > 0) {
            this.viewport.position.x = this.getWidth() / 2.0F;
            this.viewport.position.y = this.getHeight() / 2.0F;
            this.viewport.zoom = 1.0F;
            this.childrenGroup.draw();
            this.viewport.position.x = cx;
            this.viewport.position.y = cy;
            this.viewport.zoom = zoom;
         }

         // Applied last so the camera is left in its restored state.
         this.viewport.update();
      }

   }

   /**
    * Both the overlay and the root get every key, and the key is always reported as handled.
    */
   @Override
   public boolean keyDown(int keycode) {
      this.childrenGroup.keyDown(keycode);
      this.rootGroup.keyDown(keycode);
      return true;
   }

   public void clearStageHandle() {
      this.stage = null;
   }

   @Override
   public boolean keyUp(int keycode) {
      this.childrenGroup.keyUp(keycode);
      this.rootGroup.keyUp(keycode);
      return true;
   }

   @Override
   public boolean keyTyped(char character) {
      return false;
   }

   // The overlay group gets the touch first; it reaches the root group unless the overlay consumed it.
   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // The camera is switched to the unzoomed view and applied before the overlay hit test, then
      // restored before the root sees the touch. With inputPassThrough the root also gets the
      // touch after the overlay consumed it. True is returned only when the overlay consumed it
      // without pass-through.
      float cx = this.viewport.position.x;
      float cy = this.viewport.position.y;
      float zoom = this.viewport.zoom;
      this.viewport.position.x = this.getWidth() / 2.0F;
      this.viewport.position.y = this.getHeight() / 2.0F;
      this.viewport.zoom = 1.0F;
      this.viewport.update();
      if(this.childrenGroup.touchDown(screenX, screenY, pointer, button)) {
         this.viewport.position.x = cx;
         this.viewport.position.y = cy;
         this.viewport.zoom = zoom;
         this.viewport.update();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.viewport.position.x = cx;
      this.viewport.position.y = cy;
      this.viewport.zoom = zoom;
      this.viewport.update();
      this.rootGroup.touchDown(screenX, screenY, pointer, button);
      return false;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      float cx = this.viewport.position.x;
      float cy = this.viewport.position.y;
      float zoom = this.viewport.zoom;
      this.viewport.position.x = this.getWidth() / 2.0F;
      this.viewport.position.y = this.getHeight() / 2.0F;
      this.viewport.zoom = 1.0F;
      this.viewport.update();
      if(this.childrenGroup.touchUp(screenX, screenY, pointer, button)) {
         this.viewport.position.x = cx;
         this.viewport.position.y = cy;
         this.viewport.zoom = zoom;
         this.viewport.update();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.viewport.position.x = cx;
      this.viewport.position.y = cy;
      this.viewport.zoom = zoom;
      this.viewport.update();
      this.rootGroup.touchUp(screenX, screenY, pointer, button);
      return false;
   }

   // A cancelled touch ends the touches both groups hold, as a touchUp would.
   @Override
   public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
      this.childrenGroup.touchCancelled(screenX, screenY, pointer, button);
      this.rootGroup.touchCancelled(screenX, screenY, pointer, button);
      return false;
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      float cx = this.viewport.position.x;
      float cy = this.viewport.position.y;
      float zoom = this.viewport.zoom;
      this.viewport.position.x = this.getWidth() / 2.0F;
      this.viewport.position.y = this.getHeight() / 2.0F;
      this.viewport.zoom = 1.0F;
      this.viewport.update();
      if(this.childrenGroup.touchDragged(screenX, screenY, pointer)) {
         this.viewport.position.x = cx;
         this.viewport.position.y = cy;
         this.viewport.zoom = zoom;
         this.viewport.update();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.viewport.position.x = cx;
      this.viewport.position.y = cy;
      this.viewport.zoom = zoom;
      this.viewport.update();
      this.rootGroup.touchDragged(screenX, screenY, pointer);
      return false;
   }

   @Override
   public boolean mouseMoved(int screenX, int screenY) {
      return false;
   }

   @Override
   public boolean scrolled(float amountX, float amountY) {
      return false;
   }

   public void setListener(SizeListener sizeListener) {
      this.sizeListener = sizeListener;
   }

   protected void scheduleEvent(String name, float delay) {
      this.fadeTimer.schedule(name, delay);
   }

   protected void onEvent(String eventName) {
   }

   @Override
   public void dispose() {
   }

   @Override
   public void show() {
   }

   // The screen is left for another one: what it holds is released.
   @Override
   public void hide() {
      this.dispose();
   }

   @Override
   public void render(float delta) {
      // Actors and timers advance before the clip bounds are refreshed and the frame is drawn.
      this.update(delta);
      this.rootGroup.act(delta);
      this.childrenGroup.act(delta);
      this.updateTimers(delta);
      if(this.fitToScreen) {
         this.updateViewport();
      }

      this.renderStages();
   }

   @Override
   public void resize(int width, int height) {
   }

   @Override
   public void pause() {
   }

   @Override
   public void resume() {
   }

   public void addRootActor(Actor actor) {
      this.rootGroup.addActor(actor);
   }

   /**
    * The actor is scaled to cover the whole screen.
    */
   protected void addBackground(Actor actor, boolean centerX, boolean centerY) {
      this.disabledGroup.addActor(actor);
      this.fitActorToScreen(actor, centerX, centerY);
   }

   public void addUiActor(Actor actor) {
      this.childrenGroup.addActor(actor);
   }

   public void removeUiActor(Actor actor) {
      this.childrenGroup.getRoot().removeActor(actor);
   }

   public void remove(Actor actor) {
      actor.remove();
   }

   // Dialogs are shown centred on the screen.
   protected void showDialog(Actor dialog) {
      this.center(dialog);
   }

   // The actor takes the touches the overlay hands on to it.
   protected void registerInput(Actor actor) {
      actor.setTouchable(Touchable.enabled);
   }

   /**
    * Removes every actor from the three groups and drops the stage handle, so a later initStage
    * builds the screen again.
    */
   public void clearStage() {
      this.disabledGroup.clear();
      this.rootGroup.clear();
      this.childrenGroup.clear();
      this.clearStageHandle();
   }

   // Scales the actor uniformly so that it covers the given area.
   protected void fitActor(Actor actor, float width, float height, boolean centerX, boolean centerY) {
      // An actor of 200 by 100 fitted to 800 by 600 has ratio 2 > 1.33, so it is scaled by 6 to
      // 1200 by 600. The extra width overflows. Centring uses the screen size, not the given area.
      float ratio = actor.getWidth() / actor.getHeight();
      float ratio2 = width / height;
      float scl;
      if(ratio > ratio2) {
         scl = height / actor.getHeight();
      } else {
         scl = width / actor.getWidth();
      }

      actor.setWidth(actor.getWidth() * scl);
      actor.setHeight(actor.getHeight() * scl);
      if(centerX) {
         actor.setX((this.getWidth() - actor.getWidth()) / 2.0F);
      }

      if(centerY) {
         actor.setY((this.getHeight() - actor.getHeight()) / 2.0F);
      }

   }

   protected void fitActorToScreen(Actor actor, boolean centerX, boolean centerY) {
      this.fitActor(actor, this.getWidth(), this.getHeight(), centerX, centerY);
   }

   public interface SizeListener {
      void onEvent(int width, int height);
   }
}
