/*
 * Wraps an Android MotionEvent as a TypedItem of type 5; the no-argument constructor leaves the
 * event null.
 */
package zendelia;

import android.view.MotionEvent;

public final class TouchEvent extends TypedItem {
    private MotionEvent event;

    public TouchEvent() {
        super(0x5);
    }

    public TouchEvent(MotionEvent evt) {
        super(0x5);
        event = evt;
    }

    public final MotionEvent getEvent() {
        return event;
    }
}
