package app.prefs;

import com.badlogic.gdx.scenes.scene2d.Event;

public class PointsEvent extends Event {

    private int points;

    public PointsEvent(int points) {
        this.points=points;

        setBubbles(false);
    }

    @Override
    public void reset() {
        points = -999; // mark the points as invalid (out of range)
        super.reset();
    }

    public int getPoints() {
        return points;
    }
}
