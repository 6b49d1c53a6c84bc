/*
 * Scene2d actor that renders a FrameAnimation at its own position. Each draw copies the actor's
 * tint, rotation, scale and offset into the animation. It then advances the animation by the frame
 * delta, optionally inside a scissor rectangle. The animation holds its own position and rotation,
 * so these are pushed to it on every frame rather than stored once.
 */
package app.anim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class AnimatedActor extends Actor {

	private boolean frozen = false;
	private FrameAnimation animation = null;
	
	protected float offsetX=0f;
	protected float offsetY=0f;
	private Vector2 offsetVector = new Vector2();

	private Rectangle clipBounds;
	private Rectangle scissorBounds;
	
	public AnimatedActor(FrameAnimation animation) {
    	this.setAnimation(animation);
	}
	
    @Override
    public void draw(Batch batch, float parentAlpha) {
    	Color color = getColor();
    	batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

    	if (clipBounds!=null) {
	    	// Projects clipBounds through the stage camera and the batch transform into
	    	// screen-space scissorBounds. scissorBounds must already exist when clipBounds is set.
	    	ScissorStack.calculateScissors(getStage().getCamera(), batch.getTransformMatrix(), clipBounds, scissorBounds);
	    	ScissorStack.pushScissors(scissorBounds);
		    drawAnimation(batch, parentAlpha);
			// Flushing before the pop makes the batched sprites render while the scissor is still
			// active; without it they would be drawn unclipped later.
			batch.flush();
			ScissorStack.popScissors();
    	} else {
    		drawAnimation(batch, parentAlpha);
    	}
    	
    	super.draw(batch, parentAlpha);
    }
    
    private void drawAnimation(Batch batch, float parentAlpha) {
    	if (animation==null) return;
    	
    	// Update animation with Actor params
    	animation.setRotation(getRotation());
    	
    	// The offset is scaled and then rotated with the actor. For example, offset (10,0) with
    	// scale 2 and rotation 90 becomes (20,0), then (0,20).
    	if (getRotation()!=0 && (this.offsetX!=0 || this.offsetY!=0)) {
    		offsetVector.set(offsetX*getScaleX(), offsetY*getScaleY());
    		offsetVector.rotateDeg(getRotation());
    		animation.setPosition(getX()+offsetVector.x, getY()+offsetVector.y);
     		
    	} else {
    		animation.setPosition(getX()+offsetX*getScaleX(), getY()+offsetY*getScaleY());
    	}

		// Frame time comes from the global delta, not the one passed to act. A frozen actor passes
		// zero, so the animation stays on its current frame.
		float delta = Gdx.graphics.getDeltaTime();
		if (frozen) {
			// Use a zero delta to freeze time
			delta=0;
		}
		
    	Color color = getColor();
		animation.draw(batch, delta, parentAlpha*color.a);
    }
    
    public void setAnimation(FrameAnimation animation) {
    	this.animation=animation;
    	
    	// Update actor with frame width/height
    	this.setSize(animation.frameWidth, animation.frameHeight);
    }
    
    @Override
    public void setRotation(float rotation) {
    	super.setRotation(rotation);
    	
    	if (animation!=null) {
    		animation.setRotation(rotation);
    	}
    }

}
