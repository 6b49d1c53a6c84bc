/*
 * Plays SollaZa end to end. Each test signs in, starts the game and usually waits for a round. It
 * then steers the game through reflection on GameLevel fields, simulated touches and keys, and
 * stepped frames. It checks screens, HUD labels, stored progress and what the server records. The
 * seed fixed in @Before keeps spawns the same between runs. put places actors relative to the
 * player's plane, which is how stars, missiles and guardians are made to meet it. In the asserts,
 * state is 1 while playing, 2 when paused with space, and 3 after an unshielded missile hit.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The game, played through SollaZa against the server stand-in. */
public class SollaZaTest extends AppFlow {
    @Before
    public void seedSpawns() {
        MathUtils.random.setSeed(7);
    }

    /**
     * Offsets are added to the plane's position, so dx = dy = 0 lays the actor over the plane and
     * forces a collision on the next pass.
     */
    private static <T extends GameActor> T put(T actor, GameLevel level, float dx, float dy) {
        Plane plane = field(level, "player");
        actor.setPosition(plane.getX() + dx, plane.getY() + dy);
        level.addRootActor(actor);
        return actor;
    }

    private static int state(GameLevel level) {
        return field(level, "state");
    }

    private static String text(Object owner, String label) {
        return ((Label) field(owner, label)).getText().toString();
    }

    @Test
    public void startLoadsAssetsFontsSoundsThenLevelMenuAndServerDetails() throws Exception {
        signIn("start");
        startGame();
        // One frame moves past LoadingScreen, and by then the fonts and the sound and music assets
        // are loaded.
        assertTrue(game().getScreen() instanceof LoadingScreen);
        frames(1);
        assertTrue(game().getScreen() instanceof LevelScreen);
        assertNotNull(PlaneGameScreen.font28);
        assertNotNull(PlaneGameScreen.font48);
        assertTrue(assets().isLoaded("sounds/star.mp3", Sound.class));
        assertTrue(assets().isLoaded("musics/music2.ogg", Music.class));
        // remainingPlays holds text, and it shows "5" once the server's details for this account
        // have arrived.
        await(() -> "5".equals(field(game(), "remainingPlays")));
    }

    @Test
    public void roundStartsAfterTheServerGrantsAPlay() throws Exception {
        signIn("round");
        startGame();
        GameLevel level = round();
        assertSame(level, game().getScreen());
        assertEquals(1, state(level));
        // Starting the round spent one play, so the server now reports 4.
        assertEquals(4, post("games-api.example/api/sollaza/details?userid=" + user().getUserId()).getInt("remainingPlays"));
    }

    @Test
    public void flyWithGamePadCollectStarsAndMeetMissilesShieldAndDistractor() throws Exception {
        signIn("flyer");
        startGame();
        GameLevel level = round();
        List<String> sounds = new ArrayList<>();
        PlaneGameScreen.audioManager = new SoundManager(assets(), "sounds", "musics") {
            @Override
            public void playSound(String name) {
                sounds.add(name);
                super.playSound(name);
            }
        };
        Plane plane = field(level, "player");
        GamePad pad = field(level, "gamePad");
        frames(10);
        assertEquals(-200, plane.velocity.y, 1); // no touch: still heading down
        touch(level, pad, pad.getWidth() - 4, pad.getHeight() / 2, true); // the pad's right: fly east
        frames(40);
        // Holding the pad's right edge for 40 frames brings the x velocity to about 200.
        assertEquals(200, plane.velocity.x, 5);
        touch(level, pad, pad.getWidth() - 4, pad.getHeight() / 2, false);

        put(new Star(level), level, 0, 0);
        frames(4);
        // The star on the plane is collected within 4 frames; the counter reads 1 and star.mp3
        // goes through the overridden playSound.
        assertEquals("1", text(field(level, "starCounter"), "label"));
        assertTrue(sounds.contains("star.mp3"));
        Star far = put(new Star(level), level, 1000, 0); // off screen: its pointer shows at the edge
        frames(2);
        assertTrue(far.getPointer().isVisible());
        // The pointer is clamped 32 from the right edge of the level.
        assertEquals(level.getWidth() - 32, far.getPointer().getX(), 1);

        Guardian shield = put(new Guardian(level), level, 0, 0);
        // A mode-1 guardian gives the plane a shield; the missile that follows removes the shield,
        // and the round goes on in state 1.
        shield.setMode(1);
        frames(4);
        assertTrue(plane.isShieldVisible());
        put(new GuidedMissile(level), level, 0, 0);
        frames(4);
        assertFalse(plane.isShieldVisible());
        assertEquals(1, state(level));

        Guardian distractor = put(new Guardian(level), level, 0, 0);
        // A mode-2 guardian releases a FloatingItem into sprites, and the loop below finds it by
        // type.
        distractor.setMode(2);
        frames(4);
        Array<GameActor> sprites = field(level, "sprites");
        FloatingItem item = null;
        for (GameActor a : sprites) if (a instanceof FloatingItem) item = (FloatingItem) a;
        assertNotNull(item);
        // an item 250 above the plane, a missile 150 above it and off its line: the missile turns to the item
        item.velocity.setZero();
        put(item, level, 0, 250);
        GuidedMissile chaser = put(new GuidedMissile(level), level, 25, 400);
        chaser.setRotation(270);
        // Rotation 270 points the missile straight down, and updateHeading applies it. After 60
        // frames the missile and the item are gone with the round still going, so the missile hit
        // the item and not the plane.
        chaser.updateHeading();
        frames(60);
        assertFalse(sprites.contains(chaser, true));
        assertFalse(sprites.contains(item, true));
        assertEquals(1, state(level));

        plane.setY(1900); // near the built world's top edge: more world is built above
        frames(1);
        // Moving near the top builds more world, and worldTop rises to 4000.
        assertEquals(4000, (float) field(level, "worldTop"), 0);

        put(new GuidedMissile(level), level, 0, 0);
        frames(4);
        // Without a shield, a missile hit ends the round in state 3.
        assertEquals(3, state(level));
    }

    @Test
    public void pauseWithBackEscapeOrSpaceAndResume() throws Exception {
        signIn("pause");
        startGame();
        GameLevel level = round();
        key(KeyEvent.KEYCODE_BACK);
        // Back opens the pause dialog.
        PauseDialog dialog = find(level, true, PauseDialog.class);
        assertNotNull(dialog);
        float elapsed = field(level, "elapsed");
        frames(30);
        // elapsed does not advance during 30 frames while paused.
        assertEquals(elapsed, (float) field(level, "elapsed"), 0);
        tap(level, dialog.getChildren().get(4)); // play
        assertNull(find(level, true, PauseDialog.class));
        assertEquals(1, state(level));
        // Space pauses into state 2 without a dialog, and a second space resumes.
        key(KeyEvent.KEYCODE_SPACE);
        assertEquals(2, state(level));
        assertNull(find(level, true, PauseDialog.class));
        key(KeyEvent.KEYCODE_SPACE);
        assertEquals(1, state(level));
        key(KeyEvent.KEYCODE_ESCAPE);
        dialog = find(level, true, PauseDialog.class);
        tap(level, dialog.getChildren().get(3)); // back: the game closes to the app's menu
        assertTrue(sollaZa.get().isFinishing());
    }

    @Test
    public void gameOverShowsResultStoresScoresReportsCoinsAndTheInterstitial() throws Exception {
        // The interstitial id is read from prefs; the log check at the end expects exactly this
        // id.
        prefs().edit().putString("interstitialad2", "gameover-interstitial").commit();
        signIn("gameover");
        startGame();
        GameLevel level = round();
        put(new Star(level), level, 0, 0);
        frames(4);
        put(new Star(level), level, 0, 0);
        // About 190 frames give the 3 seconds that the time label shows.
        frames(190);
        put(new GuidedMissile(level), level, 0, 0);
        GameOverDialog result = field(level, "resultDialog");
        await(() -> result.getStage() != null);
        // 2 stars at the server's multiplier 2 score 4, 3 seconds score 3
        assertEquals("x 2", text(result, "starsLabel"));
        assertEquals("4", text(result, "starScoreLabel"));
        assertEquals("00:03", text(result, "timeLabel"));
        assertEquals("3", text(result, "timeScoreLabel"));
        // The total 7 is the star score 4 plus the time score 3.
        assertEquals("7", text(result, "totalLabel"));
        Actor cup = result.getChildren().get(7); // back, play and cup along the bottom
        // The cup sits 20 from the dialog's right edge.
        assertEquals(result.getWidth() - cup.getWidth() - 20, cup.getX(), 0);
        // The high score takes the round's total of 7, while the stored total score goes up by 2.
        assertEquals(7, PlaneGameScreen.gameStorage.getHighScore());
        assertEquals(2, PlaneGameScreen.gameStorage.getTotalScore());
        // 100 coins, a bet of 10 for the round, 7 won: the server took the round's challenge
        await(() -> post("games-api.example/api/sollaza/details?userid=" + user().getUserId())
                .getString("activeCoin").equals("97"));
        await(() -> ShadowLog.getLogsForTag("AudienceNetwork").stream().anyMatch(l -> l.msg.equals("showing ad gameover-interstitial")));
    }

    @Test
    public void planeSelectHighlightsUnlockedPlanesAndUnlocksWithTotalScore() throws Exception {
        GameServer.setRemainingPlays(signIn("planes"), 0); // no round starts: the menu stays
        startGame();
        frames(1);
        // 12000 covers plane 1 at 10000 but not plane 2 at 15000, leaving 2000 after the unlock.
        PlaneGameScreen.gameStorage.addTotalScore(12000);
        LevelScreen menu = screen("levelScreen");
        tap(menu, (Actor) field(menu, "changeButton"));
        PlaneSelectScreen select = screen("planeSelectScreen");
        List<Actor> slots = new ArrayList<>(), unlocks = new ArrayList<>();
        for (Actor a : actors(select, false)) {
            if (a.getClass().getSimpleName().equals("PlaneSlot")) slots.add(a);
            if (a.getClass().getSimpleName().equals("PlaneUnlockButton")) unlocks.add(a);
        }
        // Tapping a locked slot leaves plane 0 selected.
        tap(select, slots.get(1)); // locked
        assertEquals(0, PlaneGameScreen.gameStorage.getSelectedPlane());
        tap(select, unlocks.get(1)); // plane 2 costs 15000
        assertFalse(PlaneGameScreen.gameStorage.isPlaneUnlocked(2));
        tap(select, unlocks.get(0)); // plane 1 costs 10000
        assertTrue(PlaneGameScreen.gameStorage.isPlaneUnlocked(1));
        assertEquals(2000, PlaneGameScreen.gameStorage.getTotalScore());
        // Unlocking plane 1 also selects it.
        assertEquals(1, PlaneGameScreen.gameStorage.getSelectedPlane());
        select = screen("planeSelectScreen");
        Actor box = field(select, "selectBox");
        Actor slot1 = ((Array<Actor>) field(select, "planeSlots")).get(1);
        // The selection box is centred on slot 1.
        assertEquals(slot1.getX() + slot1.getWidth() / 2, box.getX() + box.getWidth() / 2, 0.01);
        key(KeyEvent.KEYCODE_ESCAPE);
        assertNull(screen("planeSelectScreen"));
        // Plane 1 appears on the level menu as a Helicopter actor.
        assertEquals("Helicopter", field(screen("levelScreen"), "player").getClass().getSimpleName());
        Array<Actor> bullets = field(screen("levelScreen"), "bullets");
        frames(20);
        Actor leaving = bullets.get(0);
        leaving.setY(0.001f - leaving.getHeight()); // leaves the screen in the next frame; the two behind it still move
        bullets.get(1).setY(200);
        bullets.get(2).setY(200);
        frames(1);
        assertFalse(bullets.contains(leaving, true));
        // Both remaining bullets started at 200 and must have moved by the same step. This shows
        // that removing the first bullet during the update did not make the loop skip the one
        // behind it.
        assertEquals(bullets.get(0).getY(), bullets.get(1).getY(), 0);
        key(KeyEvent.KEYCODE_ESCAPE); // from the level menu the game closes
        assertTrue(sollaZa.get().isFinishing());
    }

    @Test
    public void soundToggleIsSavedAndReadBack() throws Exception {
        signIn("sound");
        startGame();
        GameLevel level = round();
        // Child 2 of the HUD bar is the sound toggle; tapping it mutes the game and hides the
        // sound-on icon.
        SoundToggleButton toggle = (SoundToggleButton) ((Group) field(level, "hudBar")).getChildren().get(2);
        tap(level, toggle);
        assertTrue(PlaneGameScreen.gameStorage.isMuted());
        assertFalse(((Actor) field(toggle, "soundOnIcon")).isVisible());
        stopGame();
        startGame();
        frames(1);
        assertTrue(PlaneGameScreen.gameStorage.isMuted());
        // After a restart, the muted flag is read back into both the storage and the sound
        // manager.
        assertTrue(field(PlaneGameScreen.audioManager, "muted"));
    }

    @Test
    public void noPlaysLeftAdDialogRewardedAdAddsChancesThenPracticeGame() throws Exception {
        String email = signIn("noplays");
        for (int i = 0; i < 4; i++) { // 4 of the 5 ads of the hour already watched
            post("games-api.example/api/sollaza/addchances?userid=" + user().getUserId() + "&adWatchtype=1");
        }
        GameServer.setRemainingPlays(email, 0);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AUTO_TIME, 1);
        prefs().edit().putString("rewardad2", "noplays-rewarded").commit();
        startGame();
        // With no plays left, starting the game offers an ad, and the positive button watches it;
        // a round then starts and the received_chances toast shows.
        await(() -> dialogTexts().contains(sollaZa.get().getString(R.string.ad_message)));
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameLevel level = round();
        assertTrue(ShadowToast.showedToast(sollaZa.get().getString(R.string.received_chances)));

        frames(200); // the reward's snackbar covers the dialog's buttons for 2.75 s
        assertFalse(ShadowToast.showedToast("No plays left")); // one reducechances for the one play
        put(new GuidedMissile(level), level, 0, 0);
        GameOverDialog result = field(level, "resultDialog");
        await(() -> result.getStage() != null);
        tap(level, result.getChildren().get(6)); // play again: no plays, the ad limit reached
        await(() -> ShadowDialog.getLatestDialog() != ad);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        frames(1);
        AlertDialog practice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains(sollaZa.get().getString(R.string.practice_dialog_message)));
        List<Request<?>> requests = new ArrayList<>();
        ((RequestQueue) field(game(), "requestQueue")).addRequestFinishedListener(requests::add);
        practice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(1);
        // Accepting practice starts a new level in place of the old one.
        assertTrue(screen("level") != level);
        await(() -> requests.stream()
                .anyMatch(r -> r.getUrl().contains("/updatefreegamelogs?") && r.hasHadResponseDelivered()));
    }

    @Test
    public void storedScoresSurviveRestartAndATamperedValueReadsAsDefault() throws Exception {
        signIn("scores");
        startGame();
        GameStorage scores = PlaneGameScreen.gameStorage;
        scores.setHighScore(42);
        scores.addTotalScore(5);
        stopGame();
        startGame();
        assertEquals(42, PlaneGameScreen.gameStorage.getHighScore());
        assertEquals(5, PlaneGameScreen.gameStorage.getTotalScore());
        stopGame();
        // 17 × 1000 is a well-formed value for 1000, but it no longer matches its _t and _h. On
        // the next start the high score reads 0, and the total score reads 0 as well.
        sollaZa.get().getSharedPreferences("plane-vs-missile", Context.MODE_PRIVATE).edit().putInt("scrH_i", 17 * 1000).commit();
        startGame();
        assertEquals(0, PlaneGameScreen.gameStorage.getHighScore());
        assertEquals(0, PlaneGameScreen.gameStorage.getTotalScore());
    }
}
