/*
 * Game subclass that records the screen size in static fields for global access, and lends one
 * SpriteBatch to every UiScreen it shows. That batch is created lazily in setScreen and released
 * in dispose.
 */
package app.anim;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class AbstractScreen extends Game {

    public static float screenWidth;
    public static float screenHeight;
    
    protected SpriteBatch batch;
    
    public AbstractScreen(float screenWidth, float screenHeight) {
    	AbstractScreen.screenWidth = screenWidth;
    	AbstractScreen.screenHeight = screenHeight;
    }
    
    public static void setScreenSize(float width, float height) {
    }
  
    @Override
    public void setScreen(Screen screen) {
    	// Shared batch, created once
    	if (batch==null) {
    		// Sized for 2000 sprites per flush; a null shader makes SpriteBatch use its default
    		// shader.
    		batch = new SpriteBatch(2000, null);
    	}

    	// Only UiScreen instances get the shared batch and take over input; other screens leave
    	// the current input processor in place.
    	if (screen instanceof UiScreen) {
	    	UiScreen ui = (UiScreen)screen;
	    	ui.initStage(batch);
	    	
    		// Update ui inputs
    		Gdx.input.setInputProcessor(ui);
    	}
    	
    	super.setScreen(screen);
    }
    
    @Override
    public void dispose() {
    	// The active screen is hidden first, so it never draws with a batch that has already been
    	// disposed.
    	super.dispose();

    	if (batch!=null) {
    		batch.dispose();
    		batch=null;
    	}
    }
    
}
