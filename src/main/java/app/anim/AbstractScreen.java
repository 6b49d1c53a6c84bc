package app.anim;

import b.a.a.e_2;
import b.a.a.n;

import com.badlogic.gdx.graphics.g2d.l;

public abstract class AbstractScreen extends e_2 {

    public static float screenWidth;
    public static float screenHeight;
    
    protected l spriteCache;
    
    public AbstractScreen(float screenWidth, float screenHeight) {
    	AbstractScreen.screenWidth = screenWidth;
    	AbstractScreen.screenHeight = screenHeight;
    }
    
    public static void setScreenSize(float width, float height) {
    }
  
    public void addRootActor(n screen) {
    	// Shared batch, created once
    	if (spriteCache==null) {
    		spriteCache = new l(2000, null);
    	}

    	if (screen instanceof UiScreen) {
	    	UiScreen ui = (UiScreen)screen;
	    	ui.initStage(spriteCache);
	    	
    		// Update ui inputs
    		b.a.a.f_2.d.a(ui);
    	}
    	
    	super.a(screen);
    }
    
    @Override
    public void e() {
    	super.e();

    	if (spriteCache!=null) {
    		spriteCache.e();
    		spriteCache=null;
    	}
    }
    
}
