package app.sollaza;

import app.anim.ActorUtils;
import app.anim.UiScreen;
import app.game.enemy.Clouds;
import app.game.enemy.Helicopter;
import app.game.enemy.Jet;
import app.game.enemy.Plane;

import b.a.a.t.a.i_2;

import com.badlogic.gdx.utils.Array;

/**
 * Picks among planes 0 to 2 and unlocks them by spending total score. The missiles array must be
 * non-null, because build and update iterate it directly.
 */
public class PlaneSelectScreen extends UiScreen {
    private Array<PlaneSlot> planeSlots = new Array<PlaneSlot>();
    private b.a.a.t.a.k.d_2 selectBox;
    private Array<Clouds> missiles;

    public PlaneSelectScreen(Array<Clouds> missiles) {
        this.missiles = missiles;

    }

    private void highlightPlane(int plane) {
        // A locked plane can't be highlighted; the method returns before moving the box, saving
        // the selection or playing a sound.
        if (!PlaneGameScreen.sessionManager.isPlaneUnlocked(plane))
            return;

        PlaneSlot selectedSlot = null;
        for (PlaneSlot planeSlot : planeSlots) {
            if (planeSlot.planeId == plane) {
                selectedSlot = planeSlot;
                break;
            }
        }

        // An id with no matching slot is ignored.
        if (selectedSlot == null)
            return;

        selectBox.g(selectedSlot.B() + (selectedSlot.A() - selectBox.A()) / 2);
        selectBox.h(selectedSlot.C() + (selectedSlot.p() - selectBox.p()) / 2);

        // The selection is saved on every highlight, including the initial call from build, which
        // also plays the button sound.
        PlaneGameScreen.sessionManager.setSelectedPlane(plane);

        PlaneGameScreen.audioManager.playSound("button.mp3");

    }

    @Override
    public boolean keyDown(int keycode) {

        // 4 is the back key, 111 is escape
        if (keycode == 4 || keycode == 111) {
            notifyResize(1);
            return true;
        }
        return super.keyDown(keycode);
    }

    @Override
    protected void build() {
        addBackground(PlaneGameScreen.createImage("bg/level_bg"), true, true);
        for (Clouds missile : missiles)
            addRootActor(missile);
        b.a.a.t.a.k.d_2 title = PlaneGameScreen.createImage("out/select_plane");
        addUiActor(title);
        centerHorizontally(title);
        title.h(getHeight() - title.p() - 60);

        b.a.a.t.a.k.e_2 backBtn = PlaneGameScreen.createImageButton("out/back_btn");
        addUiActor(backBtn);
        centerHorizontally(backBtn);
        backBtn.h(40);
        backBtn.b(new b.a.a.t.a.l.c_2() {
            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {
                notifyResize(1);
                PlaneGameScreen.audioManager.playSound("button.mp3");
            }
        });


        // Three slots, 160 units apart and 70 above centre. Their ids must match the ones
        // createPlaneSlot and highlightPlane expect.
        PlaneSlot planeSlot = createPlaneSlot(0, getWidth() / 2 - 160, getHeight() / 2 + 70);
        planeSlots.add(planeSlot);

        planeSlot = createPlaneSlot(1, getWidth() / 2, getHeight() / 2 + 70);
        planeSlots.add(planeSlot);

        planeSlot = createPlaneSlot(2, getWidth() / 2 + 160, getHeight() / 2 + 70);
        planeSlots.add(planeSlot);

        // The select box must exist before highlightPlane positions it. If the stored plane is
        // locked, the box keeps its default position.
        selectBox = PlaneGameScreen.createImage("out/select_box");
        addRootActor(selectBox);

        highlightPlane(PlaneGameScreen.sessionManager.getSelectedPlane());

        // total score
        b.a.a.t.a.e_2 scoreTable = new b.a.a.t.a.e_2();
        scoreTable.c(false);
        scoreTable.b(PlaneGameScreen.createImage("star"));

        // The total score text is fixed when build runs.
        b.a.a.t.a.k.f_2 scoreLabel = ActorUtils.createButton("" + PlaneGameScreen.sessionManager.getTotalScore(), PlaneGameScreen.font32, new b.a.a.r.b_2(990253055));
        scoreTable.b(scoreLabel);
        scoreLabel.g(40);

        scoreTable.f(scoreLabel.t());

        centerHorizontally(scoreTable);
        addUiActor(scoreTable);
        scoreTable.h(backBtn.y() + 30);
    }

    private PlaneSlot createPlaneSlot(final int planeId, float x, float y) {
        Plane actor;
        // Any id other than 0 or 1 gets a Jet.
        if (planeId == 0) {
            actor = new Plane(null);
        } else if (planeId == 1) {
            actor = new Helicopter(null);
        } else {
            actor = new Jet(null);
        }

        final PlaneSlot slot = new PlaneSlot(planeId, actor);
        addRootActor(slot);
        slot.h(y);
        slot.g(x - slot.A() / 2);

        slot.b(new b.a.a.t.a.l.c_2() {
            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {
                highlightPlane(planeId);
            }
        });

        // The data image and unlock button are added only when a data texture exists for this
        // plane id.
        if (PlaneGameScreen.getTexture("out/plane" + planeId + "_data") != null) {
            b.a.a.t.a.k.d_2 data = PlaneGameScreen.createImage("out/plane" + planeId + "_data");
            addRootActor(data);
            data.g(slot.B() + (slot.A() - data.A()) / 2);
            data.h(slot.y() + 10);


            // Unlock costs: plane 1 is 10000, plane 2 is 15000, and any other plane is 0.
            int unlockScore = 0;
            if (planeId == 1) unlockScore = 10000;
            else if(planeId == 2) unlockScore = 15000;

            // The argument is the cost, even though the button stores it in a field named planeId.
            final PlaneUnlockButton unlockButton = new PlaneUnlockButton(unlockScore);
            addRootActor(unlockButton);
            unlockButton.g(slot.B() + (slot.A() - unlockButton.A()) / 2);
            unlockButton.h(slot.C() - unlockButton.p() - 20);

            unlockButton.b(new b.a.a.t.a.l.c_2() {
                @Override
                public void b(b.a.a.t.a.f_2 event, float x, float y) {
                    onUnlockClicked(planeId, unlockButton);
                }
            });

            if (PlaneGameScreen.sessionManager.isPlaneUnlocked(planeId))
                unlockButton.b(false);
        }

        return slot;
    }

    @Override
    protected void update(float delta) {
        super.update(delta);
        for (Clouds missile : missiles) {
            missile.a(0, -delta * missile.p());


            if (missile.y() < 0) {
                missile.reset();
                missile.h(getHeight());
            }
        }
    }

    private void onUnlockClicked(int planeId, PlaneUnlockButton button) {
        // Clicks on a locked button do nothing. Lock state is decided once, in the constructor,
        // from the total score at that moment.
        if (!button.isUnlockable()) return;

        PlaneGameScreen.sessionManager.unlockPlane(planeId);
        // Spends the cost, so a total of 12000 unlocking plane 1 leaves 2000.
        PlaneGameScreen.sessionManager.addTotalScore(-button.getUnlockScore());

        // select plane after it's unlocked
        PlaneGameScreen.sessionManager.setSelectedPlane(planeId);

        // update screen
        notifyResize(2);

        PlaneGameScreen.audioManager.playSound("button.mp3");
    }

    /**
     * Pairs a plane actor with its id, so highlightPlane can find the slot.
     */
    private static class PlaneSlot extends b.a.a.t.a.e_2 {
        public int planeId;

        public PlaneSlot(int planeId, b.a.a.t.a.b_2 actor) {
            this.planeId = planeId;

            c(false);
            e(75, 75);
            b(actor);

            actor.d(90);

            actor.g(A() / 2);
            actor.h(p() / 2);
        }
    }

    /**
     * Unlock button showing its cost. It is locked when the cost exceeds the total score.
     */
    private static class PlaneUnlockButton extends b.a.a.t.a.e_2 {
        private final b.a.a.t.a.k.e_2 unlockButton;
        private b.a.a.t.a.k.d_2 lockedOverlay;
        private int planeId;

        public PlaneUnlockButton(int planeId) {
            c(false);

            this.planeId = planeId;

            unlockButton = PlaneGameScreen.createImageButton("out/unlock_btn");
            b(unlockButton);
            e(unlockButton.A(), unlockButton.p());

            lockedOverlay = PlaneGameScreen.createImage("out/unlock_btn_disable");
            b(lockedOverlay);
            lockedOverlay.b(false);


            b.a.a.t.a.k.d_2 star = PlaneGameScreen.createImage("out/unlock_star");
            b(star);
            star.g(5);
            star.h((p() - star.p()) / 2);
            star.a(i_2.disabled);


            // stars
            b.a.a.t.a.k.f_2 scoreLabel = ActorUtils.createButton("" +  planeId, PlaneGameScreen.font32, new b.a.a.r.b_2(5535743));
            // This label shows the cost value.
            b(scoreLabel);
            scoreLabel.g(A() - scoreLabel.A() - 5);
            scoreLabel.h((p() - scoreLabel.p()) / 2 + 3);
            scoreLabel.a(i_2.disabled);

            a(new b.a.a.t.a.d_2() {
                @Override
                public boolean a(b.a.a.t.a.c_2 event) {
                    event.b(PlaneUnlockButton.this);
                    return true;
                }
            });

            // An equal score is enough: cost 10000 with a total of 10000 stays unlockable.
            if (planeId > PlaneGameScreen.sessionManager.getTotalScore())
                lock();
        }

        private void lock() {
            unlockButton.b(false);
            lockedOverlay.b(true);
        }

        public int getUnlockScore() {
            return planeId;
        }

        public boolean isUnlockable() {
            // Tied to the overlay's state, so only lock() makes this false.
            return !lockedOverlay.D();
        }


    }
}
