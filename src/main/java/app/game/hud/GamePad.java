/*
 * Draws a touch direction pad. A press or drag sets the angle from the pad centre to the touch
 * point, shows an arrow rotated to that angle and marks the pad as pressed. Releasing the touch
 * hides the arrow. Callers poll isPressed and getAngle to read the current input.
 */
package app.game.hud;

import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class GamePad extends Group {

    private float angle;
    private Image direction;
    private boolean pressed;

    public GamePad() {

        setTransform(false);

        Image bg = PlaneGameScreen.createImage("game_pad");
        addActor(bg);
        setSize(bg.getWidth(), bg.getHeight());

        direction = PlaneGameScreen.createImage("game_pad_dir");
        addActor(direction);
        direction.setX(getWidth() / 2);
        direction.setY((getHeight() - direction.getHeight()) / 2);
        // The arrow's left edge sits at the pad's horizontal centre and its origin is its
        // left-middle point, so rotating it swings it around the centre of the pad.
        direction.setOrigin(0, direction.getHeight() / 2);
        direction.setVisible(false);

        addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                pressed = true;
                updateDirection(x, y);
                direction.setVisible(true);
                // The result of super.touchDown decides whether this listener gets the later drag
                // and release events.
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                pressed = false;
                direction.setVisible(false);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {

                updateDirection(x, y);
                super.touchDragged(event, x, y, pointer);
            }
        });
    }

    private void updateDirection(float x, float y) {

        // Guards against drags that arrive while the pad is not pressed.
        if (!pressed) return;

        // radians to degrees
        float deg = MathUtils.atan2(y - getHeight() / 2, x - getWidth() / 2) * 57.32484f;

        // atan2 gives a value from -180 to 180, which is mapped to 0 to 360. For example, a touch
        // 10 px right of and 10 px below centre gives -45, which is stored as 315.
        angle = deg >= 0 ? deg : 360f + deg;

        direction.setRotation(angle);
    }

    public float getAngle() {

        return angle;
    }

    public boolean isPressed() {

        return pressed;
    }
}
