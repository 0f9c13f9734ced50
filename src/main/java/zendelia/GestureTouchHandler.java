/*
 * Passes touch events to an Android GestureDetector built around the MapInput given to
 * handleInput. Key events are ignored, every touch is classified as 1 and no touch is reported
 * pending. handleInput must run before onTouchEvent, because the detector is created only there.
 */
package zendelia;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GestureTouchHandler extends GestureHelper {
    private GestureDetectorImpl detector;
    private MapInput input;

    @Override
    public final void handleKey(KeyEvent arg0) throws UnsupportedOperationException {
    }

    @Override
    public final void handleInput(MapInput input) {
        this.input = input;
        // Each call builds a new detector, so any gesture state held by the previous one is
        // dropped.
        detector = new GestureDetectorImpl(this.input);
    }

    @Override
    public final int classifyTouch(MotionEvent e) {
        return 1;
    }

    @Override
    public final boolean hasPendingTouch() {
        return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent arg0) {
        return detector.onTouchEvent(arg0);
    }

    public final class GestureDetectorImpl extends GestureDetector {
        public GestureDetectorImpl(OnGestureListener listener) {
            super(listener);
        }

        @Override
        public final boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(ev);
        }
    }
}
