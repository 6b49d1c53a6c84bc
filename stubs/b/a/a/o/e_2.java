package b.a.a.o;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * Stand-in for libGDX's AssetManager under its obfuscated name. Loads asked for under the
 * obfuscated audio types (b.a.a.p.a_2, b.a.a.p.b_2) go to the real Music and Sound loaders.
 */
public class e_2 extends AssetManager {
    public <T> void c(String fileName, Class<T> type) {
        if (type == b.a.a.p.a_2.class) {
            load(fileName, Music.class);
        } else if (type == b.a.a.p.b_2.class) {
            load(fileName, Sound.class);
        } else {
            load(fileName, type);
        }
    }

    public boolean r() {
        return update();
    }

    public <T> T a(String fileName, Class<T> type) {
        return get(fileName, type);
    }
}
