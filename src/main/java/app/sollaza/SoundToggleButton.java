/*
 * Sound switch that shows one of two icons and flips the stored mute flag on click. Every change
 * goes through updateIcons, which makes the icons and the audio manager follow the stored value.
 */
package app.sollaza;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SoundToggleButton extends Group {
    private Image soundOnIcon;
    private Image soundOffIcon;

    public SoundToggleButton() {
        setTransform(false);

        soundOnIcon = PlaneGameScreen.createImage("out/sound_on");
        addActor(soundOnIcon);
        // The group takes the on icon's size; the off icon is stacked at the same origin.
        setSize(soundOnIcon.getWidth(), soundOnIcon.getHeight());


        soundOffIcon = PlaneGameScreen.createImage("out/sound_off");
        addActor(soundOffIcon);
        // Syncs the icons and the audio with the saved flag as soon as the button is built.
        updateIcons();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The stored flag is flipped first, so updateIcons reads the new state.
                PlaneGameScreen.gameStorage.setMuted(!PlaneGameScreen.gameStorage.isMuted());
                updateIcons();
            }
        });
    }

    private void updateIcons() {
        if (PlaneGameScreen.gameStorage.isMuted()) {
            soundOnIcon.setVisible(false);
            soundOffIcon.setVisible(true);

            PlaneGameScreen.audioManager.setMuted(true);
        }
        else {
            soundOnIcon.setVisible(true);
            soundOffIcon.setVisible(false);

            PlaneGameScreen.audioManager.setMuted(false);
        }
    }
}
