/*
 * Abstract key and touch handling for a map view; each operation declares
 * UnsupportedOperationException, so callers must allow for an implementation that does not support
 * it.
 */
package zendelia;

import android.view.KeyEvent;
import android.view.MotionEvent;

public abstract class GestureHelper {
    public abstract void handleKey(KeyEvent event) throws UnsupportedOperationException;

    public abstract void handleInput(MapInput input) throws UnsupportedOperationException;

    public abstract int classifyTouch(MotionEvent event) throws UnsupportedOperationException;

    public abstract boolean hasPendingTouch() throws UnsupportedOperationException;

    public abstract boolean onTouchEvent(MotionEvent event) throws UnsupportedOperationException;
}
