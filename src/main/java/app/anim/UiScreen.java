/*
 * Base for a libGDX screen that owns three stages sharing one viewport, camera and batch: a
 * background stage, a root stage for the zoomable world, and an overlay stage. render runs the
 * subclass update, acts the root and overlay stages, advances the event queue, optionally culls
 * the root to the camera view, then draws background, root and overlay. Drawing and touch handling
 * switch the shared camera to a centred, unzoomed view for the background and overlay, then
 * restore it. initStage must run with a batch before rendering or input, because the stages and
 * camera are created there.
 */
package app.anim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

/**
 * Draws three stages: disabledStage (background, never touchable), rootStage (follows the zoomed
 * camera) and childrenStage (overlay where only children take touches).
 */
public abstract class UiScreen implements Screen, InputProcessor {
   protected SpriteBatch batch;
   protected Stage disabledStage;
   protected Stage rootStage;
   protected Stage childrenStage;
   /**
    * False draws the background with blending off, so its pixels replace the cleared frame instead
    * of blending.
    */
   protected boolean transparentBackground = false;
   /**
    * Camera of stageViewport, which all three stages share; updateRoot sets it.
    */
   protected OrthographicCamera camera;
   private ScreenListener listener;
   /**
    * True lets a touch the overlay handled go on to the root stage as well.
    */
   protected boolean inputPassThrough = false;
   /**
    * Reused by updateViewport every frame instead of allocating a new rectangle.
    */
   private Rectangle viewportBounds = new Rectangle();
   protected com.badlogic.gdx.utils.viewport.Viewport stageViewport;
   private EventQueue eventQueue;
   /**
    * While true, render recomputes the root group's culling area every frame.
    */
   protected boolean fitToScreen;

   public UiScreen() {
      // Minimum world size comes from AbstractScreen's static screenWidth and screenHeight;
      // ExtendViewport may widen one side to match the window's aspect.
      this.stageViewport = new ExtendViewport(AbstractScreen.screenWidth, AbstractScreen.screenHeight);
      // The queue's listener forwards each event name to onEvent, which subclasses override;
      // events advance only through updateTimers.
      this.eventQueue = new EventQueue(new EventQueue.EventListener() {
         @Override
         public void onEvent(String name) {
            UiScreen.this.onEvent(name);
         }
      });
      this.fitToScreen = true;
   }

   // Clips the root group to the visible camera area plus a 10% margin.
   private void updateViewport() {
      // A camera viewport of 800 by 480 at zoom 1 gives 880 by 528, centred on the camera position.
      float w = this.camera.viewportWidth * this.camera.zoom * 1.1F;
      float h = this.camera.viewportHeight * this.camera.zoom * 1.1F;
      this.viewportBounds.x = this.camera.position.x - w / 2.0F;
      this.viewportBounds.y = this.camera.position.y - h / 2.0F;
      this.viewportBounds.width = w;
      this.viewportBounds.height = h;
      this.rootStage.getRoot().setCullingArea(this.viewportBounds);
   }

   protected abstract void build();

   /**
    * Only the first call after construction or clearBatchHandle builds anything. The camera is
    * read from rootStage before the sizes are used and before build, so subclasses see ready
    * stages and a camera.
    */
   protected void initStage(SpriteBatch batch) {
      if(this.batch == null) {
         this.batch = batch;
         this.rootStage = new Stage(this.stageViewport, batch);
         this.childrenStage = new Stage(this.stageViewport, batch);
         // The overlay root itself is skipped in hit tests; only its children can be hit.
         this.childrenStage.getRoot().setTouchable(Touchable.childrenOnly);
         this.disabledStage = new Stage(this.stageViewport, batch);
         // The background takes no touches at all.
         this.disabledStage.getRoot().setTouchable(Touchable.disabled);
         this.updateRoot();
         // Reports the root stage size to AbstractScreen's setScreenSize before build runs.
         AbstractScreen.setScreenSize(this.getWidth(), this.getHeight());
         this.build();
      }

   }

   /**
    * Maps a root-view x to the unzoomed, centred view the overlay uses. Example: viewport width
    * 800, camera x 500, zoom 2: x 600 gives (600-500)/2 + 400 = 450.
    */
   protected float toViewportX(float x) {
      float vx = (x - this.camera.position.x) / this.camera.zoom;
      vx = this.camera.viewportWidth / 2.0F + vx;
      return vx;
   }

   /**
    * Same mapping for y, with viewportHeight.
    */
   protected float toViewportY(float y) {
      float vy = (y - this.camera.position.y) / this.camera.zoom;
      vy = this.camera.viewportHeight / 2.0F + vy;
      return vy;
   }

   /**
    * Reports an amount of 0. setListener must have been called first.
    */
   protected void notifyListener(int eventType) {
      this.listener.onEvent(eventType, 0);
   }

   /**
    * setListener must have been called first; type and amount are passed through as given.
    */
   protected void notifyListener(int eventType, int amount) {
      this.listener.onEvent(eventType, amount);
   }

   protected void centerY(Actor actor) {
      // Centres against the stage height, not the parent: stage height 480 and actor height 80
      // give y 200.
      actor.setY((this.getHeight() - actor.getHeight()) / 2.0F);
   }

   public float getHeight() {
      return this.rootStage.getHeight();
   }

   protected void centerHorizontally(Actor actor) {
      // Also measured against the stage, whatever the actor's parent.
      actor.setX((this.getWidth() - actor.getWidth()) / 2.0F);
   }

   public float getWidth() {
      return this.rootStage.getWidth();
   }

   protected void updateRoot() {
      // All three stages share stageViewport, so this is the camera each of them draws and
      // hit-tests with.
      this.camera = (OrthographicCamera)this.rootStage.getCamera();
   }

   protected void center(Actor actor) {
      this.centerHorizontally(actor);
      this.centerY(actor);
   }

   protected void update(float delta) {
   }

   protected void drawRoot() {
      this.rootStage.draw();
   }

   public void validateActor(Actor actor) {
      // Runs any pending layout now, so the actor's size is final before it is measured or
      // centred.
      if(actor instanceof Layout) ((Layout)actor).validate();
   }

   protected void validateChild(Actor actor) {
      if(actor instanceof Layout) ((Layout)actor).validate();
   }

   protected void updateTimers(float delta) {
      // render calls this after the stages act, so scheduled events see this frame's actions.
      this.eventQueue.update(delta);
   }

   // The background and overlay stages are drawn with an unzoomed, centered camera.
   protected void renderStages() {
      // Nothing is drawn until initStage sets the batch, and again after clearBatchHandle.
      if(this.batch != null) {
         // Cleared to transparent black every frame.
         Gdx.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
         // The overlays share this camera, so its position and zoom are saved here and restored
         // after each overlay draw. Otherwise the root stage would be drawn with the overlay
         // settings.
         float cx = this.camera.position.x;
         float cy = this.camera.position.y;
         float zoom = this.camera.zoom;
         // The background and overlay are drawn only when they hold actors, which skips their
         // camera switches.
         if(this.disabledStage.getActors().size > 0) {
            this.camera.position.x = this.getWidth() / 2.0F;
            this.camera.position.y = this.getHeight() / 2.0F;
            this.camera.zoom = 1.0F;
            if(!this.transparentBackground) {
               this.batch.disableBlending();
               this.disabledStage.draw();
               this.batch.enableBlending();
            } else {
               this.disabledStage.draw();
            }

            this.camera.position.x = cx;
            this.camera.position.y = cy;
            this.camera.zoom = zoom;
         }

         this.drawRoot();
         if(this.childrenStage.getActors().size > 0) {
            this.camera.position.x = this.getWidth() / 2.0F;
            this.camera.position.y = this.getHeight() / 2.0F;
            this.camera.zoom = 1.0F;
            this.childrenStage.draw();
            this.camera.position.x = cx;
            this.camera.position.y = cy;
            this.camera.zoom = zoom;
         }

         // Stage.draw updates the camera for the centred view, so the matrices are rebuilt here
         // from the restored root settings.
         this.camera.update();
      }

   }

   @Override
   public boolean keyDown(int keycode) {
      this.childrenStage.keyDown(keycode);
      this.rootStage.keyDown(keycode);
      return true;
   }

   public void clearBatchHandle() {
      // The next initStage call builds new stages; until then nothing is drawn.
      this.batch = null;
   }

   @Override
   public boolean keyUp(int keycode) {
      this.childrenStage.keyUp(keycode);
      this.rootStage.keyUp(keycode);
      return true;
   }

   @Override
   public boolean keyTyped(char character) {
      // Typed characters are not forwarded to either stage.
      return false;
   }

   // The overlay stage gets the touch first; it reaches the root stage unless the overlay consumed it.
   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // Switches the shared camera to the centred, unzoomed view so screen coordinates hit overlay
      // actors where they are drawn, then restores and updates it before the root stage sees the
      // touch.
      float cx = this.camera.position.x;
      float cy = this.camera.position.y;
      float zoom = this.camera.zoom;
      this.camera.position.x = this.getWidth() / 2.0F;
      this.camera.position.y = this.getHeight() / 2.0F;
      this.camera.zoom = 1.0F;
      this.camera.update();
      if(this.childrenStage.touchDown(screenX, screenY, pointer, button)) {
         this.camera.position.x = cx;
         this.camera.position.y = cy;
         this.camera.zoom = zoom;
         this.camera.update();
         // Without pass-through a handled touch stops here and reports true.
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.camera.position.x = cx;
      this.camera.position.y = cy;
      this.camera.zoom = zoom;
      this.camera.update();
      // Returns false even if the root stage handled the touch.
      this.rootStage.touchDown(screenX, screenY, pointer, button);
      return false;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      // Same camera switch and order as touchDown.
      float cx = this.camera.position.x;
      float cy = this.camera.position.y;
      float zoom = this.camera.zoom;
      this.camera.position.x = this.getWidth() / 2.0F;
      this.camera.position.y = this.getHeight() / 2.0F;
      this.camera.zoom = 1.0F;
      this.camera.update();
      if(this.childrenStage.touchUp(screenX, screenY, pointer, button)) {
         this.camera.position.x = cx;
         this.camera.position.y = cy;
         this.camera.zoom = zoom;
         this.camera.update();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.camera.position.x = cx;
      this.camera.position.y = cy;
      this.camera.zoom = zoom;
      this.camera.update();
      this.rootStage.touchUp(screenX, screenY, pointer, button);
      return false;
   }

   // A cancelled touch ends the touches both stages hold, as a touchUp would.
   @Override
   public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
      // No camera switch is made here.
      this.childrenStage.touchCancelled(screenX, screenY, pointer, button);
      this.rootStage.touchCancelled(screenX, screenY, pointer, button);
      return false;
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      // Same camera switch and order as touchDown.
      float cx = this.camera.position.x;
      float cy = this.camera.position.y;
      float zoom = this.camera.zoom;
      this.camera.position.x = this.getWidth() / 2.0F;
      this.camera.position.y = this.getHeight() / 2.0F;
      this.camera.zoom = 1.0F;
      this.camera.update();
      if(this.childrenStage.touchDragged(screenX, screenY, pointer)) {
         this.camera.position.x = cx;
         this.camera.position.y = cy;
         this.camera.zoom = zoom;
         this.camera.update();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.camera.position.x = cx;
      this.camera.position.y = cy;
      this.camera.zoom = zoom;
      this.camera.update();
      this.rootStage.touchDragged(screenX, screenY, pointer);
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

   public void setListener(ScreenListener listener) {
      this.listener = listener;
   }

   protected void scheduleEvent(String name, float delay) {
      // Hands the name and delay to the event queue, whose listener calls onEvent.
      this.eventQueue.schedule(name, delay);
   }

   /**
    * Hook for scheduled events; empty here.
    */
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
      // Subclass update runs first so its changes are acted and drawn this frame. The background
      // stage is never acted, so actions on its actors do not run.
      this.update(delta);
      this.rootStage.act(delta);
      this.childrenStage.act(delta);
      this.updateTimers(delta);
      // Culling is computed after acting, from the camera the root is drawn with.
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
      this.rootStage.addActor(actor);
   }

   protected void addBackground(Actor actor, boolean centerX, boolean centerY) {
      // Scaled to cover the whole stage and drawn behind the root, optionally centred.
      this.disabledStage.addActor(actor);
      this.fitActorToScreen(actor, centerX, centerY);
   }

   public void addUiActor(Actor actor) {
      this.childrenStage.addActor(actor);
   }

   public void removeUiActor(Actor actor) {
      // Removes only a direct child of the overlay root.
      this.childrenStage.getRoot().removeActor(actor);
   }

   public void remove(Actor actor) {
      // Removes the actor from whichever parent holds it.
      actor.remove();
   }

   // Dialogs are shown centred on the screen.
   protected void showDialog(Actor dialog) {
      // Only positions the dialog; adding it to a stage is left to the caller.
      this.center(dialog);
   }

   // The actor takes the touches the overlay hands on to it.
   protected void registerInput(Actor actor) {
      actor.setTouchable(Touchable.enabled);
   }

   /**
    * Removes every actor from the three stages and drops the batch handle, so a later initStage
    * builds the screen again.
    */
   public void clearStage() {
      this.disabledStage.clear();
      this.rootStage.clear();
      this.childrenStage.clear();
      this.clearBatchHandle();
   }

   // Scales the actor uniformly so that it covers the given area.
   protected void fitActor(Actor actor, float width, float height, boolean centerX, boolean centerY) {
      // Example: a 100x50 actor (ratio 2) into 800x480 (ratio about 1.67) takes the height scale
      // 480/50 = 9.6 and becomes 960x480; centring on x then gives x -80. Centring always uses the
      // stage size, not the given width and height.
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

   public interface ScreenListener {
      /**
       * Receives the event type and amount from notifyListener.
       */
      void onEvent(int eventType, int amount);
   }
}
