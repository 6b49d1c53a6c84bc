package app.prefs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import b.a.a.t.a.c_2;
import b.a.a.t.a.d_2;

public class PointsListener implements d_2 {

    @Override
    public boolean a(c_2 event) {
        if (event instanceof PointsEvent) {
            onPoints(((PointsEvent) event).getPoints(), event.e());
        }
        return true;
    }

    // Subclasses override this
    protected void onPoints(int numberPoints, Actor actor) {
        throw null;
    }
}
