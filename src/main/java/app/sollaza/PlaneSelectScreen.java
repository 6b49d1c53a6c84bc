/*
 * Plane picker drawn over the same scrolling clouds as the level. build lays out the title, three
 * plane slots, a selection box, the total-score counter and a back button. Clicking a slot goes
 * through highlightPlane, which moves the box and stores the choice; clicking an affordable unlock
 * button spends score and stores the unlock. The screen reports outward through notifyListener: 1
 * to leave, 2 after an unlock so the screen can be refreshed.
 */
package app.sollaza;

import app.anim.ActorUtils;
import app.anim.UiScreen;
import app.game.enemy.Clouds;
import app.game.enemy.Helicopter;
import app.game.enemy.Jet;
import app.game.enemy.Plane;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

/**
 * Picks among planes 0 to 2 and unlocks them by spending total score. The clouds array must be
 * non-null, because build and update iterate it directly.
 */
public class PlaneSelectScreen extends UiScreen {
    /**
     * One slot per plane id, searched by highlightPlane to find where to put the selection box.
     */
    private Array<PlaneSlot> planeSlots = new Array<PlaneSlot>();
    /**
     * Single frame image moved onto whichever slot is selected.
     */
    private Image selectBox;
    private Array<Clouds> clouds;

    public PlaneSelectScreen(Array<Clouds> clouds) {
        this.clouds = clouds;

    }

    private void highlightPlane(int plane) {
        // Locked planes cannot be selected; clicking one leaves the box and the stored choice as
        // they were.
        if (!PlaneGameScreen.gameStorage.isPlaneUnlocked(plane))
            return;

        PlaneSlot selectedSlot = null;
        for (PlaneSlot planeSlot : planeSlots) {
            if (planeSlot.planeId == plane) {
                selectedSlot = planeSlot;
                break;
            }
        }

        if (selectedSlot == null)
            return;

        // Centers the box on the slot. For example, a 90-unit box over a 75-unit slot starts 7.5
        // units left of the slot.
        selectBox.setX(selectedSlot.getX() + (selectedSlot.getWidth() - selectBox.getWidth()) / 2);
        selectBox.setY(selectedSlot.getY() + (selectedSlot.getHeight() - selectBox.getHeight()) / 2);

        PlaneGameScreen.gameStorage.setSelectedPlane(plane);

        PlaneGameScreen.audioManager.playSound("button.mp3");

    }

    @Override
    public boolean keyDown(int keycode) {

        // Back or Escape leaves this screen, the same as the back button.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            notifyListener(1);
            return true;
        }
        return super.keyDown(keycode);
    }

    @Override
    protected void build() {
        addBackground(PlaneGameScreen.createImage("bg/level_bg"), true, true);
        for (Clouds cloud : clouds)
            addRootActor(cloud);
        Image title = PlaneGameScreen.createImage("out/select_plane");
        addUiActor(title);
        centerHorizontally(title);
        title.setY(getHeight() - title.getHeight() - 60);

        ImageButton backBtn = PlaneGameScreen.createImageButton("out/back_btn");
        addUiActor(backBtn);
        centerHorizontally(backBtn);
        backBtn.setY(40);
        backBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyListener(1);
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });


        // Three slots 160 units apart, centered on the screen's middle column and raised 70 units
        // above center.
        PlaneSlot planeSlot = createPlaneSlot(0, getWidth() / 2 - 160, getHeight() / 2 + 70);
        planeSlots.add(planeSlot);

        planeSlot = createPlaneSlot(1, getWidth() / 2, getHeight() / 2 + 70);
        planeSlots.add(planeSlot);

        planeSlot = createPlaneSlot(2, getWidth() / 2 + 160, getHeight() / 2 + 70);
        planeSlots.add(planeSlot);

        selectBox = PlaneGameScreen.createImage("out/select_box");
        addRootActor(selectBox);

        // Restores the saved choice when the screen opens; highlightPlane also plays the button
        // sound at that moment.
        highlightPlane(PlaneGameScreen.gameStorage.getSelectedPlane());

        // total score
        Group scoreTable = new Group();
        // With transform off, the group's children draw without an extra matrix, so the group is
        // only used for layout.
        scoreTable.setTransform(false);
        scoreTable.addActor(PlaneGameScreen.createImage("star"));

        Label scoreLabel = ActorUtils.createLabel("" + PlaneGameScreen.gameStorage.getTotalScore(), PlaneGameScreen.font32, new Color(990253055));
        scoreTable.addActor(scoreLabel);
        scoreLabel.setX(40);

        // The width is set to the label's right edge, so centerHorizontally centers the star and
        // the number together.
        scoreTable.setWidth(scoreLabel.getRight());

        centerHorizontally(scoreTable);
        addUiActor(scoreTable);
        // The score counter sits 30 units above the back button.
        scoreTable.setY(backBtn.getTop() + 30);
    }

    /**
     * Builds the slot for one plane id, placed with its horizontal center at x and its bottom at
     * y. When a plane data texture exists, it also adds that image above the slot and an unlock
     * button below it.
     */
    private PlaneSlot createPlaneSlot(final int planeId, float x, float y) {
        Plane actor;
        if (planeId == 0) {
            actor = new Plane(null);
        } else if (planeId == 1) {
            actor = new Helicopter(null);
        } else {
            actor = new Jet(null);
        }

        final PlaneSlot slot = new PlaneSlot(planeId, actor);
        addRootActor(slot);
        slot.setY(y);
        slot.setX(x - slot.getWidth() / 2);

        slot.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                highlightPlane(planeId);
            }
        });

        // The data image and the unlock button are added only when a texture for this plane's data
        // exists.
        if (PlaneGameScreen.getTexture("out/plane" + planeId + "_data") != null) {
            Image data = PlaneGameScreen.createImage("out/plane" + planeId + "_data");
            addRootActor(data);
            data.setX(slot.getX() + (slot.getWidth() - data.getWidth()) / 2);
            data.setY(slot.getTop() + 10);


            // Unlock costs: plane 0 costs 0, plane 1 costs 10000 and plane 2 costs 15000.
            int unlockScore = 0;
            if (planeId == 1) unlockScore = 10000;
            else if(planeId == 2) unlockScore = 15000;

            final PlaneUnlockButton unlockButton = new PlaneUnlockButton(unlockScore);
            addRootActor(unlockButton);
            unlockButton.setX(slot.getX() + (slot.getWidth() - unlockButton.getWidth()) / 2);
            unlockButton.setY(slot.getY() - unlockButton.getHeight() - 20);

            unlockButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    onUnlockClicked(planeId, unlockButton);
                }
            });

            // Planes already unlocked keep no visible unlock button.
            if (PlaneGameScreen.gameStorage.isPlaneUnlocked(planeId))
                unlockButton.setVisible(false);
        }

        return slot;
    }

    @Override
    protected void update(float delta) {
        super.update(delta);
        for (Clouds cloud : clouds) {
            // Same cloud loop as the level screen: each cloud falls by its own height per second
            // and is reset at the top once it drops below 0.
            cloud.moveBy(0, -delta * cloud.getHeight());


            if (cloud.getTop() < 0) {
                cloud.reset();
                cloud.setY(getHeight());
            }
        }
    }

    private void onUnlockClicked(int planeId, PlaneUnlockButton button) {
        // A locked-looking button, meaning the total score is too low, does nothing.
        if (!button.isUnlockable()) return;

        PlaneGameScreen.gameStorage.unlockPlane(planeId);
        // Spends the cost from the total. For example, 12000 minus 10000 leaves 2000.
        PlaneGameScreen.gameStorage.addTotalScore(-button.getUnlockScore());

        // select plane after it's unlocked
        PlaneGameScreen.gameStorage.setSelectedPlane(planeId);

        // update screen
        notifyListener(2);

        PlaneGameScreen.audioManager.playSound("button.mp3");
    }

    /**
     * Fixed 75 by 75 box holding one plane actor, with its id kept for click handling and lookup.
     */
    private static class PlaneSlot extends Group {
        public int planeId;

        public PlaneSlot(int planeId, Actor actor) {
            this.planeId = planeId;

            setTransform(false);
            setSize(75, 75);
            addActor(actor);

            // The plane is turned 90 degrees and placed at the box center, at (37.5, 37.5).
            actor.setRotation(90);

            actor.setX(getWidth() / 2);
            actor.setY(getHeight() / 2);
        }
    }

    /**
     * Unlock control showing a star and the cost. When the total score is below the cost, a
     * disabled image replaces the button, and that visibility is the lock state read by
     * isUnlockable.
     */
    private static class PlaneUnlockButton extends Group {
        private final ImageButton unlockButton;
        private Image lockedOverlay;
        private int unlockScore;

        public PlaneUnlockButton(int unlockScore) {
            setTransform(false);

            this.unlockScore = unlockScore;

            unlockButton = PlaneGameScreen.createImageButton("out/unlock_btn");
            addActor(unlockButton);
            setSize(unlockButton.getWidth(), unlockButton.getHeight());

            lockedOverlay = PlaneGameScreen.createImage("out/unlock_btn_disable");
            addActor(lockedOverlay);
            lockedOverlay.setVisible(false);


            Image star = PlaneGameScreen.createImage("out/unlock_star");
            addActor(star);
            star.setX(5);
            star.setY((getHeight() - star.getHeight()) / 2);
            star.setTouchable(Touchable.disabled);


            // stars
            Label scoreLabel = ActorUtils.createLabel("" +  unlockScore, PlaneGameScreen.font32, new Color(5535743));
            addActor(scoreLabel);
            scoreLabel.setX(getWidth() - scoreLabel.getWidth() - 5);
            scoreLabel.setY((getHeight() - scoreLabel.getHeight()) / 2 + 3);
            scoreLabel.setTouchable(Touchable.disabled);

            // During capture, every event passing through is retargeted to this group and marked
            // handled. Touches on the inner button therefore reach the group's listeners with the
            // group as target.
            addCaptureListener(new EventListener() {
                @Override
                public boolean handle(Event event) {
                    event.setTarget(PlaneUnlockButton.this);
                    return true;
                }
            });

            // Locked only when the cost is above the total: a total of 9000 against a cost of
            // 10000 locks it, while an equal total does not.
            if (unlockScore > PlaneGameScreen.gameStorage.getTotalScore())
                lock();
        }

        private void lock() {
            unlockButton.setVisible(false);
            lockedOverlay.setVisible(true);
        }

        public int getUnlockScore() {
            return unlockScore;
        }

        public boolean isUnlockable() {
            // The overlay's visibility is the only lock state, set once in the constructor.
            return !lockedOverlay.isVisible();
        }


    }
}
