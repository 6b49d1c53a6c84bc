// Stand-in for libGDX's Android backend (device and renderer): Gdx.input. Touches (y from the top,
// as on a device) and keys of the activity's game view go straight to the input processor on the
// main thread; the rest is gdx-backend-headless's mock input.
package com.badlogic.gdx.backends.android;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.utils.IntSet;

/**
 * Polling calls such as isTouched and getX stay at MockInput's values, unlike libGDX's
 * AndroidInput, which updates them on every touch.
 */
public class AndroidInput extends MockInput implements View.OnTouchListener, View.OnKeyListener {
    private InputProcessor processor;
    private final IntSet keysToCatch = new IntSet();

    @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
    @Override public InputProcessor getInputProcessor() { return processor; }
    @Override public void setCatchKey(int keycode, boolean catchKey) {
        if (catchKey) keysToCatch.add(keycode);
        else keysToCatch.remove(keycode);
    }
    @Override public boolean isCatchKey(int keycode) { return keysToCatch.contains(keycode); }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (processor == null) return true;
        int index = event.getActionIndex();
        int x = (int) event.getX(index), y = (int) event.getY(index), pointer = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                processor.touchDown(x, y, pointer, Input.Buttons.LEFT);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                processor.touchUp(x, y, pointer, Input.Buttons.LEFT);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    processor.touchDragged((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (processor != null) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) processor.keyDown(keyCode);
            else if (event.getAction() == KeyEvent.ACTION_UP) processor.keyUp(keyCode);
        }
        return isCatchKey(keyCode);
    }
}
