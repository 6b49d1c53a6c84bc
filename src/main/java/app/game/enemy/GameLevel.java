package app.game.enemy;

import app.anim.ActorUtils;
import app.anim.UiScreen;
import app.game.hud.GamePad;
import app.game.hud.GameOverDialog;
import app.game.hud.PauseDialog;
import app.game.hud.PointerSelector;
import app.game.hud.StarCounter;
import app.game.hud.TimeCounter;
import app.sollaza.GameActor;
import app.sollaza.PlaneGameScreen;
import app.sollaza.SoundToggleButton;
import app.prefs.PointsListener;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

// The game's level: it builds the endless background, spawns the actors
// and runs the gameplay logic.
public class GameLevel extends UiScreen {
    // Shared pool of background clouds.
    private static Pool<Clouds> cloudPool = new Pool<Clouds>() {
        protected Clouds newObject() {
            return new Clouds();
        }
    };

    private static float hudOffset;

    private float worldWidth = 2000f;
    private float worldHeight = 2000f;
    private float worldBottom;
    private float worldLeft;
    private float worldRight;
    private float worldTop;
    private Vector2 center = new Vector2();
    private int level = 0; // 0 based
    private Pool<Star> starPool = new Pool<Star>() {
        protected Star newObject() {
            return new Star(GameLevel.this);
        }
    };
    private Pool<PointerSelector> pointerPool = new Pool<PointerSelector>() {
        protected PointerSelector newObject() {
            return new PointerSelector();
        }
    };
    private Pool<MissileTrail> trailPool = new Pool<MissileTrail>() {
        @Override
        protected MissileTrail newObject () {
            return new MissileTrail(trailPool);
        }
    };
    private Pool<GuidedMissile> missilePool = new Pool<GuidedMissile>() {
        protected GuidedMissile newObject() {
            return new GuidedMissile(GameLevel.this);
        }
    };
    private Pool<FastMissile> fastMissilePool = new Pool<FastMissile>() {
        protected FastMissile newObject() {
            return new FastMissile(GameLevel.this);
        }
    };
    private Pool<ExplosionActor> explosionPool = new Pool<ExplosionActor>() {
        protected ExplosionActor newObject() {
            return new ExplosionActor(explosionPool);
        }
    };
    private Pool<StarSplash> splashPool = new Pool<StarSplash>() {
        protected StarSplash newObject() {
            return new StarSplash(GameLevel.this, splashPool);
        }
    };
    private Pool<Guardian> powerupPool = new Pool<Guardian>() {
        protected Guardian newObject() {
            return new Guardian(GameLevel.this);
        }
    };
    private Pool<FloatingItem> itemPool = new Pool<FloatingItem>() {
        protected FloatingItem newObject() {
            return new FloatingItem(GameLevel.this);
        }
    };
    private Array<Clouds> spawnedClouds;
    private Array<Clouds> newClouds = new Array<Clouds>();
    private float elapsed;
    private int lastSeconds;
    private int seconds; // HUD time
    private Group hudBar;
    private StarCounter starCounter;
    private int starCount;
    private TimeCounter timeCounter;
    private int state; /* 0:  bg screen, 1: running, 2: pause dialog, 3: result dialog */
    private int maxMissiles;
    private float spawnTimer;
    private boolean firstSpawn = true;
    private float minSpawnDelay = 14;
    private float maxSpawnDelay = 14;
    private int multiplier = 0;
    private WeightedPicker powerupWeights = new WeightedPicker();
    private Array<GameActor> targets = new Array<GameActor>();
    private WeightedPicker missileWeights = new WeightedPicker();
    private Plane player;
    private GamePad gamePad;
    private float pointerTimer;
    private Rectangle playArea = new Rectangle();
    private int collisionTimer;
    private float boundBottom;
    private float boundTop;
    private float boundRight;
    private float boundLeft;
    private GameOverDialog resultDialog;

    public GameLevel(int multiplier) {
        this.multiplier = multiplier;
    }

    private final Array<GameActor> sprites = new Array<GameActor>();
    private final Array<Star> stars = new Array<Star>();
    private final Array<PointerSelector> pointers = new Array<PointerSelector>();
    private final Array<GuidedMissile> missiles = new Array<GuidedMissile>();

    public static void setHudOffset(float offset) {
        hudOffset = offset;
    }

    // Moves all sprites and points an arrow at every target that is
    // off the screen.
    private void moveSprites(float delta) {
        // Move all sprites by their velocity.
        for (GameActor m : sprites) {
            Vector2 v = m.velocity;
            m.moveBy(v.x * delta, v.y * delta);
            m.updateOnScreen(delta);
        }
        for (PointerSelector arrow : pointers) {
            Actor target = arrow.getTarget();
            // The arrow is hidden while its target is null or within 32 units of the view.
            if (target == null || overlapsArea(target, 32f)) {
                arrow.setVisible(false);
                continue;
            }
            arrow.setVisible(true);
            pointerTimer = 0;
            pointerTimer -= delta;
            if (pointerTimer < 0) {
                pointerTimer = .2f;
                // Project the target onto the viewport, keep the arrow
                // inside the play area and turn it towards the target.
                float x = toViewportX(target.getX());
                float y = toViewportY(target.getY());
                clampPointer(arrow, x, y);
                arrow.rotatePointer(MathUtils.atan2(y - arrow.getY(), x - arrow.getX()) * 180 / 3.14f);
            }
        }
    }

    // Checks every pair of sprites for overlapping circles, O(n^2).
    private void resolveCollisions() {
        // Indexed loops are used because the shared libGDX Array iterator cannot be nested, and
        // handleCollision may remove entries from sprites while this scan runs.
        for (int i = 0; i < sprites.size; i++) {
            GameActor a = sprites.get(i);
            // The inner scan for a stops as soon as a.getParent() returns null, and any b whose
            // getParent() is null is skipped.
            for (int j = i + 1; j < sprites.size && a.getParent() != null; j++) {
                GameActor b = sprites.get(j);
                if (b.getParent() == null) {
                    continue;
                }
                // Find out if this collision occurred.
                float dx = a.getX() - b.getX();
                float dy = a.getY() - b.getY();
                float d = a.getSize() + b.getSize();
                // Squared distances avoid a square root: radii 20 and 12 give d = 32, and offsets
                // (20, 24) give 400 + 576 = 976 < 1024, so the two touch.
                if (d * d > dx * dx + dy * dy) {
                    handleCollision(a, b);
                }
            }
        }
    }

    // Picks the difficulty level from the elapsed time.
    private void updateDifficulty() {
        int old = level;
        // Thresholds are in seconds: under 10 is level 1, under 35 level 2, under 70 level 3,
        // under 110 level 4, under 170 level 5, and from 170 on level 6. Level 0 only holds before
        // the first update.
        if (elapsed < 0) {
            level = 0;
        } else if (elapsed < 10) {
            level = 1;
        } else if (elapsed < 35) {
            level = 2;
        } else if (elapsed < 70) {
            level = 3;
        } else if (elapsed < 110) {
            level = 4;
        } else if (elapsed < 170) {
            level = 5;
        } else {
            level = 6;
        }
        // When changing levels, adjust all spawning rates accordingly.
        if (level != old) {
            // Levels move up one step at a time with elapsed, so each applyDifficulty call builds
            // on the values the previous level left.
            applyDifficulty();
        }
    }

    // Spawns a powerup just outside the view, unless one is already in play.
    private void spawnPowerup() {
        // Make sure we don't have another powerup running,
        for (GameActor ap : sprites) {
            if (ap instanceof Guardian) {
                return;
            }
        }

        // Index 0 gives a shield powerup (mode 1) and index 1 a smart bomb (mode 2).
        int type = powerupWeights.pickIndex();
        Guardian a = powerupPool.obtain();
        // Configure the type of this powerup.
        if (type == 0) {
            a.setMode(1);
        } else if (type == 1) {
            a.setMode(2);
        }
        float x;
        float y;
        // Retry until no star is near the spot.
        do {
            // Far from the world center, spawn on the side of the view that
            // faces the center; otherwise on a random side.
            if (player.getX() - center.x > 4000f) {
                // Far right of the center, x lands 32 to 200 units left of the view;
                // MathUtils.random accepts its two bounds in either order.
                x = MathUtils.random(boundLeft - 200, boundLeft - 32);
            } else if (player.getX() - center.x < -4000f) {
                x = MathUtils.random(boundRight + 200, boundRight + 32);
            } else if (MathUtils.randomBoolean()) {
                x = MathUtils.random(boundLeft - 200, boundLeft - 32);
            } else {
                x = MathUtils.random(boundRight + 200, boundRight + 32);
            }

            if (player.getY() - center.y > 4000f) {
                // Far above the center, y lands 32 to 200 units below the view.
                y = MathUtils.random(boundBottom - 32, boundBottom - 200);
            } else if (player.getY() - center.y < -4000f) {
                y = MathUtils.random(boundTop + 32, boundTop + 200);
            } else if (MathUtils.randomBoolean()) {
                y = MathUtils.random(boundBottom - 32, boundBottom - 200);
            } else {
                y = MathUtils.random(boundTop + 32, boundTop + 200);
            }
        } while (isNearStar(x, y));
        // Ok, we found a free spot, spawn the powerup there.
        a.setPosition(x, y);
        addRootActor(a); // Add to the game stage.
    }

    // Spawn an enemy missile just offscreen, aimed at the player's plane.
    private void spawnMissile() {
        // No missiles during the first seconds of the game.
        if (elapsed < 3) {
            return;
        }
        float x;
        float y;
        if (MathUtils.randomBoolean()) { // flip a coin, and spawn left or right of the view
            x = MathUtils.random(boundLeft - 200, boundLeft - 32);
        } else {
            x = MathUtils.random(boundRight + 200, boundRight + 32);
        }

        if (MathUtils.randomBoolean()) { // flip a coin, and spawn below or above the view
            y = MathUtils.random(boundBottom - 32, boundBottom - 200);
        } else {
            y = MathUtils.random(boundTop + 32, boundTop + 200);
        }

        // The first enemy comes from straight above the player.
        if (firstSpawn) {
            firstSpawn = false;
            x = player.getX();
            y = boundTop + 100;
        }

        GuidedMissile a = null;
        // Pick one of the two missile types.
        int i = missileWeights.pickIndex();
        // Index 1 takes a FastMissile, which is a GuidedMissile too; any other index spawns
        // nothing this frame.
        if (i == 0) {
            a = missilePool.obtain();
        } else if (i == 1) {
            a = fastMissilePool.obtain();
        }
        if (a != null) {
            a.setPosition(x, y); // spawn at the offscreen position
            // Turn the enemy towards the player.
            a.setRotation(MathUtils.atan2(player.getY() - a.getY(), player.getX() - a.getX()) * 57.32484f);
            addRootActor(a); // Add to the game stage.
            // The speed level grows with the difficulty.
            if (level <= 2) {
                a.setSpeedLevel(0);
            } else if (level == 3) {
                a.setSpeedLevel(1);
            } else if (level == 4) {
                a.setSpeedLevel(2);
            } else {
                a.setSpeedLevel(3);
            }
            a.updateHeading();
        }
    }

    // Spawns 1 to 3 stars just outside the view.
    private void spawnStars() {
        float x;
        float y;
        // Spawn a random number between 1..3.
        int n = MathUtils.random(1, 3);
        for (int i = 0; i < n; i++) {
            // The same placement as in spawnPowerup above.
            do {
                if (player.getX() - center.x > 4000f) {
                    x = MathUtils.random(boundLeft - 200, boundLeft - 32);
                } else if (player.getX() - center.x < -4000f) {
                    x = MathUtils.random(boundRight + 200, boundRight + 32);
                } else if (MathUtils.randomBoolean()) {
                    x = MathUtils.random(boundLeft - 200, boundLeft - 32);
                } else {
                    x = MathUtils.random(boundRight + 200, boundRight + 32);
                }

                if (player.getY() - center.y > 4000f) {
                    y = MathUtils.random(boundBottom - 32, boundBottom - 200);
                } else if (player.getY() - center.y < -4000f) {
                    y = MathUtils.random(boundTop + 32, boundTop + 200);
                } else if (MathUtils.randomBoolean()) {
                    y = MathUtils.random(boundBottom - 32, boundBottom - 200);
                } else {
                    y = MathUtils.random(boundTop + 32, boundTop + 200);
                }
            } while (isNearStar(x, y));
            // Ok, we found a free spot, spawn the star there.
            Actor star = starPool.obtain(); // from cache
            star.setPosition(x, y);
            addRootActor(star); // Add to the game stage.
        }
    }

    // The following is where the game difficulty is handled. Whenever we change difficulty levels,
    // the parameter of how frequently we spawn stuff changes, and if some events will appear more
    // than others.
    private void applyDifficulty() {
        // Each level overrides only some values and keeps the rest, so levels 4 to 6 still use the
        // 20 to 40 second delay and the 1:1 powerup weights from level 3. Level 0 leaves the
        // delays at their initial 14.
        if (level == 0) {
            missileWeights.setWeights(1, 0, 0);
            powerupWeights.setWeights(1, 0, 0);
        } else if (level == 1) {
            minSpawnDelay = 15;
            maxSpawnDelay = 20;
        } else if (level == 2) {
            minSpawnDelay = 20;
            maxSpawnDelay = 30;
            powerupWeights.setWeights(3, 1, 0);
        } else if (level == 3) {
            minSpawnDelay = 20;
            maxSpawnDelay = 40;
            powerupWeights.setWeights(1, 1, 0);
            missileWeights.setWeights(4, 1, 0);
        } else if (level == 4) {
            missileWeights.setWeights(3, 2, 0);
        } else if (level == 5) {
            missileWeights.setWeights(1, 1, 0);
        } else if (level == 6) {
            missileWeights.setWeights(1, 3, 0);
        }
    }

    // When the player has lost! Issue an event to trigger a result screen,
    // and also creates particle debris for the player actor asset.
    private void explodePlayer() {
        // The guard makes the explosion happen once even if two missiles hit in the same pass;
        // state 3 also stops the game logic in act.
        if (state != 1) {
            return;
        }
        state = 3;
        remove(player);
        gamePad.setVisible(false);
        // Animate the pieces coming out from the hero character
        for (PlaneDebris sp : player.getDebris()) {
            sp.setPosition(player.getX(), player.getY()); // position at actor
            sp.moveBy(MathUtils.random(-10f, 10f), MathUtils.random(-10f, 10f));
            sp.setRotation(MathUtils.random(360f));
            addRootActor(sp); // Add to the game stage.
            sp.setVelocityRadians(200f, MathUtils.atan2(sp.getY() - player.getY(), sp.getX() - player.getX()));
        }
        player = null; // hide the player object
        // onEvent receives show_result 0.75 seconds later and opens the result dialog.
        scheduleEvent("show_result", .75f);
        PlaneGameScreen.audioManager.setMusicVolume("music2.ogg", .8f);
    }

    // Resumes the game and its music after the pause dialog.
    private void resumeMusic() {
        // This only leaves the pause state; after the result dialog (state 3) it does nothing.
        if (state != 2) {
            return;
        }
        state = 1;
        PlaneGameScreen.audioManager.playMusic("music2.ogg");
    }

    // Shows the result dialog and stores the score.
    private void showResult() {
        resultDialog.showResult(starCount, seconds, multiplier);
        addUiActor(resultDialog);
        showDialog(resultDialog);
        // 12 stars with multiplier 3 after 45 seconds give 12 * 3 + 45 = 81.
        int total = starCount * multiplier + seconds;
        PlaneGameScreen.gameStorage.setHighScore(total);
        PlaneGameScreen.gameStorage.addTotalScore(starCount);
        notifyListener(4, total);
    }

    // This method manages the entire game logic.
    @Override
    protected void update(float delta) {
        // Sprites and arrows move in every state except pause, so the debris keeps flying after
        // the player explodes (state 3).
        if (state != 2) {
            moveSprites(delta);
        }
        // Everything in this block dereferences player; explodePlayer sets state to 3 before it
        // nulls player, so this block does not run once player is null.
        if (state == 1) { // the game is running!
            elapsed += delta;
            seconds = (int)elapsed; // actual seconds for the player
            // Update the HUD time.
            if (seconds != lastSeconds) {
                timeCounter.setTime(seconds);
            }
            lastSeconds = seconds;

            // Spawn a powerup when the timer runs out.
            spawnTimer -= delta;
            if (spawnTimer < 0) {
                // The first delay comes from create while min and max are both 14; later delays
                // use the range applyDifficulty set for the current level.
                spawnTimer = MathUtils.random(minSpawnDelay, maxSpawnDelay);
                spawnPowerup();
            }

            // Keep the camera on the player.
            camera.position.x = player.getX();
            camera.position.y = player.getY();

            // Now let's keep a reference to all the corners of the view,
            // for easy access on next block of instructions.
            boundBottom = camera.position.y - camera.viewportHeight / 2 * camera.zoom;
            boundTop = camera.position.y + camera.viewportHeight / 2 * camera.zoom;
            boundLeft = camera.position.x - camera.viewportWidth / 2 * camera.zoom;
            boundRight = camera.position.x + camera.viewportWidth / 2 * camera.zoom;
            // Steer the player with the game pad.
            if (gamePad.isPressed()) {
                float hpRotation = gamePad.getAngle();
                player.setTargetHeading(hpRotation);
            }
            // When the view reaches outside the built world,
            // build more world at this side.
            if (boundTop > worldTop) {
                scrollWorld(0);
            } else if (boundBottom < worldBottom) {
                scrollWorld(2);
            }

            if (boundLeft < worldLeft) {
                scrollWorld(1);
            } else if (boundRight > worldRight) {
                scrollWorld(3);
            }

            // Re-generate the stars as the player collects them.
            // New stars spawn just outside the view.
            if (stars.size <= 1) {
                spawnStars();
            }

            // Update the difficult based on the elapsed time.
            updateDifficulty();
            // Number of missiles allowed at once.
            if (level == 0) {
                maxMissiles = 0;
            } else if (level == 1) {
                maxMissiles = 1;
            } else if (level == 2) {
                maxMissiles = 2;
            } else if (level == 3) {
                maxMissiles = 3;
            } else {
                maxMissiles = 4;
            }

            // Re-generate missiles as the player destroys them.
            if (missiles.size < maxMissiles) {
                // Spawn missiles based on the current difficulty.
                spawnMissile();
            }
            // Resolve the collisions between sprites every few frames.
            if (collisionTimer-- < 0) {
                collisionTimer = 2;
                resolveCollisions();
            }
        }
    }

    public boolean isOnScreen(Actor b) {
        return overlapsArea(b, 0);
    }

    public void updateViewport() {
        if (hudBar != null) {
            // The HUD bar sits hudOffset below the screen's top edge; a new offset from
            // setHudOffset takes effect on the next call here.
            hudBar.setY(getHeight() - hudBar.getHeight() - hudOffset);
        }
    }

    // This method provides access to the player ship, so other actor can refer to it.
    protected Plane getPlayer() {
        return player;
    }

    // Returns the floating items and the player.
    protected Array<GameActor> getTargets() {
        // The same array is cleared and refilled on every call, so a caller must finish with it
        // before calling again. The player is always appended last.
        targets.clear();
        for (int i = 0; i < sprites.size; i++) {
            GameActor a = sprites.get(i);
            if (a instanceof FloatingItem) {
                targets.add(a);
            }
        }
        targets.add(player);
        return targets;
    }

    @Override
    public void remove(Actor a) {
        // The arrow goes back to its pool before the actor does, and the actor's link to it is
        // cleared.
        if (a instanceof Combatant) {
            Combatant ch = (Combatant) a;
            PointerSelector arrow = ch.getPointer();
            if (arrow != null) {
                freePointer(arrow);
                ch.setPointer(null);
            }
            if (a instanceof Star) {
                stars.removeValue((Star) a, true);
                starPool.free((Star) a);
            } else if (a instanceof GuidedMissile) {
                missiles.removeValue((GuidedMissile) a, true);
                // FastMissile is tested inside the GuidedMissile branch because it is a
                // GuidedMissile too; each missile must return to the pool it came from.
                if (a instanceof FastMissile ) {
                    fastMissilePool.free((FastMissile)a);
                } else {
                    missilePool.free((GuidedMissile)a);
                }
            } else if (a instanceof Guardian) {
                powerupPool.free((Guardian)a);
            }
        }
        if (a instanceof GameActor) {
            sprites.removeValue((GameActor) a, true);
            if (a instanceof FloatingItem) {
                itemPool.free((FloatingItem)a);
            }
        }
        super.remove(a);
    }

    // Releases 3 floating items spread evenly around (x, y).
    private void spawnBurst(float x, float y) {
        int n = 3;
        float startAngle = MathUtils.random(360);
        for (int i = n - 1; i >= 0; i--) {
            FloatingItem p = itemPool.obtain();
            p.setPosition(x + 0f, y + 0);
            // i * 360 / n is integer arithmetic: with n = 3 the items sit at start, +120 and +240
            // degrees, 10 units out, moving outward at 100.
            float degrees = startAngle + i * 360 / n;
            p.moveBy(MathUtils.cos(degrees * 3.14f / 180) * 10, MathUtils.sin(degrees * 3.14f / 180) * 10);
            p.setVelocity(100, degrees);
            addRootActor(p);
        }
    }

    // @return true if a star lies within 100 units of location (x,y).
    // The procedure is pretty dumb, but it will work when the number
    // of stars is small.
    private boolean isNearStar(float x, float y) {
        for (Actor s : stars) {
            float dx = s.getX() - x;
            float dy = s.getY() - y;
            // The squared distance is compared with 100 * 100 = 10000 to avoid a square root.
            if (dx * dx + dy * dy < 100 * 100) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void build() {
        addBackground(PlaneGameScreen.createImage("bg/level_bg"), true, true);
        // The world starts at (0, 0).
        worldBottom = 0;
        worldLeft = 0;
        worldRight = worldWidth;
        worldTop = worldHeight;

        // Make sure our clouds pools have some stuff ready for us.
        if (cloudPool.getFree() < 100) {
            ActorUtils.fillPool(500, cloudPool);
        }
        ActorUtils.fillPool(3, explosionPool);
        ActorUtils.fillPool(200, trailPool);
        // Fill the world with clouds.
        spawnedClouds = new Array<Clouds>();
        fillArea(0, 0, worldWidth, worldHeight, false);
        // Set the middle of the world.
        center.x = worldWidth / 2;
        center.y = worldHeight / 2;
        // Create the chosen plane.
        int vehicle = PlaneGameScreen.gameStorage.getSelectedPlane();
        if (vehicle == 0) {
            player = new Plane(this);
        } else if (vehicle == 1) {
            player = new Helicopter(this);
        } else {
            player = new Jet(this);
        }
        addRootActor(player);
        // The player starts at the world center, (1000, 1000) with the 2000 size, which is also
        // the reference for the 4000-unit spawn rule.
        player.setPosition(worldWidth / 2, worldHeight / 2);
        // Setup a GamePad to control the player's movement.
        gamePad = new GamePad();
        addUiActor(gamePad);
        registerInput(gamePad);
        gamePad.setY(80);
        // hud actors
        hudBar = new Group();
        hudBar.setTransform(false);
        hudBar.setSize(getWidth(), 70);
        addUiActor(hudBar);
        hudBar.setY(getHeight() - hudBar.getHeight());
        // recalculate our hud size
        updateViewport();
        // score label
        starCounter = new StarCounter();
        hudBar.addActor(starCounter);
        starCounter.setX(12);
        starCounter.setY((hudBar.getHeight() - starCounter.getHeight()) / 2);
        starCounter.setText("0");
        timeCounter = new TimeCounter();
        hudBar.addActor(timeCounter);
        timeCounter.setX(starCounter.getRight() + 12);
        timeCounter.setY((hudBar.getHeight() - timeCounter.getHeight()) / 2);
        timeCounter.setTime(0);
        // sound button
        Actor soundButton = new SoundToggleButton();
        hudBar.addActor(soundButton);
        soundButton.setX(getWidth() - soundButton.getWidth() - 10);
        soundButton.setY(13);

        resultDialog = new GameOverDialog();
        resultDialog.addListener(new PointsListener() {
            @Override
            protected void onPoints(int event, Actor source) {
                if (event == 1) {
                    notifyListener(1);
                } else if (event == 2) {
                    notifyListener(2);
                } else if (event == 3) {
                    notifyListener(3);
                }
            }
        });
        // The timer is drawn while min and max are both 14, so the first powerup comes after 14
        // seconds. state becomes 1 last, so act runs no game logic until setup is done.
        spawnTimer = MathUtils.random(minSpawnDelay, maxSpawnDelay);
        applyDifficulty();
        state = 1;
    }

    @Override
    public void addRootActor(Actor actor) {
        if (actor instanceof GameActor) {
            GameActor sp = (GameActor) actor;
            // Make sure we don't add the same actor twice.
            if (!sprites.contains(sp, true)) {
                sprites.add(sp);
                if (actor instanceof Combatant) {
                    // if this is a targetable actor, give it an arrow
                    PointerSelector arrow = pointerPool.obtain();
                    ((Combatant) actor).setPointer(arrow);
                    arrow.setTarget((Combatant) actor);
                    pointers.add(arrow);
                    // The arrow stays hidden until moveSprites finds its target off the view and
                    // places it.
                    arrow.setVisible(false);
                    addUiActor(arrow);
                    pointerTimer = 0;
                    if (actor instanceof Star) {
                        stars.add((Star) actor);
                        // Pointer kinds are 1 for a star, 2 for an enemy missile, 3 for a shield
                        // and 4 for a smart bomb.
                        arrow.selectPointer(1);
                    } else if (actor instanceof GuidedMissile) {
                        missiles.add((GuidedMissile) actor);
                        arrow.selectPointer(2);
                    } else if (actor instanceof Guardian) {
                        Guardian p = (Guardian) actor;
                        if (p.getMode() == 1) { // shield powerup
                            arrow.selectPointer(3);
                        } else if (p.getMode() == 2) { // smart bomb powerup
                            arrow.selectPointer(4);
                        }
                    }
                }
            }
        }
        super.addRootActor(actor);
    }

    @Override
    public void clearStage() {
        cloudPool.freeAll(spawnedClouds);
        super.clearStage();
    }

    @Override
    public boolean keyDown(int k) {
        // BACK and ESCAPE pause with the dialog and consume the key. SPACE pauses without a dialog
        // while running and otherwise tries to resume, and that key still goes to the superclass.
        if (k == Keys.BACK || k == Keys.ESCAPE) {
            pauseGame(true);
            return true;
        }
        if (k == Keys.SPACE) {
            if (state == 1) {
                pauseGame(false);
            } else {
                resumeMusic();
            }
        }
        return super.keyDown(k);
    }

    protected void freePointer(PointerSelector arrow) {
        removeUiActor(arrow);
        pointers.removeValue(arrow, true);
        pointerPool.free(arrow);
    }

    // Fills the area (x, y, w, h) with clouds that don't overlap each other.
    // When visible is set, the clouds that land on the screen are hidden.
    private void fillArea(float x, float y, float w, float h, boolean visible) {
        // One cloud per 400x400 units.
        int max = (int) ((w * h) / (400 * 400));
        // A 2000 x 2000 strip yields 2000 * 2000 / 160000 = 25 clouds; an area below 160000 square
        // units yields none.
        for (int i = 0; i < max; i++) {
            Clouds cloud = cloudPool.obtain();
            addRootActor(cloud); // Add to the game stage.
            do {
                cloud.setX(x + MathUtils.random(w) - cloud.getWidth() / 2);
                cloud.setY(y + MathUtils.random(h) - cloud.getHeight() / 2);
                // while overlapping another cloud, randomize position again.
            } while (overlapsAny(newClouds, cloud));
            // found a free spot, remember it
            spawnedClouds.add(cloud);
            newClouds.add(cloud);
            // Only strips built while scrolling pass visible; the start-up fill keeps every cloud
            // visible.
            if (visible && isOnScreen(cloud)) {
                cloud.setVisible(false);
            }
        }
        // newClouds only holds the clouds from this call, so new clouds are kept apart from
        // each other but are not checked against clouds from earlier strips.
        newClouds.clear();
        // Re-add the existing sprites so they are drawn on top of the new clouds.
        for (GameActor a : sprites) {
            addRootActor(a);
        }
        // The player too, if still alive.
        if (player != null) {
            addRootActor(player);
        }
    }

    // Builds more world in the given direction:
    // 0 up, 1 left, 2 down, 3 right.
    private void scrollWorld(int direction) {
        // Each strip is one world size deep and spans the whole built extent on the other axis, so
        // corners get filled too. With the world at 0..2000 on both axes, direction 0 fills x
        // 0..2000, y 2000..4000 and moves worldTop to 4000.
        float startX;
        float startY;
        float width;
        float height;
        if (direction == 0) {
            startX = worldLeft;
            startY = worldTop;
            width = worldRight - startX;
            height = worldHeight;
            worldTop += height;
        } else if (direction == 2) {
            startX = worldLeft;
            startY = worldBottom - worldHeight;
            width = worldRight - startX;
            height = worldHeight;
            worldBottom = startY;
        } else if (direction == 1) {
            // The new left strip runs from worldLeft - 2000 up to the old worldLeft and covers
            // every built y row.
            startX = worldLeft - worldWidth;
            startY = worldBottom;
            width = worldWidth;
            height = worldTop - startY;
            worldLeft = startX;
        } else {
            startX = worldRight;
            startY = worldBottom;
            width = worldWidth;
            height = worldTop - startY;
            worldRight += worldWidth;
        }
        fillArea(startX, startY, width, height, true);
    }

    // Whether the actor overlaps the view grown by delta on each side.
    protected boolean overlapsArea(Actor a, float delta) {
        // With the view spanning x 0..480 and delta 32, an actor whose right edge is at -20 still
        // counts as overlapping.
        if (a.getRight() + delta < boundLeft) {
            return false;
        }
        if (a.getX() - delta > boundRight) {
            return false;
        }
        if (a.getY() - delta > boundTop) {
            return false;
        }
        if (a.getTop() + delta < boundBottom) {
            return false;
        }
        return true;
    }

    // When two hazards/gifts collide, solve the situation by doing this.
    private void handleCollision(GameActor a, GameActor b) {
        if (a == player) {
            collect(b);
            return;
        } else if (b == player) {
            collect(a);
            return;
        }
        // Guided missiles explode on contact!
        if (a instanceof GuidedMissile && b instanceof GuidedMissile) {
            // There are two guided missiles on contact, make them explode!
            ((GuidedMissile) a).returnToPool();
            ((GuidedMissile) b).returnToPool();
            return;
        } else if (a instanceof GuidedMissile && b instanceof FloatingItem) {
            ((GuidedMissile) a).returnToPool();
            remove(b);
            return;
        } else if (b instanceof GuidedMissile && a instanceof FloatingItem) {
            ((GuidedMissile) b).returnToPool();
            remove(a);
            return;
        }
        // The other pair of objects, just ignore them.
    }

    // Removes an enemy missile, with an explosion and a sound when it is on screen.
    public void explodeMissile(GuidedMissile enemy) {
        // The missile is removed either way; only the explosion and sound depend on it being
        // visible.
        if (isOnScreen(enemy)) {
            // Only spawn a fireball if this enemy is on the visible screen,
            // otherwise just ignore the explosion.
            spawnExplosion(enemy.getX(), enemy.getY());
            // Only play if the enemy is actually visible.
            PlaneGameScreen.audioManager.playSound("explosion.mp3");
        }
        // Now remove the enemy from its list of sprites, returning it to its pool.
        remove(enemy);
    }

    // This is a very simple effect, when collecting something it will produce 5 sparks
    private void spawnSparks(float x, float y) {
        int n = 5;
        for (int i = 0; i < n; i++) {
            StarSplash p = splashPool.obtain();
            p.setPosition(x + 0f, y + 0);
            p.moveBy(MathUtils.random(-10, 10), MathUtils.random(-10, 10));
            addRootActor(p);
            p.setVelocityRadians(50f, MathUtils.atan2(p.getY() - y, p.getX() - x));
        }
    }

    @Override
    protected void onEvent(String event) {
        if (event.equals("show_result")) {
            showResult();
            return;
        }
    }

    // Pauses the game; withDialog also shows the pause dialog.
    private void pauseGame(boolean withDialog) {
        if (state != 1) {
            return; // too late!
        }
        // This state stops the game logic while paused.
        state = 2;
        // Lower the music while paused.
        PlaneGameScreen.audioManager.setMusicVolume("music2.ogg", .4f);
        if (withDialog) {
            final PauseDialog dialog = new PauseDialog();
            addUiActor(dialog);
            showDialog(dialog);
            dialog.addListener(new PointsListener() {
                @Override
                protected void onPoints(int event, Actor source) {
                    if (event == 2) {
                        notifyListener(2);
                    } else if (event == 1) { // resume
                        resumeMusic();
                        removeUiActor(dialog); // hide the dialog
                    }
                }
            });
        }
    }

    // Confines the arrow so it stays inside the play area of the screen.
    private void clampPointer(PointerSelector arrow, float x, float y) {
        playArea.x = 32;
        playArea.y = 32;
        playArea.width = getWidth() - 64;
        // A 480 x 800 screen with hudOffset 0 keeps x within 32..448 and y within 32..720.
        playArea.height = getHeight() - 32 - 80 - hudOffset;
        if (x < playArea.x) {
            x = playArea.x;
        } else if (x > playArea.x + playArea.width) {
            x = playArea.x + playArea.width;
        }
        if (y > playArea.y + playArea.height) {
            y = playArea.y + playArea.height;
        } else if (y < playArea.y) {
            y = playArea.y;
        }
        arrow.setPosition(x, y);
    }

    // @return true if the given cloud is overlapping any other cloud
    // in the given array.
    private boolean overlapsAny(Array<Clouds> clouds, Clouds a) {
        for (Clouds b : clouds) {
            if (b.getRight() < a.getX() || b.getX() > a.getRight()) {
                continue;
            }
            if (b.getTop() < a.getY() || b.getY() > a.getTop()) {
                continue;
            }
            return true; // (a) and (b) are overlapping!
        }
        return false;
    }

    // Spawn an explosion at (x, y).
    private void spawnExplosion(float x, float y) {
        ExplosionActor shot = explosionPool.obtain();
        shot.setPosition(x, y);
        addRootActor(shot);
    }

    // When a guided missile is traveling around, it will produce
    // a small trail of smoke.
    public void spawnTrail(GuidedMissile ship) {
        MissileTrail r = trailPool.obtain();
        // Move the particle back, using the ship's rotation as
        // angle, and position.
        float radians = ship.getRotation() * 3.14f/180;
        // The negative radius puts the trail 25 units behind the ship: at rotation 0 it is 25
        // units to the left, centered on that point.
        float radius = -25;
        float dx = radius * MathUtils.cos(radians);
        float dy = radius * MathUtils.sin(radians);
        r.setPosition(ship.getX() + dx - r.getWidth()/2, ship.getY() + dy - r.getHeight()/2);
        addRootActor(r);
    }

    // Handles what the player's plane touched: stars, missiles and powerups.
    private void collect(GameActor a) {
        if (a instanceof Star) {
            remove(a);
            starCount++;
            starCounter.setText(starCount + "");
            spawnSparks(a.getX(), a.getY());
            PlaneGameScreen.audioManager.playSound("star.mp3");
            return;
        }
        if (a instanceof GuidedMissile) {
            ((GuidedMissile)a).returnToPool();
            // Without a shield the hit destroys the player; with one, the shield is used up. The
            // missile is removed in both cases.
            if (player.isShieldVisible() == false) {
                explodePlayer();
            } else {
                player.setShieldVisible(false);
            }
            return;
        }
        if (a instanceof Guardian) {
            Guardian p = (Guardian) a;
            remove(p);
            spawnSparks(a.getX(), a.getY());
            if (p.getMode() == 1) { // shield powerup
                player.setShieldVisible(true);
            } else if (p.getMode() == 2) { // smart bomb powerup
                spawnBurst(a.getX(), a.getY());
            }
            PlaneGameScreen.audioManager.playSound("powerup.mp3");
            return;
        }
    }
}
