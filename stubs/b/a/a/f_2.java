package b.a.a;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;

/**
 * Stand-in for libGDX's Gdx under its obfuscated name: a (app), b (graphics), d (input) and e
 * (files) hand each call on to the backend current in Gdx at the time of the call.
 */
public final class f_2 {
    public static final AppCalls a = new AppCalls();
    public static final GraphicsCalls b = new GraphicsCalls();
    public static final InputCalls d = new InputCalls();
    public static final FilesCalls e = new FilesCalls();

    private f_2() {
    }

    public static final class AppCalls {
        /** Application.exit() */
        public void b() {
            Gdx.app.exit();
        }

        /** Application.getPreferences(name) */
        public m a(String name) {
            return new m(Gdx.app.getPreferences(name));
        }
    }

    public static final class GraphicsCalls {
        /** Graphics.getDeltaTime() */
        public float a() {
            return Gdx.graphics.getDeltaTime();
        }
    }

    public static final class InputCalls {
        /** Input.setInputProcessor(processor) */
        public void a(InputProcessor processor) {
            Gdx.input.setInputProcessor(processor);
        }

        /** Input.setCatchBackKey(catchBack) */
        public void a(boolean catchBack) {
            Gdx.input.setCatchKey(Input.Keys.BACK, catchBack);
        }

        /** Input.setCatchMenuKey(catchMenu) */
        public void b(boolean catchMenu) {
            Gdx.input.setCatchKey(Input.Keys.MENU, catchMenu);
        }
    }

    public static final class FilesCalls {
        /** Files.internal(path) */
        public FileHandle b(String path) {
            return Gdx.files.internal(path);
        }
    }
}
