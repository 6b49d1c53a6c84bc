/*
 * Drives the whole app under Robolectric: it starts GameServer, installs device.AndroidKeyStore
 * and seeds the settings, then opens the launcher activity. If the launcher is not the activity
 * named by -Dscreen, it signs in, and if the right activity is still not shown it opens that one
 * by class name. It then advances the main looper in STEP_MILLIS slices, and after each slice it
 * also sleeps that long in real time. Each time screen()'s text dump differs from the one before,
 * it prints the dump with the elapsed time. open() and step() share controller, shown, firstDialog
 * and firstToast: every activity that the shown one starts replaces it through open(), and the two
 * counters limit screen() to dialogs and toasts raised after that activity opened.
 */
package com.melnenex.gamesapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.anim.UiScreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.melnenex.gamesapp.activities.Home;

import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import gameserver.GameServer;

/**
 * The start (README): runs the app in its host, Robolectric, with the stand-ins up, at the activity named by
 * -Dscreen (default: the manifest's launcher, MainActivity; any other after signing in there as a user does),
 * lets the main looper run -Dseconds against real time and prints what the screen shows each time it
 * changes. Activities that the shown one starts are opened as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Length of one looper step and of the real sleep after it, so printed times are multiples of
     * it: the fifth step prints 0.10 s.
     */
    private static final int STEP_MILLIS = 20;
    private ActivityController<? extends Activity> controller;
    private Activity shown;
    private int firstDialog, firstToast; // the dialogs and toasts shown before the shown activity opened

    @Test
    public void start() throws Exception {
        GameServer.start();
        device.AndroidKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        // the ad placement ids the app keeps in its settings: with them its ads load
        app.getSharedPreferences("sharedpref", Context.MODE_PRIVATE).edit().putString("bannerad2", "fb-start_banner")
                .putString("interstitialad2", "start_interstitial").putString("rewardad1", "rewardedVideo")
                .putString("rewardad2", "start_rewarded").apply();
        // Compared with getSimpleName(), so it must be a bare class name such as Home, not a
        // package-qualified one.
        String screen = System.getProperty("screen", "MainActivity");
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // signIn() runs only when the launcher is not already the requested screen, and it throws
        // if Home is not reached within 20 s of real time.
        if (!shown.getClass().getSimpleName().equals(screen)) {
            signIn();
        }
        if (!shown.getClass().getSimpleName().equals(screen)) {
            // Any other name is built as the package plus .activities.<screen>, so Class.forName
            // in open() throws if no such class exists there.
            open(new Intent().setClassName(app, app.getPackageName() + ".activities." + screen));
        }
        String last = "";
        // The bound is recomputed from -Dseconds on each pass; with the default 5, t runs 20, 40,
        // … 5000, which is 250 steps.
        for (int t = STEP_MILLIS; t <= 1000 * Double.parseDouble(System.getProperty("seconds", "5")); t += STEP_MILLIS) {
            step();
            String now = screen();
            // last starts empty and screen() always starts with the activity line, so the first
            // dump is always printed, at 0.02 s.
            if (!now.equals(last)) {
                System.out.printf("--- %.2f s ---%n%s", t / 1000.0, now);
            }
            last = now;
        }
    }

    /** Signs in with the run's account (gamesapp.account) on the sign-in screen, skipping the referral code. */
    private void signIn() throws Exception {
        shown.findViewById(R.id.ivGetStarted).performClick();
        // Both the deadline and step() follow real time: each pass sleeps STEP_MILLIS, so at most
        // about 1000 passes fit in the 20 s.
        for (long end = System.currentTimeMillis() + 20_000; !(shown instanceof Home); step()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("sign-in did not reach Home; the screen shows:\n" + screen());
            }
            // getLatestDialog can return a dialog that is already dismissed, so cancel is clicked
            // only while it still shows; this repeats on every pass until Home opens.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View cancel = dialog == null ? null : dialog.findViewById(R.id.btCustomRegistrationCancel);
            if (cancel != null && dialog.isShowing()) {
                cancel.performClick();
            }
        }
    }

    private void open(Intent intent) throws Exception {
        // The previous activity is paused and stopped as it would be if another covered it, and it
        // is destroyed only if it finished itself, so unfinished ones stay alive behind.
        if (controller != null) {
            controller.pause().stop();
            if (shown.isFinishing()) {
                controller.destroy();
            }
        }
        // The counts are taken before setup(), so dialogs and toasts raised during the new
        // activity's own create and resume count as its own.
        firstDialog = ShadowDialog.getShownDialogs().size();
        firstToast = ShadowToast.shownToastCount();
        // setup() runs create, start, postCreate, resume and visible in one go; the intent must
        // name a component, which step() checks and both calls in start() provide.
        controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        shown = controller.get();
    }

    /** Runs the main looper one small step, also waited in real time, and opens the activity it started. */
    private void step() throws Exception {
        // idleFor advances the main looper's clock by 20 ms and runs whatever came due, such as
        // frames posted every 16 ms; the real sleep lets threads that run on wall-clock time keep
        // pace.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
        Thread.sleep(STEP_MILLIS);
        // getNextStartedActivity consumes the intent; only intents that name a component are
        // opened, so implicit ones are dropped.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            open(next);
        }
    }

    private String screen() throws Exception {
        StringBuilder out = new StringBuilder("activity " + shown.getClass().getSimpleName() + "\n");
        texts(shown.getWindow().getDecorView(), "  ", out);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Lists only dialogs shown after the current activity opened, and of those only the ones
        // still showing.
        for (Dialog dialog : dialogs.subList(firstDialog, dialogs.size())) {
            if (dialog.isShowing()) {
                out.append("  dialog ").append(dialog.getClass().getSimpleName()).append('\n');
                texts(dialog.getWindow().getDecorView(), "    ", out);
            }
        }
        // Only the latest toast's text is printed, even if several appeared since the activity
        // opened.
        if (ShadowToast.shownToastCount() > firstToast) {
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (shown instanceof AndroidApplication) {
            // The listener is cast to Game, so an AndroidApplication with any other kind of
            // listener makes this throw.
            Screen game = ((Game) ((AndroidApplication) shown).getApplicationListener()).getScreen();
            out.append("  game screen ").append(game == null ? null : game.getClass().getSimpleName()).append('\n');
            // Reflection finds every Stage-typed field declared on UiScreen itself, whatever its
            // name; fields that subclasses declare are not searched.
            for (Field stage : UiScreen.class.getDeclaredFields()) {
                if (game instanceof UiScreen && Stage.class.isAssignableFrom(stage.getType())) {
                    stage.setAccessible(true);
                    labels(((Stage) stage.get(game)).getRoot(), out);
                }
            }
        }
        return out.toString();
    }

    private static void texts(View view, String indent, StringBuilder out) throws Exception {
        if (!view.isShown()) {
            return;
        }
        // Ids up to 0xffffff count as unnamed, which covers no id and those from
        // View.generateViewId; larger resource ids get their entry name and a colon as a prefix.
        String id = view.getId() <= 0xffffff ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(id).append(((TextView) view).getText()).append('\n');
        }
        String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
        if (url != null) { // Robolectric's WebView shows no page: the text of the page it loads stands for it
            // The page is fetched again on every screen() call; removing tags and collapsing
            // whitespace turns "<p>Hi</p>\n<b>there</b>" into "Hi there".
            String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
            out.append(indent).append(id).append(url).append(": ")
                    .append(page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
        }
        // Children keep the parent's indent, so the dump is flat rather than nested.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), indent, out);
        }
    }

    private static void labels(Actor actor, StringBuilder out) {
        if (actor.isVisible() && actor instanceof Label) {
            out.append("  label: ").append(((Label) actor).getText()).append('\n');
        }
        // An invisible group cuts off its whole subtree, just as scene2d skips drawing invisible
        // children.
        for (int i = 0; actor.isVisible() && actor instanceof Group && i < ((Group) actor).getChildren().size; i++) {
            labels(((Group) actor).getChildren().get(i), out);
        }
    }
}
