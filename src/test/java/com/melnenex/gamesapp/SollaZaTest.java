package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import app.anim.SoundManager;
import app.game.enemy.FloatingItem;
import app.game.enemy.GameLevel;
import app.game.enemy.Guardian;
import app.game.enemy.GuidedMissile;
import app.game.enemy.Plane;
import app.game.enemy.Star;
import app.game.hud.GameOverDialog;
import app.game.hud.GamePad;
import app.game.hud.PauseDialog;
import app.sollaza.GameActor;
import app.sollaza.GameStorage;
import app.sollaza.LevelScreen;
import app.sollaza.LoadingScreen;
import app.sollaza.PlaneGameScreen;
import app.sollaza.PlaneSelectScreen;
import app.sollaza.SoundToggleButton;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs (PLAN.md 10's interstitial, 11 to 19), played through SollaZa against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SollaZaTest {
    private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("sharedpref", 0);

    @Before
    public void seedSpawns() {
        MathUtils.random.setSeed(7);
    }

    private static GameLevel round(Player p) throws Exception {
        p.until("the round", () -> Player.screen("stage") != null);
        return Player.screen("stage");
    }

    private static <T extends GameActor> T put(T actor, GameLevel level, float dx, float dy) {
        Plane plane = Player.field(level, "player");
        actor.setPosition(plane.getX() + dx, plane.getY() + dy);
        level.addRootActor(actor);
        return actor;
    }

    private static int state(GameLevel level) {
        return Player.field(level, "state");
    }

    private static String text(Object owner, String label) {
        return ((Label) Player.field(owner, label)).getText().toString();
    }

    @Test
    public void job10_interstitialShownAtGameOverWhenItsIdIsSet() throws Exception {
        settings.edit().putString("interstitialad2", "inter-10").commit();
        Player p = new Player("job10").start();
        put(new GuidedMissile(round(p)), Player.screen("stage"), 0, 0);
        p.until("the interstitial", () -> ShadowLog.getLogsForTag("AudienceNetwork").stream()
                .anyMatch(l -> l.msg.equals("showing ad inter-10")));
    }

    @Test
    public void job11_startLoadsAssetsFontsSoundsThenLevelMenuAndServerDetails() throws Exception {
        Player p = new Player("job11").start();
        assertTrue(Player.game().getScreen() instanceof LoadingScreen);
        p.frames(1);
        assertTrue(Player.game().getScreen() instanceof LevelScreen);
        assertNotNull(PlaneGameScreen.font28);
        assertNotNull(PlaneGameScreen.font48);
        assertTrue(Player.assets().isLoaded("sounds/star.mp3", Sound.class));
        assertTrue(Player.assets().isLoaded("musics/music2.ogg", Music.class));
        p.until("the server's details", () -> "5".equals(Player.field(Player.game(), "remainingPlays")));
    }

    @Test
    public void job12_roundStartsAfterTheServerGrantsAPlay() throws Exception {
        Player p = new Player("job12").start();
        GameLevel level = round(p);
        assertSame(level, Player.game().getScreen());
        assertEquals(1, state(level));
        assertEquals(4, p.remainingPlays());
    }

    @Test
    public void job13_flyWithGamePadCollectStarsAndMeetMissilesShieldAndDistractor() throws Exception {
        Player p = new Player("job13").start();
        GameLevel level = round(p);
        List<String> sounds = new ArrayList<>();
        PlaneGameScreen.audioManager = new SoundManager(Player.assets(), "sounds", "musics") {
            @Override
            public void playSound(String name) {
                sounds.add(name);
                super.playSound(name);
            }
        };
        Plane plane = Player.field(level, "player");
        GamePad pad = Player.field(level, "healthBar");
        p.frames(10);
        assertEquals(-200, plane.velocity.y, 1); // no touch: still heading down
        p.touch(level, pad, pad.getWidth() - 4, pad.getHeight() / 2, true); // the pad's right: fly east
        p.frames(40);
        assertEquals(200, plane.velocity.x, 5);
        p.touch(level, pad, pad.getWidth() - 4, pad.getHeight() / 2, false);

        put(new Star(level), level, 0, 0);
        p.frames(4);
        assertEquals("1", text(Player.field(level, "scoreLabel"), "label"));
        assertTrue(sounds.contains("star.mp3"));
        Star far = put(new Star(level), level, 1000, 0); // off screen: its pointer shows at the edge
        p.frames(2);
        assertTrue(far.getMissile().isVisible());
        assertEquals(level.getWidth() - 32, far.getMissile().getX(), 1);

        Guardian shield = put(new Guardian(level), level, 0, 0);
        shield.setMode(1);
        p.frames(4);
        assertTrue(plane.isShieldVisible());
        put(new GuidedMissile(level), level, 0, 0);
        p.frames(4);
        assertFalse(plane.isShieldVisible());
        assertEquals(1, state(level));

        Guardian distractor = put(new Guardian(level), level, 0, 0);
        distractor.setMode(2);
        p.frames(4);
        Array<GameActor> sprites = Player.field(level, "sprites");
        FloatingItem item = null;
        for (GameActor a : sprites) if (a instanceof FloatingItem) item = (FloatingItem) a;
        assertNotNull(item);
        // an item 250 above the plane, a missile 150 above it and off its line: the missile turns to the item
        item.velocity.setZero();
        put(item, level, 0, 250);
        GuidedMissile chaser = put(new GuidedMissile(level), level, 25, 400);
        chaser.setRotation(270);
        chaser.updateHeading();
        p.frames(60);
        assertFalse(sprites.contains(chaser, true));
        assertFalse(sprites.contains(item, true));
        assertEquals(1, state(level));

        plane.setY(1900); // near the built world's top edge: more world is built above
        p.frames(1);
        assertEquals(4000, (float) Player.field(level, "worldTop"), 0);

        put(new GuidedMissile(level), level, 0, 0);
        p.frames(4);
        assertEquals(3, state(level));
    }

    @Test
    public void job14_pauseWithBackEscapeOrSpaceAndResume() throws Exception {
        Player p = new Player("job14").start();
        GameLevel level = round(p);
        p.key(KeyEvent.KEYCODE_BACK);
        PauseDialog dialog = Player.find(level, true, PauseDialog.class);
        assertNotNull(dialog);
        float elapsed = Player.field(level, "elapsed");
        p.frames(30);
        assertEquals(elapsed, (float) Player.field(level, "elapsed"), 0);
        p.tap(level, dialog.getChildren().get(4)); // play
        assertNull(Player.find(level, true, PauseDialog.class));
        assertEquals(1, state(level));
        p.key(KeyEvent.KEYCODE_SPACE);
        assertEquals(2, state(level));
        assertNull(Player.find(level, true, PauseDialog.class));
        p.key(KeyEvent.KEYCODE_SPACE);
        assertEquals(1, state(level));
        p.key(KeyEvent.KEYCODE_ESCAPE);
        dialog = Player.find(level, true, PauseDialog.class);
        p.tap(level, dialog.getChildren().get(3)); // back: the game closes to the app's menu
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void job15_gameOverShowsResultStoresScoresAndReportsCoins() throws Exception {
        Player p = new Player("job15").start();
        GameLevel level = round(p);
        put(new Star(level), level, 0, 0);
        p.frames(4);
        put(new Star(level), level, 0, 0);
        p.frames(190);
        put(new GuidedMissile(level), level, 0, 0);
        GameOverDialog result = Player.field(level, "buttonPanel");
        p.until("the result", () -> result.getStage() != null);
        // 2 stars at the server's multiplier 2 score 4, 3 seconds score 3
        assertEquals("x 2", text(result, "starsLabel"));
        assertEquals("4", text(result, "starScoreLabel"));
        assertEquals("00:03", text(result, "timeLabel"));
        assertEquals("3", text(result, "timeScoreLabel"));
        assertEquals("7", text(result, "totalLabel"));
        assertEquals(7, PlaneGameScreen.sessionManager.getHighScore());
        assertEquals(2, PlaneGameScreen.sessionManager.getTotalScore());
        // 100 coins, a bet of 10 for the round, 7 won: the server took the round's challenge
        p.until("the coins", () -> p.post("games-api.example/api/sollaza/details?userid=" + p.userId)
                .getString("activeCoin").equals("97"));
    }

    @Test
    public void job16_planeSelectHighlightsUnlockedPlanesAndUnlocksWithTotalScore() throws Exception {
        Player p = new Player("job16");
        GameServer.setRemainingPlays(p.email, 0); // no round starts: the menu stays
        p.start().frames(1);
        PlaneGameScreen.sessionManager.addTotalScore(12000);
        LevelScreen menu = Player.screen("mapMenu");
        p.tap(menu, (Actor) Player.field(menu, "changeButton"));
        PlaneSelectScreen select = Player.screen("pauseMenu");
        List<Actor> slots = new ArrayList<>(), unlocks = new ArrayList<>();
        for (Actor a : Player.actors(select, false)) {
            if (a.getClass().getSimpleName().equals("PlaneSlot")) slots.add(a);
            if (a.getClass().getSimpleName().equals("PlaneUnlockButton")) unlocks.add(a);
        }
        p.tap(select, slots.get(1)); // locked
        assertEquals(0, PlaneGameScreen.sessionManager.getSelectedPlane());
        p.tap(select, unlocks.get(1)); // plane 2 costs 15000
        assertFalse(PlaneGameScreen.sessionManager.isPlaneUnlocked(2));
        p.tap(select, unlocks.get(0)); // plane 1 costs 10000
        assertTrue(PlaneGameScreen.sessionManager.isPlaneUnlocked(1));
        assertEquals(2000, PlaneGameScreen.sessionManager.getTotalScore());
        assertEquals(1, PlaneGameScreen.sessionManager.getSelectedPlane());
        select = Player.screen("pauseMenu");
        Actor box = Player.field(select, "selectBox");
        Actor slot1 = ((Array<Actor>) Player.field(select, "planeSlots")).get(1);
        assertEquals(slot1.getX() + slot1.getWidth() / 2, box.getX() + box.getWidth() / 2, 0.01);
        p.key(KeyEvent.KEYCODE_ESCAPE);
        assertNull(Player.screen("pauseMenu"));
        assertEquals("Helicopter", Player.field(Player.screen("mapMenu"), "player").getClass().getSimpleName());
        p.key(KeyEvent.KEYCODE_ESCAPE); // from the level menu the game closes
        assertTrue(p.activity.isFinishing());
    }

    @Test
    public void job17_soundToggleIsSavedAndReadBack() throws Exception {
        Player p = new Player("job17").start();
        GameLevel level = round(p);
        SoundToggleButton toggle = (SoundToggleButton) ((Group) Player.field(level, "hudBar")).getChildren().get(2);
        p.tap(level, toggle);
        assertTrue(PlaneGameScreen.sessionManager.isMuted());
        assertFalse(((Actor) Player.field(toggle, "soundOnIcon")).isVisible());
        p.stop();
        p.start().frames(1);
        assertTrue(PlaneGameScreen.sessionManager.isMuted());
        assertTrue(Player.field(PlaneGameScreen.audioManager, "muted"));
    }

    @Test
    public void job18_noPlaysLeftAdDialogRewardedAdAddsChancesThenPracticeGame() throws Exception {
        Player p = new Player("job18");
        for (int i = 0; i < 4; i++) { // 4 of the 5 ads of the hour already watched
            p.post("games-api.example/api/sollaza/addchances?userid=" + p.userId + "&adWatchtype=1");
        }
        GameServer.setRemainingPlays(p.email, 0);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AUTO_TIME, 1);
        settings.edit().putString("rewardad2", "reward-18").commit();
        p.start();
        p.until("the ad dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Player.shows(ad.getWindow().getDecorView(), p.activity.getString(R.string.ad_message)));
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameLevel level = round(p);
        assertTrue(ShadowToast.showedToast(p.activity.getString(R.string.received_chances)));

        p.frames(200); // the reward's snackbar covers the dialog's buttons for 2.75 s
        assertFalse(ShadowToast.showedToast("No plays left")); // one reducechances for the one play
        put(new GuidedMissile(level), level, 0, 0);
        GameOverDialog result = Player.field(level, "buttonPanel");
        p.until("the result", () -> result.getStage() != null);
        p.tap(level, result.getChildren().get(6)); // play again: no plays, the ad limit reached
        p.until("the ad limit dialog", () -> ShadowDialog.getLatestDialog() != ad);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        p.frames(1);
        AlertDialog practice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Player.shows(practice.getWindow().getDecorView(), p.activity.getString(R.string.practice_dialog_message)));
        List<Request<?>> requests = new ArrayList<>();
        ((RequestQueue) Player.field(Player.game(), "requestQueue")).addRequestFinishedListener(requests::add);
        practice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        p.frames(1);
        assertTrue(Player.screen("stage") != level);
        p.until("the free game's log", () -> requests.stream()
                .anyMatch(r -> r.getUrl().contains("/updatefreegamelogs?") && r.hasHadResponseDelivered()));
    }

    @Test
    public void job19_storedScoresSurviveRestartAndATamperedValueReadsAsDefault() throws Exception {
        Player p = new Player("job19").start();
        GameStorage scores = PlaneGameScreen.sessionManager;
        scores.setHighScore(42);
        scores.addTotalScore(5);
        p.stop();
        p.start();
        assertEquals(42, PlaneGameScreen.sessionManager.getHighScore());
        assertEquals(5, PlaneGameScreen.sessionManager.getTotalScore());
        p.stop();
        p.activity.getSharedPreferences("plane-vs-missile", 0).edit().putInt("scrH_i", 17 * 1000).commit();
        p.start();
        assertEquals(0, PlaneGameScreen.sessionManager.getHighScore());
        assertEquals(0, PlaneGameScreen.sessionManager.getTotalScore());
    }
}
