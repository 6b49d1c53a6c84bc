package com.melnenex.gamesapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.anim.UiScreen;
import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.melnenex.gamesapp.activities.SollaZa;
import com.melnenex.gamesapp.utils.AppDatabase;
import com.melnenex.gamesapp.utils.KeystoreCipher;
import com.melnenex.gamesapp.utils.User;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays SollaZa as a player does: a registered, signed-in user, touches on the game view, keys. */
final class Player {
    final String email, userId, token;
    ActivityController<SollaZa> controller;
    SollaZa activity;

    /** Registers the user on the server stand-in, as sign-in does, and stores it as the app's user. */
    Player(String name) throws Exception {
        email = name + "@players.example";
        JSONObject user = post("games.example/api/login/register?emailid=" + email + "&googleUid=" + name + "&name=" + name);
        userId = user.getString("userId");
        token = user.getString("token");
        // stored as MainActivity stores a signed-in user: the token encrypted, its IV in the settings
        device.AndroidKeyStore.install();
        KeystoreCipher cipher = new KeystoreCipher();
        cipher.initCipher("MYALIAS");
        User stored = new User();
        stored.setUserId(userId);
        stored.setAuthKey(cipher.encryptString(token));
        Context app = RuntimeEnvironment.getApplication();
        AppDatabase.getInstance(app).userDao().insert(stored);
        app.getSharedPreferences("sharedpref", 0).edit().putString("keyIv", cipher.getIvBase64()).apply();
    }

    /** A request to the server as this user (after registration), answered as JSON. */
    JSONObject post(String hostAndPath) throws Exception {
        gameserver.GameServer.start();
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + hostAndPath).openConnection();
        c.setRequestMethod("POST");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    int remainingPlays() throws Exception {
        return post("games-api.example/api/sollaza/details?userid=" + userId).getInt("remainingPlays");
    }

    /** Starts SollaZa and has its assets loaded (they load on a thread in real time); no frame runs after. */
    Player start() {
        controller = Robolectric.buildActivity(SollaZa.class).setup();
        activity = controller.get();
        assets().finishLoading();
        return this;
    }

    void stop() {
        controller.pause().stop().destroy();
    }

    static PlaneGameScreen game() {
        return (PlaneGameScreen) Gdx.app.getApplicationListener();
    }

    static AssetManager assets() {
        return field(game(), "assets");
    }

    /** The game's screen held in the named field (stage, mapMenu, pauseMenu), or null. */
    static <T> T screen(String name) {
        return field(game(), name);
    }

    void frames(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
    }

    /** Runs frames until the condition holds; the server answers in real time. */
    void until(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            frames(1);
            Thread.sleep(2);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            return (T) declared(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) throws Exception {
        declared(o, name).set(o, value);
    }

    private static Field declared(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The actors of a screen's overlay (ui) or of its root group. */
    static com.badlogic.gdx.utils.Array<Actor> actors(UiScreen screen, boolean ui) {
        return ((Stage) field(screen, ui ? "childrenGroup" : "rootGroup")).getActors();
    }

    static <T> T find(UiScreen screen, boolean ui, Class<T> type) {
        for (Actor a : actors(screen, ui)) if (type.isInstance(a)) return type.cast(a);
        return null;
    }

    /** Touches the point (x, y) of an actor (in its own units) on the screen; hold keeps the finger down. */
    void touch(UiScreen screen, Actor actor, float x, float y, boolean hold) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(x, y));
        View view = activity.findViewById(android.R.id.content);
        float px = p.x * view.getWidth() / screen.getWidth(), py = view.getHeight() - p.y * view.getHeight() / screen.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        if (!hold) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        frames(1);
    }

    void tap(UiScreen screen, Actor actor) {
        touch(screen, actor, actor.getWidth() / 2, actor.getHeight() / 2, false);
    }

    void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(1);
    }

    /** Whether a view (a dialog's, say) shows the text. */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
