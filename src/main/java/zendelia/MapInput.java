package zendelia;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * What the gesture detectors report to: the platform's gestures, taps and double taps included,
 * plus moves of more than one finger.
 */
public interface MapInput extends GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    boolean onTouchMove(MotionEvent event);
}
