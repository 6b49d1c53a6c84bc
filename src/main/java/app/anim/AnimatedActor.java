package app.anim;

import b.a.a.t.a.b_2;
import b.a.a.t.a.l.i_2;

import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.math.j;
import com.badlogic.gdx.math.l;

public class AnimatedActor extends b_2 {

	private boolean frozen = false;
	private FrameAnimation animation = null;
	
	protected float offsetX=0f;
	protected float offsetY=0f;
	private l offsetVector = new l();

	private j clipBounds;
	private j scissorBounds;
	
	public AnimatedActor(FrameAnimation animation) {
    	this.setAnimation(animation);
	}
	
    @Override
    public void a(a_2 batch, float parentAlpha) {
    	b.a.a.r.b_2 color = n();
    	batch.a(color.a, color.b, color.c, color.d * parentAlpha);

    	if (clipBounds!=null) {
	    	i_2.a(x().u(), batch.m(), clipBounds, scissorBounds);
	    	i_2.b(scissorBounds);
		    drawAnimation(batch, parentAlpha);
			batch.flush();
			i_2.a();
    	} else {
    		drawAnimation(batch, parentAlpha);
    	}
    	
    	super.a(batch, parentAlpha);
    }
    
    private void drawAnimation(a_2 batch, float parentAlpha) {
    	if (animation==null) return;
    	
    	// Update animation with Actor params
    	animation.setRotation(u());
    	
    	if (u()!=0 && (this.offsetX!=0 || this.offsetY!=0)) {
    		offsetVector.a(offsetX*v(), offsetY*w());
    		offsetVector.a(u());
    		animation.setPosition(B()+offsetVector.b, C()+offsetVector.c);
     		
    	} else {
    		animation.setPosition(B()+offsetX*v(), C()+offsetY*w());
    	}

		float delta = b.a.a.f_2.b.a();
		if (frozen) {
			// Use a zero delta to freeze time
			delta=0;
		}
		
    	b.a.a.r.b_2 color = n();
		animation.draw(batch, delta, parentAlpha*color.d);
    }
    
    public void setAnimation(FrameAnimation animation) {
    	this.animation=animation;
    	
    	// Update actor with frame width/height
    	this.e(animation.frameWidth, animation.frameHeight);
    }
    
    @Override
    public void d(float rotation) {
    	super.d(rotation);
    	
    	if (animation!=null) {
    		animation.setRotation(rotation);
    	}
    }

}
