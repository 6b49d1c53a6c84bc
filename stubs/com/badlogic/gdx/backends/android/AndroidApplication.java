// Stand-in for libGDX's Android backend (device and renderer). initialize() sets Gdx.app, files
// (gdx-backend-headless's: internal files are the assets on the class path), graphics (the game
// view's size, frame time from the main looper's clock), audio (headless), input (AndroidInput) and
// a GL stand-in that accepts every call. Frames run on the main Looper every FRAME_MILLIS, so
// Robolectric's clock drives them; pause, resume and dispose follow the activity.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class AndroidApplication extends Activity implements Application {
    /** One frame every 16 ms of the main looper's clock, about 60 a second. */
    private static final int FRAME_MILLIS = 16;

    private ApplicationListener listener;
    private View view;
    private FrameGraphics graphics;
    private AndroidInput input;
    private Files files;
    private Audio audio;
    private ApplicationLogger logger = new ApplicationLogger() {
        @Override public void log(String tag, String message) { Log.i(tag, message); }
        @Override public void log(String tag, String message, Throwable e) { Log.i(tag, message, e); }
        @Override public void error(String tag, String message) { Log.e(tag, message); }
        @Override public void error(String tag, String message, Throwable e) { Log.e(tag, message, e); }
        @Override public void debug(String tag, String message) { Log.d(tag, message); }
        @Override public void debug(String tag, String message, Throwable e) { Log.d(tag, message, e); }
    };
    private int logLevel = LOG_INFO;
    private boolean created;
    private int width, height;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            renderFrame();
            view.postDelayed(this, FRAME_MILLIS);
        }
    };

    /**
     * The config argument is never read here, whereas libGDX's initialize builds its GL surface
     * and sensor setup from it.
     */
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        this.listener = listener;
        graphics = new FrameGraphics();
        input = new AndroidInput();
        files = new HeadlessFiles();
        audio = new MockAudio();
        view = new View(this);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(input);
        view.setOnKeyListener(input);
        setContentView(view);
        view.requestFocus();
        setGdx();
    }

    private void setGdx() {
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = GL;
        Gdx.input = input;
        Gdx.files = files;
        Gdx.audio = audio;
    }

    /** Creates the listener once the view has a size (as a surface would), then renders. */
    private void renderFrame() {
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        if (!created) {
            listener.create();
            created = true;
        }
        if (view.getWidth() != width || view.getHeight() != height) {
            width = view.getWidth();
            height = view.getHeight();
            listener.resize(width, height);
        }
        graphics.nextFrame();
        listener.render();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listener == null) return;
        setGdx();
        if (created) listener.resume();
        graphics.lastFrame = -1;
        view.post(frame); // on the first resume, once the view is laid out
    }

    @Override
    protected void onPause() {
        if (listener != null) {
            view.removeCallbacks(frame);
            if (created) listener.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (created) listener.dispose();
        super.onDestroy();
    }

    /** Accepts every GL call: shaders and programs report compiled and linked, gen calls return new handles. */
    private static final GL20 GL = glStandIn();

    private static GL20 glStandIn() {
        int[] handles = {0};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (p, m, a) -> {
            String name = m.getName();
            if ((name.equals("glGetShaderiv") && (int) a[1] == GL20.GL_COMPILE_STATUS)
                    || (name.equals("glGetProgramiv") && (int) a[1] == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) a[2]).put(0, GL20.GL_TRUE);
                return null;
            }
            Class<?> type = m.getReturnType();
            if (type == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? ++handles[0] : 0;
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
    }

    /** Mock graphics sized to the game view, with the frame time of the main looper's clock. */
    private class FrameGraphics extends MockGraphics {
        private long lastFrame = -1;
        private float delta;

        void nextFrame() {
            long now = SystemClock.uptimeMillis();
            delta = lastFrame < 0 ? 0 : (now - lastFrame) / 1000f;
            lastFrame = now;
        }

        @Override public float getDeltaTime() { return delta; }
        @Override public int getWidth() { return view.getWidth(); }
        @Override public int getHeight() { return view.getHeight(); }
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return audio; }
    @Override public Input getInput() { return input; }
    @Override public Files getFiles() { return files; }
    @Override public Net getNet() { return null; } // the game has no use for Gdx.net

    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) logger.log(tag, message); }
    @Override public void log(String tag, String message, Throwable e) { if (logLevel >= LOG_INFO) logger.log(tag, message, e); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) logger.error(tag, message); }
    @Override public void error(String tag, String message, Throwable e) { if (logLevel >= LOG_ERROR) logger.error(tag, message, e); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message); }
    @Override public void debug(String tag, String message, Throwable e) { if (logLevel >= LOG_DEBUG) logger.debug(tag, message, e); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { this.logger = logger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }

    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return android.os.Debug.getNativeHeapAllocatedSize(); }

    @Override
    public Preferences getPreferences(String name) {
        return new AndroidPreferences(getSharedPreferences(name, MODE_PRIVATE));
    }

    /**
     * libGDX's Android backend returns a clipboard backed by the system one; here callers get
     * null.
     */
    @Override public Clipboard getClipboard() { return null; } // as gdx-backend-headless's
    /**
     * Runs as a separate main-looper message, not queued to run at the start of the next frame as
     * libGDX's Android backend does.
     */
    @Override public void postRunnable(Runnable runnable) { view.post(runnable); }
    @Override public void exit() { runOnUiThread(this::finish); }

    // nothing the game uses (a Timer, say) registers a lifecycle listener
    @Override public void addLifecycleListener(LifecycleListener listener) { }
    /**
     * Like addLifecycleListener, this keeps nothing, so no listener ever gets pause, resume or
     * dispose, unlike libGDX's backend, which calls them with the activity's lifecycle.
     */
    @Override public void removeLifecycleListener(LifecycleListener listener) { }
}
