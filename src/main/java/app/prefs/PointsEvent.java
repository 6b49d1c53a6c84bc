package app.prefs;

import b.a.a.t.a.c_2;

public class PointsEvent extends c_2 {

    private int points;

    public PointsEvent(int points) {
        this.points=points;

        a(false);
    }

    @Override
    public void a() {
        points = -999; // mark the points as invalid (out of range)
        super.a();
    }

    public int getPoints() {
        return points;
    }
}
