package app.sollaza;

/**
 * Two stacked icons, of which exactly one is shown, matching the stored mute flag.
 */
public class SoundToggleButton extends b.a.a.t.a.e_2 {
    private b.a.a.t.a.k.d_2 soundOnIcon;
    private b.a.a.t.a.k.d_2 soundOffIcon;

    public SoundToggleButton() {
        c(false);

        soundOnIcon = PlaneGameScreen.createImage("out/sound_on");
        b(soundOnIcon);
        e(soundOnIcon.A(), soundOnIcon.p());


        soundOffIcon = PlaneGameScreen.createImage("out/sound_off");
        b(soundOffIcon);
        updateIcons();

        b(new b.a.a.t.a.l.c_2() {
            @Override
            public void b(b.a.a.t.a.f_2 event, float x, float y) {
                // Flips the stored flag first, then updateIcons pushes it to the audio manager, so
                // the saved setting and the sound stay in step.
                PlaneGameScreen.sessionManager.setMuted(!PlaneGameScreen.sessionManager.isMuted());
                updateIcons();
            }
        });
    }

    /**
     * Also called from the constructor, so the audio manager picks up the saved mute state when
     * the button is created.
     */
    private void updateIcons() {
        if (PlaneGameScreen.sessionManager.isMuted()) {
            soundOnIcon.b(false);
            soundOffIcon.b(true);

            PlaneGameScreen.audioManager.setMuted(true);
        }
        else {
            soundOnIcon.b(true);
            soundOffIcon.b(false);

            PlaneGameScreen.audioManager.setMuted(false);
        }
    }
}
