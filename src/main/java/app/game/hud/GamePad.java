package app.game.hud;

import app.sollaza.PlaneGameScreen;

public class GamePad extends b.a.a.t.a.e_2 {

    private float angle;
    private b.a.a.t.a.k.d_2 direction;
    private boolean pressed;

    public GamePad() {

        c(false);

        b.a.a.t.a.k.d_2 bg = PlaneGameScreen.createImage("game_pad");
        b(bg);
        e(bg.A(), bg.p());

        direction = PlaneGameScreen.createImage("game_pad_dir");
        b(direction);
        direction.g(A() / 2);
        direction.h((p() - direction.p()) / 2);
        direction.b(0, direction.p() / 2);
        direction.b(false);

        b(new b.a.a.t.a.l.c_2() {

            @Override
            public boolean a(b.a.a.t.a.f_2 event, float x, float y, int pointer, int button) {

                // Set before updateDirection, which returns early unless pressed; otherwise the
                // first touch would not set the angle.
                pressed = true;
                updateDirection(x, y);
                direction.b(true);
                return super.a(event, x, y, pointer, button);
            }

            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y, int pointer, int button) {

                // angle is not reset on release, so getAngle keeps the last direction.
                pressed = false;
                direction.b(false);
                super.b(event, x, y, pointer, button);
            }

            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y, int pointer) {

                updateDirection(x, y);
                super.b(event, x, y, pointer);
            }
        });
    }

    private void updateDirection(float x, float y) {

        if (!pressed) return;

        // radians to degrees
        float deg = com.badlogic.gdx.math.e_2.a(y - p() / 2, x - A() / 2) * 57.32484f;

        // Negative results get 360 added, so -90 becomes 270.
        angle = deg >= 0 ? deg : 360f + deg;

        direction.d(angle);
    }

    public float getAngle() {

        return angle;
    }

    public boolean isPressed() {

        return pressed;
    }
}
