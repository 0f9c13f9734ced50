/*
 * Routes Android touch input for a map. handleInput stores the MapInput and builds a
 * GestureTracker that uses it as the gesture listener, and onTouchEvent passes every event to that
 * tracker. The tracker logs each event and first offers a multi-pointer move that follows another
 * move to the MapInput's onTouchMove. When that returns false, it falls back to standard
 * GestureDetector handling. lastAction carries the previous action code from one event to the
 * next.
 */
package zendelia;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GestureHandler extends GestureHelper {
    private MapInput touchHandler;
    private GestureTracker detector;
    /**
     * Starts at 3, which the names table in dumpEvent labels CANCEL, so the first event is never
     * treated as following a move.
     */
    private int lastAction = 3;

    // Logs the action and the id and position of every pointer of a touch event
    private void dumpEvent(MotionEvent event) {
        // Indexed by the action code, so codes 0 to 9 have labels.
        String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder builder = new StringBuilder();
        int action = event.getAction();
        // The low byte of getAction is the action code, such as 2 for MOVE or 5 for POINTER_DOWN.
        int actionCode = action & 0xff;
        builder.append("event ACTION_").append(names[actionCode]);
        if (actionCode == 5 || actionCode == 6) {
            // For POINTER_DOWN and POINTER_UP, the bits above the low byte hold the pointer index
            // that Android packs into the action.
            builder.append("(pid ").append(action >> 8);
            builder.append(")");
        }
        builder.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            builder.append("#").append(i);
            builder.append("(pid ").append(event.getPointerId(i));
            builder.append(")=").append((int) event.getX(i));
            builder.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount()) {
                builder.append(";");
            }
        }
        DebugLog.log("GestureHandler_API_5", builder.append("]").toString());
    }

    @Override
    public final void handleKey(KeyEvent event) {
        // Asks the system to track this key through to its release, which lets a long press be
        // reported.
        event.startTracking();
    }

    @Override
    public final void handleInput(MapInput handler) {
        this.touchHandler = handler;
        // onTouchEvent uses this detector, so handleInput must be called before any touch event
        // arrives.
        this.detector = new GestureTracker(this.touchHandler);
    }

    @Override
    public final int classifyTouch(MotionEvent event) {
        // A null event counts as one pointer.
        return event == null ? 1 : event.getPointerCount();
    }

    @Override
    public final boolean hasPendingTouch() {
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    public final class GestureTracker extends GestureDetector {
        private GestureHandler owner;

        public GestureTracker(OnGestureListener listener) {
            super(listener);
            // Keeps the enclosing handler so the tracker can reach its MapInput, its logger and
            // the shared lastAction.
            this.owner = GestureHandler.this;
        }

        @Override
        public final boolean onTouchEvent(MotionEvent ev) {
            boolean handled = false;
            owner.dumpEvent(ev);
            int action = ev.getAction() & 0xff;
            int pointerCount = ev.getPointerCount();
            // a multi-touch move following a move goes to the map input handler first
            if (action == 2 && owner.lastAction == 2 && pointerCount > 1) {
                handled = owner.touchHandler.onTouchMove(ev);
            }
            // When the map input did not consume the event, the standard gesture detection runs
            // instead.
            boolean result = !handled ? super.onTouchEvent(ev) : handled;
            // Recorded after either path, so two consecutive two-finger MOVE events send the
            // second one to onTouchMove.
            owner.lastAction = action;
            return result;
        }
    }
}
