package b.a.a.r;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;

/** Stand-in for libGDX's Texture under its obfuscated name; b_2 holds the TextureFilter values used. */
public class m extends Texture {
    public m(FileHandle file) {
        super(file);
    }

    public void a(TextureFilter minFilter, TextureFilter magFilter) {
        setFilter(minFilter, magFilter);
    }

    public void e() {
        dispose();
    }

    public static final class b_2 {
        public static final TextureFilter Linear = TextureFilter.Linear;
        public static final TextureFilter MipMapLinearNearest = TextureFilter.MipMapLinearNearest;

        private b_2() {
        }
    }
}
