package app.anim;

import app.engine.core.Engine;
import app.engine.core.InputHandler;
import app.engine.core.ScreenListener;
import app.engine.core.graphics.ZoomCamera;
import app.engine.core.scenes.scene.Actor;
import app.engine.core.scenes.scene.Group;
import app.engine.core.scenes.scene.Touchable;

import com.badlogic.gdx.graphics.g2d.l;
import com.badlogic.gdx.math.j;

/**
 * Draws three groups: disabledGroup (background, never touchable), rootGroup (follows the zoomed
 * camera) and childrenGroup (overlay where only children take touches).
 */
public abstract class UiScreen implements ScreenListener, InputHandler {
   protected l stage;
   protected Group disabledGroup;
   protected Group rootGroup;
   protected Group childrenGroup;
   protected boolean transparentBackground = false;
   protected ZoomCamera viewport;
   private SizeListener sizeListener;
   protected boolean inputPassThrough = false;
   private j viewportBounds = new j();
   protected com.badlogic.gdx.utils.m0.b_2 stageViewport;
   private EventQueue fadeTimer;
   protected boolean fitToScreen;

   public UiScreen() {
      // The stage viewport takes the screen size current at construction.
      this.stageViewport = new com.badlogic.gdx.utils.m0.a_2(AbstractScreen.screenWidth, AbstractScreen.screenHeight);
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
      this.viewportBounds.b = this.viewport.position.b - w / 2.0F;
      this.viewportBounds.c = this.viewport.position.c - h / 2.0F;
      this.viewportBounds.d = w;
      this.viewportBounds.e = h;
      this.rootGroup.getSettings().setClipBounds(this.viewportBounds);
   }

   protected abstract void buildUi();

   /**
    * Only the first call after construction or clearStageHandle builds anything. The camera is
    * read from rootGroup before the sizes are used and before buildUi, so subclasses see ready
    * groups and a viewport.
    */
   protected void initStage(l stage) {
      if(this.stage == null) {
         this.stage = stage;
         this.rootGroup = new Group(this.stageViewport, stage);
         this.childrenGroup = new Group(this.stageViewport, stage);
         this.childrenGroup.getSettings().setTouchable(Touchable.childrenOnly);
         this.disabledGroup = new Group(this.stageViewport, stage);
         this.disabledGroup.getSettings().setTouchable(Touchable.disabled);
         this.updateRoot();
         AbstractScreen.setScreenSize(this.getWidth(), this.getHeight());
         this.buildUi();
      }

   }

   /**
    * Converts to camera-relative coordinates. With position 400, zoom 2 and viewport width 800, x
    * = 600 maps to 200 / 2 + 400 = 500.
    */
   protected float toViewportX(float x) {
      float vx = (x - this.viewport.position.b) / this.viewport.zoom;
      vx = this.viewport.viewportWidth / 2.0F + vx;
      return vx;
   }

   protected float toViewportY(float y) {
      float vy = (y - this.viewport.position.c) / this.viewport.zoom;
      vy = this.viewport.viewportHeight / 2.0F + vy;
      return vy;
   }

   /**
    * Reports a height of 0. setSizeListener must have been called first.
    */
   protected void notifyResize(int width) {
      this.sizeListener.onResize(width, 0);
   }

   protected void notifyResize(int width, int height) {
      this.sizeListener.onResize(width, height);
   }

   protected void centerY(Actor actor) {
      actor.setY((this.getHeight() - actor.getHeight()) / 2.0F);
   }

   public float getHeight() {
      return this.rootGroup.getHeight();
   }

   protected void centerX(Actor actor) {
      actor.setX((this.getWidth() - actor.getWidth()) / 2.0F);
   }

   public float getWidth() {
      return this.rootGroup.getWidth();
   }

   protected void updateRoot() {
      this.viewport = (ZoomCamera)this.rootGroup.getUserObject();
   }

   protected void center(Actor actor) {
      this.centerX(actor);
      this.centerY(actor);
   }

   protected void onAct(float delta) {
   }

   protected void drawRoot() {
      this.rootGroup.draw();
   }

   public void validateActor(Actor actor) {
      actor.validate();
   }

   protected void validateChild(Actor actor) {
      actor.validate();
   }

   protected void updateTimers(float delta) {
      this.fadeTimer.update(delta);
   }

   // The background and overlay groups are drawn with an unzoomed, centered camera.
   protected void renderStages() {
      if(this.stage != null) {
         Engine.gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
         Engine.gl.glClear(16384);
         // The overlays share this camera, so its position and zoom are saved here and restored
         // after each overlay draw. Otherwise the root group would be drawn with the overlay
         // settings.
         float cx = this.viewport.position.b;
         float cy = this.viewport.position.c;
         float zoom = this.viewport.zoom;
         if(this.disabledGroup.getChildren().size > 0) {
            this.viewport.position.b = this.getWidth() / 2.0F;
            this.viewport.position.c = this.getHeight() / 2.0F;
            this.viewport.zoom = 1.0F;
            if(!this.transparentBackground) {
               this.stage.b();
               this.disabledGroup.draw();
               this.stage.c();
            } else {
               this.disabledGroup.draw();
            }

            this.viewport.position.b = cx;
            this.viewport.position.c = cy;
            this.viewport.zoom = zoom;
         }

         this.drawRoot();
         if(this.childrenGroup.getChildren().size > 0) {
            this.viewport.position.b = this.getWidth() / 2.0F;
            this.viewport.position.c = this.getHeight() / 2.0F;
            this.viewport.zoom = 1.0F;
            this.childrenGroup.draw();
            this.viewport.position.b = cx;
            this.viewport.position.c = cy;
            this.viewport.zoom = zoom;
         }

         // Applied last so the camera is left in its restored state.
         this.viewport.apply();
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
      float cx = this.viewport.position.b;
      float cy = this.viewport.position.c;
      float zoom = this.viewport.zoom;
      this.viewport.position.b = this.getWidth() / 2.0F;
      this.viewport.position.c = this.getHeight() / 2.0F;
      this.viewport.zoom = 1.0F;
      this.viewport.apply();
      if(this.childrenGroup.touchDown(screenX, screenY, pointer, button)) {
         this.viewport.position.b = cx;
         this.viewport.position.c = cy;
         this.viewport.zoom = zoom;
         this.viewport.apply();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.viewport.position.b = cx;
      this.viewport.position.c = cy;
      this.viewport.zoom = zoom;
      this.viewport.apply();
      this.rootGroup.touchDown(screenX, screenY, pointer, button);
      return false;
   }

   @Override
   public boolean touchUp(int screenX, int screenY, int pointer, int button) {
      float cx = this.viewport.position.b;
      float cy = this.viewport.position.c;
      float zoom = this.viewport.zoom;
      this.viewport.position.b = this.getWidth() / 2.0F;
      this.viewport.position.c = this.getHeight() / 2.0F;
      this.viewport.zoom = 1.0F;
      this.viewport.apply();
      if(this.childrenGroup.touchUp(screenX, screenY, pointer, button)) {
         this.viewport.position.b = cx;
         this.viewport.position.c = cy;
         this.viewport.zoom = zoom;
         this.viewport.apply();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.viewport.position.b = cx;
      this.viewport.position.c = cy;
      this.viewport.zoom = zoom;
      this.viewport.apply();
      this.rootGroup.touchUp(screenX, screenY, pointer, button);
      return false;
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      float cx = this.viewport.position.b;
      float cy = this.viewport.position.c;
      float zoom = this.viewport.zoom;
      this.viewport.position.b = this.getWidth() / 2.0F;
      this.viewport.position.c = this.getHeight() / 2.0F;
      this.viewport.zoom = 1.0F;
      this.viewport.apply();
      if(this.childrenGroup.touchDragged(screenX, screenY, pointer)) {
         this.viewport.position.b = cx;
         this.viewport.position.c = cy;
         this.viewport.zoom = zoom;
         this.viewport.apply();
         if(!this.inputPassThrough) {
            return true;
         }
      }

      this.viewport.position.b = cx;
      this.viewport.position.c = cy;
      this.viewport.zoom = zoom;
      this.viewport.apply();
      this.rootGroup.touchDragged(screenX, screenY, pointer);
      return false;
   }

   @Override
   public boolean mouseMoved(int screenX, int screenY) {
      return false;
   }

   @Override
   public boolean scrolled(int amount) {
      return false;
   }

   public void setSizeListener(SizeListener sizeListener) {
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

   @Override
   public void render(float delta) {
      // Actors and timers advance before the clip bounds are refreshed and the frame is drawn.
      this.onAct(delta);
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
   protected void addDisabledActor(Actor actor, boolean centerX, boolean centerY) {
      this.disabledGroup.addActor(actor);
      this.fitActorToScreen(actor, centerX, centerY);
   }

   public void addChildActor(Actor actor) {
      this.childrenGroup.addActor(actor);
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
      void onResize(int width, int height);
   }
}
