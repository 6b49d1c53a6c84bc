/*
 * Background scene with the plane: it scrolls clouds downward and shows the stored plane at screen
 * center firing a steady stream of bullets, with a button to change plane. build sets up the
 * actors, and update runs each frame to fire bullets and move clouds and bullets. The screen
 * reports outward only through notifyListener: 1 for the start event and 2 for the change button.
 * Back or Escape exits the app.
 */
package app.sollaza;

import app.anim.UiScreen;
import app.game.enemy.Clouds;
import app.game.enemy.Helicopter;
import app.game.enemy.Jet;
import app.game.enemy.MissileTrail;
import app.game.enemy.Plane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * Level screen. The clouds array can be handed in by another screen; null means a fresh set is
 * spawned in build.
 */
public class LevelScreen extends UiScreen {


    private Plane player;
    private ImageButton changeButton;

    /**
     * Seconds left until the next bullet. It starts at 0, so the first update fires at once.
     */
    private float fireCooldown;

    /**
     * Bullets currently moving; update walks this list every frame to move them and drop those
     * below the screen.
     */
    private Array<MissileTrail> bullets = new Array<MissileTrail>();
    /**
     * Hands out recycled MissileTrail objects; each new one is given this same pool.
     */
    private Pool<MissileTrail> bulletPool = new Pool<MissileTrail>() {

        @Override
        protected MissileTrail newObject() {
            return new MissileTrail(bulletPool);
        }
    };

    /**
     * Passed in through the constructor and read back through getClouds, so the same cloud actors
     * can be carried between screens.
     */
    private Array<Clouds> clouds;

    public LevelScreen(Array<Clouds> clouds) {
        this.clouds = clouds;

    }

    private void spawnClouds() {
        clouds = new Array<Clouds>();
        // Creates 14 clouds at random positions within the screen.
        for (int i = 14; i > 0; i--) {
            Clouds cloud = new Clouds();
            cloud.setPosition(MathUtils.random(0, getWidth()), MathUtils.random(0, getHeight()));
            // Shifts the cloud left by half its width, so the random x becomes its horizontal
            // center, and up by half its height.
            cloud.moveBy(-cloud.getWidth() / 2, cloud.getHeight() / 2);
            addRootActor(cloud);
            clouds.add(cloud);
        }
    }

    private void createPlayer() {

        // The stored plane id picks the actor: 0 gives Plane, 1 gives Helicopter, and any other
        // value gives Jet.
        int playerType = PlaneGameScreen.gameStorage.getSelectedPlane();

        if (playerType == 0) {
            player = new Plane(null);
        } else if (playerType == 1) {
            player = new Helicopter(null);
        } else {
            player = new Jet(null);
        }
        // The plane is turned 90 degrees, the same turn PlaneSlot gives plane actors on the select
        // screen.
        player.setRotation(90);
        player.setX(getWidth() / 2);
        player.setY(getHeight() / 2);

        addRootActor(player);
    }

    private void createChangeButton() {

        changeButton = PlaneGameScreen.createImageButton("out/change_btn");
        addUiActor(changeButton);

        // Places the button just right of screen center and slightly below it, beside the player.
        changeButton.setY(getHeight() / 2 - 15);
        changeButton.setX(getWidth() / 2 + 40);

        changeButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyListener(2);
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });
    }

    @Override
    protected void build() {
        addBackground(PlaneGameScreen.createImage("bg/level_bg"), true, true);

        // Handed-in clouds are reused as they are; only a null array makes a fresh set.
        if (clouds == null)
            spawnClouds();
        else {
            for (Clouds cloud : clouds)
                addRootActor(cloud);
        }

        createPlayer();

        PlaneGameScreen.gameStorage.getHighScore();

        createChangeButton();

    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            Gdx.app.exit();
            return true;
        }
        return super.keyDown(keycode);
    }

    @Override
    protected void update(float delta) {
        super.update(delta);

        fireCooldown -= delta;
        if (fireCooldown < 0) {
            // Resetting to 0.1 gives one bullet every tenth of a second, about ten per second.
            fireCooldown = 0.1f;
            MissileTrail bullet = bulletPool.obtain();
            // The bullet is centered on the player's x and starts 30 units below the player's y.
            bullet.setX(player.getX() - bullet.getWidth() / 2);
            bullet.setY(player.getY() - 30);
            addRootActor(bullet);
            bullets.add(bullet);
        }

        for (Clouds cloud : clouds) {

            // Each cloud falls by its own height per second. A 60-unit cloud moves 60 units per
            // second, about 1 per frame at 60 frames per second.
            cloud.moveBy(0, -delta * cloud.getHeight());

            // Once below 0, a cloud is reset and placed back at the screen height, so the same
            // set loops forever.
            if (cloud.getTop() < 0) {
                cloud.reset();
                cloud.setY(getHeight());
            }
        }

        // Walked from the end, so removing a bullet does not skip the one after it.
        for (int i = bullets.size - 1; i >= 0; i--) {
            MissileTrail b = bullets.get(i);

            // Bullets fall at 300 units per second; one whose top is below 0 is taken out of the
            // list.
            b.moveBy(0, -delta * 300);
            if (b.getTop() < 0) {
                bullets.removeValue(b, true);
            }
        }
    }

    /** @return the clouds */
    public Array<Clouds> getClouds() {
        return clouds;
    }

    @Override
    protected void onEvent(String id) {

        if (id.equals("start")) {
            notifyListener(1);
            return;
        }
    }
}
