package app.anim;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/** Represents a series of images displayed in succession. */
public class FrameAnimation {

	/** Defines a listener which can be set on the animation, for example to
	 * catch the end of a sequence. **/
	public static interface AnimationListener {
		/** Occurs when a {@link FrameAnimation} ends because the last frame
		 * has been reached **/
		public void onAnimationEnd();
		/** Occurs when the current frame changes on a {@link FrameAnimation} */
		public void onFrameChanged(int currentFrame);
	}	
	
 	public boolean paused = false;
	protected int fps = 30;
	protected boolean looping;
	protected float stateTime = 0;
	protected int[] frameSequence;
	protected float scaleX = 1;
	protected float scaleY = 1;

	protected Frame currentFrame;
	public int frameWidth;
	public int frameHeight;

	protected float x;
	protected float y;
	protected float rotation;

	private int originalWidth;

	private int originalHeight;
	
	protected Array<AnimationListener> listeners;

	/**
	 * Represents a single frame.
	 */
	protected static class Frame {
		public TextureRegion region;
		public int width;
		public int height;

		public Frame(TextureRegion region) {
			this.region = region;
			this.width = region.getRegionWidth();
			this.height = region.getRegionHeight();
		}
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		
	}
	
	public void setScale(float scaleX, float scaleY) {
		this.scaleX=scaleX;
		this.scaleY=scaleY;
	}
	
	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setFrameIndex(int index) {
		this.frameSequence = null;
		this.currentFrame = frames[index];
		this.currentIndex=index;
		
		if (listeners!=null) {
			for (int i=0; i<listeners.size; i++) {
				listeners.get(i).onFrameChanged(index);
			}
		}
	}

	protected Frame[] frames;
	private int currentIndex;

	/**
	 * Constructor.
	 * 
	 * @param texture
	 *            The texture (sprite sheet) from which to fetch the frames
	 * @param frameWidth
	 *            The width of a frame in the sprite sheet
	 * @param frameHeight
	 *            The height of a frame in the sprite sheet
	 */
	public FrameAnimation(TextureRegion texture, int frameWidth, int frameHeight) {
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		this.originalWidth = frameWidth;
		this.originalHeight = frameHeight;

		createFrames(texture);
		setFrameIndex(0);
	}

	private void createFrames(TextureRegion texture) {
		// Get the number of frames in this animation by its size and the size of
		// the spritesheet
		int total = (texture.getRegionWidth() / frameWidth)
				* (texture.getRegionHeight() / frameHeight);
		this.frames = new Frame[total];
		int cols = texture.getRegionWidth() / frameWidth;
		
		for (int i=0; i<total; i++) {
			TextureRegion r = new TextureRegion(texture, (i % cols) * this.originalWidth,
					(i / cols) * this.originalHeight, this.originalWidth, this.originalHeight);
			Frame f = new Frame(r);
			frames[i]=f;
		}
	}

	/**
	 * Sets the animation to run through every frame of the current sprite sheet
	 */
	public void playAll(boolean loop) {
		int total = getFrameCount()-1;
		playRange(0, total, loop);
	}
	
	/**
	 * Sets the animation to run through the specified range of frames of the
	 * current sprite sheet
	 * 
	 * @param startIndex
	 *            The index of the first frame of this animation
	 * @param endIndex
	 *            The index of the last frame of this animation
	 */
	public void playRange(int startIndex, int endIndex, boolean loop) {
		// Set an animation (or subset of) :)
		int seqLength = endIndex - startIndex + 1;
		int[] newSequence = new int[seqLength];
		int i = 0;
		while (startIndex <= endIndex) {
			newSequence[i] = startIndex;
			startIndex++;
			i++;
		}
		playSequence(newSequence, loop);
	}

	/**
	 * Plays the frames by their index
	 * 
	 * @param frameSequence
     *            The frames of this animation
	 * @param looping
	 *            True to loop the animation, false to play only once
	 */
	public void playSequence(int[] frameSequence, boolean looping) {
		this.stateTime = 0;
		this.frameSequence = frameSequence;
		this.looping = looping;
	}

	public void addListener(AnimationListener listener) {
		if (listeners==null) {
			listeners = new Array<AnimationListener>();
		}
		listeners.add(listener);
	}
	
	public void setFrameRate(int fps) {
		this.fps = fps;
	}

	
	/**
	 * Render the current frame, or, if a seqeunce is set, the next frame of the
	 * running animation
	 */
	public void draw(Batch sb, float delta, float alpha) {
		// The batch keeps the tint its caller set; only the alpha is replaced
		sb.setColor(sb.getColor().r, sb.getColor().g, sb.getColor().b, alpha);

		if (this.frameSequence == null) {
			// No animation, just draw the current frame
			drawFrame(currentFrame, sb);
			return;
		}
		
		// Increment the time and get the new frame
		if (paused) {
			delta=0;
		}
		stateTime += delta;
		int currentFrame = (int) ((float) fps * stateTime);

		if (currentFrame >= frameSequence.length - 1) {
			// the animation has come to an end, now of two things will happen
			if (looping) {
				// roll it back to 0
				if (fps>0) {
					stateTime = stateTime % ((float) frameSequence.length / (float) fps);
					currentFrame = (int) (fps * stateTime);
				}
			} else {
				// Or the last frame will remain as the resting frame
				this.currentFrame = this.frames[frameSequence[frameSequence.length - 1]];
				this.frameSequence = null;
				drawFrame(this.currentFrame, sb);
				
				// Fire the listener, if applicable
				if (listeners!=null) {
					for (int i=0; i<listeners.size; i++) {
						listeners.get(i).onAnimationEnd();
					}
				}
				return;
			}
		}
		// Get the current frame
		if (currentFrame >=0 && currentFrame<frameSequence.length && frameSequence[currentFrame]>=0 && frameSequence[currentFrame]<frames.length) {
	        this.currentFrame = this.frames[frameSequence[currentFrame]];
	        if (this.currentFrame!=null) {
	         	drawFrame(this.currentFrame, sb);
	        }
	        
	        // Fire the listener, if applicable
	        if (listeners!=null) {
	        	for (int i=0; i<listeners.size; i++) {
	        		if (frameSequence[currentFrame]!=currentIndex) {
	        			listeners.get(i).onFrameChanged(frameSequence[currentFrame]);
	        		}
	        	}
	        }
	        currentIndex = frameSequence[currentFrame];
		}
		
	}
	
	private void drawFrame(Frame frame, Batch batch) {
		float originX = frameWidth/2;
		float originY = frameHeight/2;
		float tx = this.x-frame.width/2.0f;
		float ty = this.y-frame.height/2.0f;
		
		batch.draw(frame.region, tx, ty, originX, originY, frame.width, frame.height, scaleX, scaleY, this.rotation);
	}

	/** The number of frames in this animation */
	public int getFrameCount() {
		return frames.length;
	}
}
