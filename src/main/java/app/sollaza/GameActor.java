package app.sollaza;

import app.anim.FrameAnimation;
import app.game.enemy.GameLevel;

import com.badlogic.gdx.graphics.g2d.a_2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Base for level actors. It holds a velocity, an optional shadow animation and an optional label,
 * both drawn with offsetX/offsetY applied.
 */
public abstract class GameActor extends b.a.a.t.a.b_2 {
    private b.a.a.t.a.k.d_2 label;
    private FrameAnimation shadow;
    public float size = 32;
    protected GameLevel levelView;
    protected boolean onScreen;
    public final Vector2 velocity;
    protected float offsetX, offsetY;
    private Vector2 rotatedOffset = new Vector2();

    public GameActor(GameLevel levelView) {
        this.levelView = levelView;
        this.velocity = new Vector2();
    }

    public float getSize() {
        return size;
    }

    protected void setLabel(b.a.a.t.a.k.d_2 label) {
        this.label = label;
    }

    /** Sets the velocity from the given speed and angle in degrees */
    public void setVelocity(float vel, float angle) {
        setVelocityRadians(vel, angle * MathUtils.degreesToRadians);
    }

    public void setVelocityRadians(float vel, float angle) {
        velocity.x = MathUtils.cos(angle) * vel;
        velocity.y = MathUtils.sin(angle) * vel;
    }

    public void updateOnScreen(float delta) {
        // onScreen is recomputed on every call from the level's isOnScreen check.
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
    public void a(a_2 batch, float parentAlpha) {
        super.a(batch, parentAlpha);
        b.a.a.r.b_2 color = n();

        batch.setColor(color.a, color.b, color.c, color.d * parentAlpha);

        if (shadow != null) {
            this.shadow.setRotation(u());
            this.shadow.setScale(v(), w());

            // The offset turns with the shadow only when the rotation value and the offset are
            // both non-zero. Otherwise it is added unrotated, which gives the same result at zero
            // rotation.
            if (u() != 0 && (offsetX != 0 || offsetY != 0)) {
                rotatedOffset.set(offsetX, offsetY);
                rotatedOffset.rotateDeg(u());
                this.shadow.setPosition(B() + rotatedOffset.x, C() + rotatedOffset.y);

            } else
                this.shadow.setPosition(B() + offsetX, C() + offsetY);

            float time = b.a.a.f_2.b.a();

            this.shadow.draw(batch, time, color.d * parentAlpha);
        }

        // Label placement is recomputed from the actor's current values on every draw, so it needs
        // no separate update.
        if (label != null) {
            label.g(B() - label.A() / 2 + offsetX);
            label.h(C() - label.p() / 2 + offsetY);

            label.d(v(), w());
            label.b(label.A() / 2, label.p() / 2);

            label.d(u());

            label.a(batch, parentAlpha * color.d);
        }
    }
}
