// Stand-in for libGDX's Android backend (device and renderer). initialize() sets Gdx.app, files
// (the app's assets), graphics (the game view's size, frame time from the main looper's clock),
// audio and net (gdx-backend-headless's), input (AndroidInput) and a GL stand-in that accepts every
// call. Frames run on the main Looper every FRAME_MILLIS, so Robolectric's clock drives them;
// pause, resume and dispose follow the activity.
package com.badlogic.gdx.backends.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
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
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessNet;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

public class AndroidApplication extends Activity implements Application {
    /** One frame every 16 ms of the main looper's clock, about 60 a second. */
    private static final int FRAME_MILLIS = 16;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Array<LifecycleListener> lifecycleListeners = new Array<>();
    private ApplicationListener listener;
    private View view;
    private FrameGraphics graphics;
    private AndroidInput input;
    private Files files;
    private Audio audio;
    private Net net;
    private Clipboard clipboard;
    private ApplicationLogger logger = new ApplicationLogger() {
        @Override public void log(String tag, String message) { Log.i(tag, message); }
        @Override public void log(String tag, String message, Throwable e) { Log.i(tag, message, e); }
        @Override public void error(String tag, String message) { Log.e(tag, message); }
        @Override public void error(String tag, String message, Throwable e) { Log.e(tag, message, e); }
        @Override public void debug(String tag, String message) { Log.d(tag, message); }
        @Override public void debug(String tag, String message, Throwable e) { Log.d(tag, message, e); }
    };
    private int logLevel = LOG_INFO;
    private boolean created, running;
    private int width, height;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            renderFrame();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        this.listener = listener;
        graphics = new FrameGraphics();
        graphics.setGL20(glStandIn());
        input = new AndroidInput();
        files = new AndroidFiles(getAssets());
        audio = new MockAudio();
        net = new HeadlessNet(new HeadlessApplicationConfiguration());
        view = new View(this);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener(input);
        view.setOnKeyListener(input);
        view.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            if (running && !created) { // the first frame needn't wait a whole step for the laid-out view
                handler.removeCallbacks(frame);
                handler.post(frame);
            }
        });
        setContentView(view);
        view.requestFocus();
        setGdx();
    }

    private void setGdx() {
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.gl = Gdx.gl20 = graphics.getGL20();
        Gdx.input = input;
        Gdx.files = files;
        Gdx.audio = audio;
        Gdx.net = net;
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
        if (listener == null || running) return;
        setGdx();
        running = true;
        if (created) {
            for (LifecycleListener l : lifecycleListeners) l.resume();
            listener.resume();
        }
        graphics.lastFrame = -1;
        handler.post(frame);
    }

    @Override
    protected void onPause() {
        if (running) {
            running = false;
            handler.removeCallbacks(frame);
            if (created) {
                for (LifecycleListener l : lifecycleListeners) l.pause();
                listener.pause();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (created) {
            for (LifecycleListener l : lifecycleListeners) l.dispose();
            listener.dispose();
            created = false;
        }
        super.onDestroy();
    }

    /** Accepts every GL call: shaders and programs report compiled and linked, gen calls return new handles. */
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
            if (type == int.class) {
                if (name.startsWith("glGen") || name.startsWith("glCreate")) return ++handles[0];
                return name.equals("glCheckFramebufferStatus") ? GL20.GL_FRAMEBUFFER_COMPLETE : 0;
            }
            if (type == boolean.class) return false;
            if (type == float.class) return 0f;
            if (type == String.class) return "";
            return null;
        });
    }

    /** Mock graphics sized to the game view, with the frame time of the main looper's clock. */
    private class FrameGraphics extends MockGraphics {
        private GL20 gl20;
        private long lastFrame = -1;
        private float delta;

        void nextFrame() {
            long now = SystemClock.uptimeMillis();
            delta = lastFrame < 0 ? 0 : (now - lastFrame) / 1000f;
            lastFrame = now;
            incrementFrameId();
        }

        @Override public GL20 getGL20() { return gl20; }
        @Override public void setGL20(GL20 gl20) { this.gl20 = gl20; }
        @Override public float getDeltaTime() { return delta; }
        @Override public int getWidth() { return view.getWidth(); }
        @Override public int getHeight() { return view.getHeight(); }
        @Override public int getBackBufferWidth() { return view.getWidth(); }
        @Override public int getBackBufferHeight() { return view.getHeight(); }
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return audio; }
    @Override public Input getInput() { return input; }
    @Override public Files getFiles() { return files; }
    @Override public Net getNet() { return net; }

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

    @Override
    public Clipboard getClipboard() {
        if (clipboard == null) {
            clipboard = new Clipboard() {
                private String contents;
                @Override public boolean hasContents() { return contents != null && !contents.isEmpty(); }
                @Override public String getContents() { return contents; }
                @Override public void setContents(String contents) { this.contents = contents; }
            };
        }
        return clipboard;
    }

    @Override public void postRunnable(Runnable runnable) { handler.post(runnable); }
    @Override public void exit() { runOnUiThread(this::finish); }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.add(listener);
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycleListeners.removeValue(listener, true);
    }
}
