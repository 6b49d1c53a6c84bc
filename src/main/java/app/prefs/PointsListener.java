/*
 * Scene2d listener that unpacks PointsEvent into onPoints with the points and target actor. Every
 * event, whatever its type, is reported as handled.
 */
package app.prefs;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;

public abstract class PointsListener implements EventListener {

    @Override
    public boolean handle(Event event) {
        if (event instanceof PointsEvent) {
            onPoints(((PointsEvent) event).getPoints(), event.getTarget());
        }
        // Returning true for events of any type marks all of them handled, not only PointsEvent.
        return true;
    }

    // Subclasses override this
    protected abstract void onPoints(int numberPoints, Actor actor);
}
