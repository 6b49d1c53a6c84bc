/*
 * Base class for the end-to-end tests. It starts GameServer once per class, installs the keystore
 * before each test, and provides helpers that sign a user in through MainActivity, drive screens
 * and dialogs, read what they show, and reach into the libGDX game by reflection. Server answers
 * arrive on other threads in real time, so tests poll with await, which advances the main looper
 * one frame at a time. The game helpers share the sollaZa controller, so startGame must run before
 * touch, the actor tap, key and stopGame.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.UiScreen;
import app.game.enemy.GameLevel;
import app.sollaza.PlaneGameScreen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.melnenex.gamesapp.activities.MainActivity;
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
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import gameserver.GameServer;

/** The app's screens and the game against the server stand-in, as a user signed in through MainActivity uses them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    /**
     * The controller of the running game, set by startGame. The helpers that send input or stop
     * the game go through it.
     */
    ActivityController<SollaZa> sollaZa;

    @BeforeClass
    public static void startServer() {
        // As a @BeforeClass method, this runs once per test class, before any @Before method or
        // test.
        GameServer.start();
    }

    @Before
    public void installKeystore() throws Exception {
        // Runs before every test and ahead of sign-in, because both the signed-in token and
        // token() depend on the keystore.
        device.AndroidKeyStore.install();
        // Material's snackbar queue is one static for the JVM: a snackbar left current by an earlier test's
        // screen would hold back this test's, so each test starts with a new queue.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Runs the main looper a frame (16 ms) at a time until done holds; the server answers in real time. */
    static void await(Callable<Boolean> done) throws Exception {
        // The deadline is twenty seconds of wall-clock time, not looper time, because the answers
        // come from real threads.
        long deadline = System.currentTimeMillis() + 20_000;
        // The loop body always runs at least once, so a frame is advanced even when done already
        // holds.
        do {
            // The deadline is checked before each frame, so a condition that never holds fails the
            // test with "timed out" instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            frames(1);
            // The short real sleep gives the server and worker threads time to run between frames.
            Thread.sleep(2);
        } while (!done.call());
    }

    static void frames(int n) {
        // Moves the main looper's clock forward 16 ms per frame and runs whatever falls due, so
        // frames(3) advances 48 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * n));
    }

    /** Taps "get started" and signs in with Google as name (name@example.com); a new name makes a new user. */
    static MainActivity startSignIn(String name) {
        System.setProperty("gamesapp.account", name + "|" + name + "@example.com|g-" + name + "|id-" + name);
        // setup takes the activity through create, start and resume, so its views exist before the
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ivGetStarted).performClick();
        return main;
    }

    /** Signs in as a new user who enters no referral code; returns the e-mail. */
    static String signIn(String name) throws Exception {
        // Appending nanoTime gives a name not used before, so each call signs in a different user.
        name += System.nanoTime();
        startSignIn(name);
        // Waits for both the referral dialog and a stored user row, because the row is written off
        // the main thread and the token helpers read it.
        await(() -> referralDialog() != null && users() > 0);
        // Clicks the dialog's button with the referral field left as it is.
        referralDialog().findViewById(R.id.btCustomRegistrationLogin).performClick();
        return name + "@example.com";
    }

    /** How many users the app has stored (MainActivity stores them off the main thread). */
    static int users() {
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().getAll().size();
    }

    static User user() {
        // Takes the first row in id order. With no stored user, get(0) throws
        // IndexOutOfBoundsException.
        return AppDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().getAll().get(0);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
    }

    /** The signed-in user's server token, decrypted as the screens decrypt it. */
    static String token() throws Exception {
        KeystoreCipher cipher = new KeystoreCipher();
        cipher.loadKeyStore();
        // Uses the IV saved under keyIv. The IV and the stored auth_key must come from the same
        // sign-in, or decryption fails with KeyStoreException.
        return cipher.decryptString(user().getAuthKey(), prefs().getString("keyIv", null));
    }

    /** A request to the server as the signed-in user, answered as JSON. */
    static JSONObject post(String hostAndPath) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + hostAndPath).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token());
        // getInputStream throws for error status codes, so a refused request fails the test. The
        // whole body is parsed as one JSON object.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    static Dialog referralDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog that is showing and contains the referral field counts. Any other latest
        // dialog gives null.
        return d != null && d.isShowing() && d.findViewById(R.id.etCustomRegistrationReferral) != null ? d : null;
    }

    /** The screen started last. */
    static Intent started() {
        // peek leaves the intent queued, so later calls see the same intent again.
        return shadowOfApp().peekNextStartedActivity();
    }

    static ShadowApplication shadowOfApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    static boolean started(Class<?> screen) {
        Intent i = started();
        // Compares class names. A null intent, or one without a component, gives false.
        return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
    }

    static <T extends Activity> T open(Class<T> screen) {
        // Builds a new instance and takes it through setup, using Robolectric's default intent
        // with no extras.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Every text shown under view, one per line. */
    static String texts(View view) {
        // Recursion stops at TextViews, and buttons and edit fields count as TextViews, so their
        // text is collected too.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        // The instanceof test in the loop condition ends the loop at once for plain views, which
        // add nothing. For example, a row holding the texts name and 30 gives name, a newline, 30
        // and a newline.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the whole decor view, so the title, message and button labels all appear. When no
        // dialog is showing, the result is an empty string.
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    static String snackbar(Activity a) {
        TextView text = a.findViewById(com.google.android.material.R.id.snackbar_text);
        // Returns an empty string while no snackbar is shown, so await can poll it before one
        // appears.
        return text == null ? "" : text.getText().toString();
    }

    static void tap(RecyclerView rows, int position) {
        // The row is scrolled to first, and idling lets layout run. Without that,
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // click throws.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static ListView listIn(View view) {
        // Searches depth first, the view itself included, and returns the first ListView it finds
        // or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts SollaZa and has its assets loaded (they load on a thread in real time); no frame runs after. */
    void startGame() {
        // setup takes the game activity through create, start and resume.
        sollaZa = Robolectric.buildActivity(SollaZa.class).setup();
        // finishLoading blocks the test thread until the asset queue is empty.
        assets().finishLoading();
    }

    void stopGame() {
        // Takes the activity down in lifecycle order. Calling this before startGame throws
        // NullPointerException on the null controller.
        sollaZa.pause().stop().destroy();
    }

    /** The round, once the server has granted it. */
    static GameLevel round() throws Exception {
        // await drives frames until the level field is no longer null, then the same field is read
        // again.
        await(() -> screen("level") != null);
        return screen("level");
    }

    static PlaneGameScreen game() {
        // Casts whatever listener Gdx.app currently holds, so this reaches the game only after
        // startGame has created it.
        return (PlaneGameScreen) Gdx.app.getApplicationListener();
    }

    static AssetManager assets() {
        // Read by reflection from the field named assets.
        return field(game(), "assets");
    }

    /** The game's screen held in the named field (level, levelScreen, planeSelectScreen), or null. */
    static <T> T screen(String name) {
        return field(game(), name);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // The cast to T is unchecked, so a wrong type fails with ClassCastException only where
            // the caller uses the result.
            return (T) declared(o, name).get(o);
        } catch (IllegalAccessException e) {
            // IllegalAccessException is rethrown as an AssertionError, so callers need not declare
            // it.
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) throws Exception {
        // Uses the same lookup as field. value must be assignable to the field's type, or set
        // throws IllegalArgumentException.
        declared(o, name).set(o, value);
    }

    private static Field declared(Object o, String name) {
        // Walks from the runtime class up to Object, so inherited private fields are found. If a
        // name is declared more than once, the nearest declaration wins.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class in the chain declares the name, so the test fails and reports the missing
        // field.
        throw new AssertionError("no field " + name);
    }

    /** The actors of a screen's overlay (ui) or of its root group. */
    static com.badlogic.gdx.utils.Array<Actor> actors(UiScreen screen, boolean ui) {
        // ui selects childrenStage and false selects rootStage. Both must be Stage fields of the
        // screen.
        return ((Stage) field(screen, ui ? "childrenStage" : "rootStage")).getActors();
    }

    static <T> T find(UiScreen screen, boolean ui, Class<T> type) {
        // Returns the first top-level actor of the type, in stage order, or null. Children nested
        // inside groups are not searched.
        for (Actor a : actors(screen, ui)) if (type.isInstance(a)) return type.cast(a);
        return null;
    }

    /** Touches the point (x, y) of an actor (in its own units) on the game's view; hold keeps the finger down. */
    void touch(UiScreen screen, Actor actor, float x, float y, boolean hold) {
        Vector2 p = actor.localToStageCoordinates(new Vector2(x, y));
        View view = sollaZa.get().findViewById(android.R.id.content);
        // Scales stage units to view pixels and flips y, because stage y grows upward while
        // Android touch y grows downward. For example, with a 1080×1920 view, a 540×960 screen and
        // stage point (100, 200), px is 200 and py is 1920 − 400 = 1520.
        float px = p.x * view.getWidth() / screen.getWidth(), py = view.getHeight() - p.y * view.getHeight() / screen.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
        // The up event is stamped 50 ms after the down event. With hold, no up event is sent.
        if (!hold) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
        // One frame lets the game handle the touch before the caller checks the result.
        frames(1);
    }

    void tap(UiScreen screen, Actor actor) {
        // Touches the centre of the actor in its own coordinates, for example (50, 20) for a
        // 100×40 actor.
        touch(screen, actor, actor.getWidth() / 2, actor.getHeight() / 2, false);
    }

    void key(int code) {
        // Sends down then up, as one key press, then runs a frame so the game handles it.
        sollaZa.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        sollaZa.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(1);
    }
}
