/*
 * Checks the game's helper classes inside a Robolectric-built libGDX AndroidApplication. These are
 * checksummed preferences, stored progress, weighted picking, frame animation, delayed events,
 * sound playback and fades, and the level's collisions and difficulty steps. The @Before fixes the
 * MathUtils.random seed so random picks repeat from run to run. It also initializes the
 * application so that preferences, textures and audio are available to every test. Batch, Sound
 * and Music are dynamic proxies that record the calls made on them, so the tests can compare the
 * order of those calls.
 */
package com.melnenex.gamesapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import app.anim.EventQueue;
import app.anim.FrameAnimation;
import app.anim.SoundManager;
import app.game.enemy.FloatingItem;
import app.game.enemy.GameLevel;
import app.game.enemy.GuidedMissile;
import app.game.enemy.Plane;
import app.game.enemy.Star;
import app.game.enemy.WeightedPicker;
import app.prefs.CachedPreferences;
import app.sollaza.GameActor;
import app.sollaza.GameStorage;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the game's jobs rest on. */
public class SollaZaRulesTest extends AppFlow {
    /**
     * The Android host of the libGDX backend; its SharedPreferences are read directly to see what
     * the game wrote.
     */
    private AndroidApplication device;

    @Before
    public void device() {
        MathUtils.random.setSeed(3);
        device = Robolectric.buildActivity(AndroidApplication.class).create().get();
        device.initialize(new ApplicationAdapter() { }, new AndroidApplicationConfiguration());
    }

    @Test
    public void cachedPreferencesChecksumTheirIntsAndFallBackWhenTampered() {
        // A one-element array so that the listener lambdas can increment it.
        int[] tampered = {0};
        CachedPreferences cached = new CachedPreferences("rules", false);
        cached.setTamperListener(() -> tampered[0]++);
        cached.putInt("a", 500);
        cached.putInt("b", 600);
        // putInt only fills the cache, so a second instance reads the default until commit writes
        // the values out.
        assertEquals(-1, new CachedPreferences("rules", true).getInt("a", -1)); // only a commit writes
        cached.commit();
        CachedPreferences read = new CachedPreferences("rules", true);
        assertEquals(500, read.getInt("a", -1));
        assertEquals(600, read.getInt("b", -1));
        SharedPreferences stored = device.getSharedPreferences("rules", Context.MODE_PRIVATE);
        // Each int is stored under its name plus _i, multiplied by 17, so 500 is stored as 8500;
        // _t and _h are stored beside it.
        assertEquals(500 * 17, stored.getInt("a_i", 0));
        for (String part : new String[] {"a_i", "a_t", "a_h"}) {
            // Committing the cached good values again before each pass means each pass damages
            // exactly one of the three keys.
            cached.commit();
            SharedPreferences.Editor edit = stored.edit();
            // Prefixing the hash with 0, moving the timestamp by 1, or storing 7 × 17 (a
            // well-formed value for 7) must each make "a" read as the default and fire the
            // listener, while "b" still reads 600.
            if (part.equals("a_h")) edit.putString(part, "0" + stored.getString(part, ""));
            else if (part.equals("a_t")) edit.putLong(part, stored.getLong(part, 0) + 1);
            else edit.putInt(part, 7 * 17);
            edit.commit();
            CachedPreferences fresh = new CachedPreferences("rules", false);
            fresh.setTamperListener(() -> tampered[0]++);
            assertEquals(part, -1, fresh.getInt("a", -1));
            assertEquals(600, fresh.getInt("b", -1));
        }
        // Three damaged keys give three listener calls, one per detection.
        assertEquals(3, tampered[0]);
        // On detection the default −1 was stored for "a", so a later read with default −2 still
        // returns −1.
        assertEquals(-1, new CachedPreferences("rules", true).getInt("a", -2)); // the default was written back
    }

    @Test
    public void gameStorageUnlocksEachPlaneOnceAndKeepsTheHighestScore() {
        GameStorage storage = new GameStorage();
        // Plane 0 is unlocked from the start; the others start locked.
        assertTrue(storage.isPlaneUnlocked(0));
        assertFalse(storage.isPlaneUnlocked(1));
        // Unlocking plane 2 twice stores it once, so plns holds the digits "02" rather than "022".
        storage.unlockPlane(2);
        storage.unlockPlane(2);
        // setHighScore keeps the larger value, so 12 does not replace 30; addTotalScore adds
        // signed amounts, so 40 − 15 gives 25.
        storage.setHighScore(30);
        storage.setHighScore(12);
        storage.addTotalScore(40);
        storage.addTotalScore(-15);
        storage.clear();
        GameStorage read = new GameStorage();
        assertTrue(read.isPlaneUnlocked(2));
        assertFalse(read.isPlaneUnlocked(1));
        // plns lists the unlocked plane indexes as single digits.
        assertEquals("02", device.getSharedPreferences("plane-vs-missile", Context.MODE_PRIVATE).getString("plns", ""));
        assertEquals(30, read.getHighScore());
        read.setHighScore(31);
        assertEquals(31, read.getHighScore());
        assertEquals(25, read.getTotalScore());
    }

    @Test
    public void weightedPickerPicksIndexesInProportionToTheirWeights() {
        WeightedPicker picker = new WeightedPicker();
        int[] counts = new int[3];
        // With weights 0, 1, 0, index 1 must be picked every time.
        picker.setWeights(0, 1, 0);
        for (int i = 0; i < 100; i++) counts[picker.pickIndex()]++;
        assertArrayEquals(new int[] {0, 100, 0}, counts);
        // With weights 3, 0, 1, index 1 is never picked, and index 0 takes about 3/4 of 4000
        // picks, that is 3000 within 150.
        picker.setWeights(3, 0, 1);
        counts = new int[3];
        for (int i = 0; i < 4000; i++) counts[picker.pickIndex()]++;
        assertEquals(0, counts[1]);
        assertEquals(3000, counts[0], 150);
    }

    @Test
    public void frameAnimationRunsItsSequenceThenRestsOnTheLastFrameOrLoops() {
        // A 200×50 sheet cut into 50×50 frames gives 4 frames, and the batch below records each
        // drawn region's x divided by 50, which is its frame index.
        TextureRegion sheet = new TextureRegion(new Texture(new Pixmap(200, 50, Pixmap.Format.RGBA8888)));
        List<Integer> drawn = new ArrayList<>();
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] {Batch.class}, (p, m, args) -> {
            if (args != null && args[0] instanceof TextureRegion) drawn.add(((TextureRegion) args[0]).getRegionX() / 50);
            // getColor returns a new white Color so that draw gets a real value; every other call
            // returns null.
            return m.getName().equals("getColor") ? new Color(Color.WHITE) : null;
        });
        int[] ends = {0};
        FrameAnimation animation = new FrameAnimation(sheet, 50, 50);
        assertEquals(4, animation.getFrameCount());
        animation.addListener(new FrameAnimation.AnimationListener() {
            @Override public void onAnimationEnd() { ends[0]++; }
            @Override public void onFrameChanged(int frame) { }
        });
        // At 10 frames per second each frame lasts 0.1 s. The first 0.05 s draw stays on frame 0,
        // and each later 0.1 s draw advances one frame, giving 8 recorded frames.
        animation.setFrameRate(10);
        for (boolean loop : new boolean[] {false, true}) {
            drawn.clear();
            animation.playSequence(new int[] {0, 1, 2, 3, 2, 1}, loop);
            animation.draw(batch, .05f, 1);
            for (int i = 0; i < 7; i++) animation.draw(batch, .1f, 1);
            // Without looping, the sequence rests on its last frame 1 after 2, 1; with looping it
            // wraps to 0, 1. ends stays 1 because only the non-looping run ends.
            assertEquals(loop ? List.of(0, 1, 2, 3, 2, 1, 0, 1) : List.of(0, 1, 2, 3, 2, 1, 1, 1), drawn);
            assertEquals(1, ends[0]);
        }
    }

    @Test
    public void eventQueueFiresEachEventOnceAfterItsDelayOnePerUpdate() {
        List<String> fired = new ArrayList<>();
        EventQueue queue = new EventQueue(fired::add);
        queue.schedule("late", .1f);
        queue.schedule("soon", .05f);
        // After 0.06 s only "soon", due at 0.05, has fired; "late" fires once the total passes
        // 0.1.
        queue.update(.06f);
        assertEquals(List.of("soon"), fired);
        queue.update(.05f);
        queue.schedule("x", .01f);
        queue.schedule("y", .01f);
        queue.schedule("z", .01f);
        // x, y and z are all due after 0.02, but an update fires at most one event, so only x
        // fires.
        queue.update(.02f);
        assertEquals(List.of("soon", "late", "x"), fired);
        queue.update(.01f); // the events after the one fired counted no time in its update
        assertEquals(List.of("soon", "late", "x", "y"), fired);
        // z counted no time in the update that fired y, so it fires here; the large update(1) then
        // shows that no event fires twice.
        queue.update(.01f);
        queue.update(1);
        assertEquals(List.of("soon", "late", "x", "y", "z"), fired);
    }

    @Test
    public void soundManagerPlaysDelayedSoundsAndFadesMusicOut() {
        List<String> calls = new ArrayList<>();
        Sound sound = recorder(Sound.class, "star", calls);
        Music music = recorder(Music.class, "music", calls);
        // Reports only the star .mp3 sound and the m.ogg music as loaded, and returns the matching
        // recorder for either type.
        AssetManager assets = new AssetManager() {
            @Override
            public synchronized boolean isLoaded(String name, Class type) {
                return name.equals("sounds/star.mp3") && type == Sound.class || name.equals("musics/m.ogg") && type == Music.class;
            }

            @Override
            public synchronized <T> T get(String name, Class<T> type) {
                return type.cast(type == Sound.class ? sound : music);
            }
        };
        SoundManager manager = new SoundManager(assets, "sounds", "musics");
        manager.playAfter("star.ogg", .1f); // its .mp3 is loaded
        // Three capped steps count 0.099 in total, just short of the 0.1 delay; the next 0.033
        // brings it to 0.132, and the sound plays at volume 1.0.
        for (int i = 0; i < 3; i++) manager.update(1); // a step counts 0.033 at most
        assertEquals(List.of(), calls);
        manager.update(.033f);
        assertEquals(List.of("star play 1.0"), calls);
        // While muted, playSound reaches no Sound call, so the log keeps its single entry.
        manager.setMuted(true);
        manager.playSound("star.mp3");
        manager.update(1);
        assertEquals(1, calls.size());

        calls.clear();
        manager.play("m.ogg");
        manager.fadeSound("m.ogg", .33f); // 0.1 a step
        // Fading 0.33 s in 0.033 s steps takes the volume from 1.0 to 0.0 in ten drops of 0.1, and
        // then stops the music.
        for (int i = 0; i < 12; i++) manager.update(.033f);
        assertEquals(List.of("music setVolume 1.0", "music play"), calls.subList(0, 2));
        assertEquals(List.of("music setVolume 0.0", "music stop"), calls.subList(calls.size() - 2, calls.size()));
        for (int i = 3; i < calls.size() - 1; i++) {
            // substring(16) skips the "music setVolume " prefix; each middle volume must be about
            // 0.1 below the one before it.
            float volume = Float.parseFloat(calls.get(i).substring(16)), before = Float.parseFloat(calls.get(i - 1).substring(16));
            assertEquals(calls.get(i), before - .1f, volume, .01f);
        }

        manager.play("m.ogg");
        manager.fadeSound("m.ogg", .33f);
        manager.stopSound("m.ogg"); // stopped while fading: the next music reuses its pooled entry
        manager.play("m.ogg");
        calls.clear();
        for (int i = 0; i < 12; i++) manager.update(.033f);
        // The fade on the stopped entry must not touch the music now reusing it, so twelve updates
        // log nothing.
        assertEquals(List.of(), calls);

        manager.stopSound("m.ogg");
        manager.setPaused(true);
        manager.playSound("m.ogg", false, 1, 0); // started by the resume, released when it ends
        manager.setPaused(false);
        // Calls the captured listener as if the music had ended, which must release its entry so
        // the next playSound plays it again.
        completion.onCompletion(music);
        calls.clear();
        manager.playSound("m.ogg", false, 1, 0);
        assertTrue(calls.contains("music play"));
    }

    /**
     * Holds the last OnCompletionListener given to any recorder, so a test can end music by hand.
     */
    private static Music.OnCompletionListener completion;

    /**
     * The proxy logs each call as "name method arg", skipping setters other than setVolume, and
     * keeps any completion listener. It returns 0, false or 0f for long, boolean and float
     * results, because a null return for a primitive type would throw when unboxed.
     */
    private static <T> T recorder(Class<T> type, String name, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> {
            if (m.getName().equals("setOnCompletionListener")) {
                completion = (Music.OnCompletionListener) args[0];
            }
            if (!m.getName().startsWith("set") || m.getName().equals("setVolume")) {
                calls.add(name + " " + m.getName() + (args == null ? "" : " " + args[0]));
            }
            return m.getReturnType() == long.class ? 0L : m.getReturnType() == boolean.class ? false
                    : m.getReturnType() == float.class ? 0f : null;
        }));
    }

    @Test
    public void gameLevelCollisionPairsAndDifficultySteps() throws Exception {
        signIn("rules");
        startGame();
        GameLevel level = round();
        Plane plane = field(level, "player");
        Array<GameActor> sprites = field(level, "sprites");
        GameActor[] pairs = {new GuidedMissile(level), new GuidedMissile(level), new GuidedMissile(level),
                new FloatingItem(level), new GuidedMissile(level), new Star(level)};
        for (int i = 0; i < pairs.length; i++) {
            // i / 2 × 150 − 150 gives x offsets −150, −150, 0, 0, 150, 150 and y offsets −250 and
            // −245. This makes three overlapping pairs: missile with missile, missile with item,
            // and missile with star.
            pairs[i].setPosition(plane.getX() + i / 2 * 150 - 150, plane.getY() - 250 + i % 2 * 5);
            level.addRootActor(pairs[i]);
        }
        frames(7); // a collision pass every 3 frames
        // Only the missile-and-star pair survives, so the two pairs that collide are missile with
        // missile and missile with item.
        for (int i = 0; i < pairs.length; i++) assertEquals("pair member " + i, i >= 4, sprites.contains(pairs[i], true));

        // from each step's start: the level, missiles allowed at once, the longest powerup delay,
        // the weights of a distractor among powerups and of a fast missile among missiles
        float[] steps = {0, 10, 35, 70, 110, 170};
        int[][] expected = {{1, 1, 20, 0, 0}, {2, 2, 30, 1, 0}, {3, 3, 40, 1, 1}, {4, 4, 40, 1, 2}, {5, 4, 40, 1, 1}, {6, 4, 40, 1, 3}};
        for (int i = 0; i < steps.length; i++) {
            if (i > 0) { // just before the step the level holds
                set(level, "elapsed", steps[i] - .1f);
                frames(1);
                assertEquals(i, (int) field(level, "level"));
            }
            set(level, "elapsed", steps[i]);
            frames(1);
            // The weight arrays of the two pickers; index 1 is the distractor among powerups and
            // the fast missile among missiles.
            float[] powerups = field(field(level, "powerupWeights"), "weights");
            float[] missiles = field(field(level, "missileWeights"), "weights");
            assertArrayEquals("from " + steps[i] + " s", expected[i], new int[] {field(level, "level"),
                    field(level, "maxMissiles"), (int) (float) field(level, "maxSpawnDelay"),
                    (int) powerups[1], (int) missiles[1]});
        }
    }
}
