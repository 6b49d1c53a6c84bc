package b.a.a.t.a;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * The obfuscated names of libGDX's Actor members, each calling the real public member. Every
 * scene2d stand-in (Actor, Group, Image, ImageButton, Label, Table) implements it, so the game
 * can call them on any of those. Members a subclass overrides (act, draw, setStage) are bridged in
 * the stand-in classes themselves.
 */
public interface ActorAlias {
    private Actor self() {
        return (Actor) this;
    }

    /** getWidth() */
    default float A() {
        return self().getWidth();
    }

    /** getHeight() */
    default float p() {
        return self().getHeight();
    }

    /** getX() */
    default float B() {
        return self().getX();
    }

    /** getY() */
    default float C() {
        return self().getY();
    }

    /** getRight() */
    default float t() {
        return self().getRight();
    }

    /** getTop() */
    default float y() {
        return self().getTop();
    }

    /** getRotation() */
    default float u() {
        return self().getRotation();
    }

    /** getScaleX() */
    default float v() {
        return self().getScaleX();
    }

    /** getScaleY() */
    default float w() {
        return self().getScaleY();
    }

    /** getColor(), as a copy whose fields a, b, c, d are r, g, b, a */
    default b.a.a.r.b_2 n() {
        return new b.a.a.r.b_2(self().getColor());
    }

    /** getStage() */
    default h_2 x() {
        return (h_2) self().getStage();
    }

    /** getParent() */
    default com.badlogic.gdx.scenes.scene2d.Group s() {
        return self().getParent();
    }

    /** isVisible() */
    default boolean D() {
        return self().isVisible();
    }

    /** remove() */
    default boolean F() {
        return self().remove();
    }

    /** clearActions() */
    default void k() {
        self().clearActions();
    }

    /** rotateBy(degrees) */
    default void b(float degrees) {
        self().rotateBy(degrees);
    }

    /** setRotation(degrees) */
    default void d(float degrees) {
        self().setRotation(degrees);
    }

    /** setScale(scale) */
    default void e(float scale) {
        self().setScale(scale);
    }

    /** setWidth(width) */
    default void f(float width) {
        self().setWidth(width);
    }

    /** setX(x) */
    default void g(float x) {
        self().setX(x);
    }

    /** setY(y) */
    default void h(float y) {
        self().setY(y);
    }

    /** moveBy(x, y) */
    default void a(float x, float y) {
        self().moveBy(x, y);
    }

    /** setOrigin(x, y) */
    default void b(float originX, float originY) {
        self().setOrigin(originX, originY);
    }

    /** setPosition(x, y) */
    default void c(float x, float y) {
        self().setPosition(x, y);
    }

    /** setScale(scaleX, scaleY) */
    default void d(float scaleX, float scaleY) {
        self().setScale(scaleX, scaleY);
    }

    /** setSize(width, height) */
    default void e(float width, float height) {
        self().setSize(width, height);
    }

    /** setColor(r, g, b, a) */
    default void c(float r, float g, float b, float a) {
        self().setColor(r, g, b, a);
    }

    /** draw(batch, parentAlpha) */
    default void a(Batch batch, float parentAlpha) {
        self().draw(batch, parentAlpha);
    }

    /** fire(event) */
    default boolean a(Event event) {
        return self().fire(event);
    }

    /** setTouchable(touchable) */
    default void a(Touchable touchable) {
        self().setTouchable(touchable);
    }

    /** addCaptureListener(listener) */
    default boolean a(EventListener listener) {
        return self().addCaptureListener(listener);
    }

    /** addAction(action) */
    default void a(Action action) {
        self().addAction(action);
    }

    /** setVisible(visible) */
    default void b(boolean visible) {
        self().setVisible(visible);
    }

    /** addListener(listener) */
    default boolean b(EventListener listener) {
        return self().addListener(listener);
    }
}
