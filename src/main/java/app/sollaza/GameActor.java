/*
 * Base scene2d actor for game objects that keeps a velocity vector and an on-screen flag taken
 * from its level. It also draws an optional shadow animation and label image that follow the
 * actor's position, rotation and scale. Subclasses supply the shadow, the label and the offsets.
 * Each frame, draw places both around the actor, tinted by the actor color with alpha multiplied
 * by the parent alpha.
 */
package app.sollaza;

import app.anim.FrameAnimation;
import app.game.enemy.GameLevel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public abstract class GameActor extends Actor {
    private Image label;
    private FrameAnimation shadow;
    /**
     * Default size returned by getSize; it is public, so subclasses and callers can overwrite it.
     */
    public float size = 32;
    protected GameLevel levelView;
    protected boolean onScreen;
    public final Vector2 velocity;
    /**
     * Offset from the actor position that is added to the shadow and label positions.
     */
    protected float offsetX, offsetY;
    /**
     * Scratch vector reused by draw, so rotating the shadow offset allocates nothing per frame.
     */
    private Vector2 rotatedOffset = new Vector2();

    public GameActor(GameLevel levelView) {
        this.levelView = levelView;
        this.velocity = new Vector2();
    }

    public float getSize() {
        return size;
    }

    protected void setLabel(Image label) {
        this.label = label;
    }

    /** Sets the velocity from the given speed and angle in degrees */
    public void setVelocity(float vel, float angle) {
        setVelocityRadians(vel, angle * MathUtils.degreesToRadians);
    }

    /**
     * Splits the speed into x and y parts. For example, speed 100 at 90 degrees (about 1.571
     * radians) gives roughly (0, 100).
     */
    public void setVelocityRadians(float vel, float angle) {
        velocity.x = MathUtils.cos(angle) * vel;
        velocity.y = MathUtils.sin(angle) * vel;
    }

    public void updateOnScreen(float delta) {
        // The delta argument is not read; the flag only mirrors the level's visibility test for
        // this actor.
        if (levelView.isOnScreen(this)) {
            onScreen = true;
        } else {
            onScreen = false;
        }
    }

    protected void setShadow(FrameAnimation shadow) {
        this.shadow = shadow;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Color color = getColor();

        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        if (shadow != null) {
            this.shadow.setRotation(getRotation());
            this.shadow.setScale(getScaleX(), getScaleY());

            // The offset turns with the actor, so the shadow keeps the same place relative to the
            // body. An offset of (10, 0) at 90 degrees becomes about (0, 10). The rotation step is
            // skipped when there is no rotation or the offset is zero.
            if (getRotation() != 0 && (offsetX != 0 || offsetY != 0)) {
                rotatedOffset.set(offsetX, offsetY);
                rotatedOffset.rotateDeg(getRotation());
                this.shadow.setPosition(getX() + rotatedOffset.x, getY() + rotatedOffset.y);

            } else
                this.shadow.setPosition(getX() + offsetX, getY() + offsetY);

            // The last frame's duration is passed to the shadow, so its animation advances by real
            // elapsed time.
            float time = Gdx.graphics.getDeltaTime();

            this.shadow.draw(batch, time, color.a * parentAlpha);
        }

        if (label != null) {
            // The label is centered on the actor position plus the plain, unrotated offset. For
            // example, a 40 by 20 label at actor (100, 100) with no offset goes to (80, 90).
            label.setX(getX() - label.getWidth() / 2 + offsetX);
            label.setY(getY() - label.getHeight() / 2 + offsetY);

            label.setScale(getScaleX(), getScaleY());
            // The origin is set to the middle, so scaling and rotation pivot around the label's
            // center rather than its corner.
            label.setOrigin(label.getWidth() / 2, label.getHeight() / 2);

            label.setRotation(getRotation());

            label.draw(batch, parentAlpha * color.a);
        }
    }
}
