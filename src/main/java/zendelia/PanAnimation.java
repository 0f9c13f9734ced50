/*
 * A fixed 400 ms linear animation whose frames move the map rather than a view. The interpolator
 * set in initialize stores each interpolated value in progress. applyTransformation scales that
 * value by panDistance, and PanAnimationListener turns the length into x and y deltas for the tile
 * layer. When the animation ends, the listener moves to the exact end latitude and longitude and
 * refreshes the tiles. setPanDistance and setPanListener should be called before the animation
 * starts, since every frame reads both fields.
 */
package zendelia;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * This animation drives a map pan instead of a view transform. Each frame reports progress times
 * panDistance to the listener.
 */
public final class PanAnimation extends Animation {

    /**
     * Null until setPanListener is called; while it is null, frames compute a distance but move
     * nothing.
     */
    private PanAnimationListener panListener;

    /**
     * Holds the latest interpolated value, 0 at the start and 1 at the end, and is written in the
     * same frame that reads it.
     */
    private float progress = 0.0f;

    /**
     * The full pan length. If it is left at 0, every frame reports 0 and the map does not move.
     */
    private double panDistance;

    /**
     * The listener is also registered as the Animation listener, so it receives start and end
     * callbacks as well as position updates.
     */
    public final void setPanListener(PanAnimationListener panAnimationListener) {
        this.panListener = panAnimationListener;
        super.setAnimationListener(this.panListener);
    }

    protected final void applyTransformation(float progress, Transformation transformation) {
        // This uses the progress recorded by the interpolator, not the parameter. For example,
        // panDistance 200 at progress 0.25 gives 50.
        double panDistance = this.progress * this.panDistance;
        if (this.panListener != null) {
            this.panListener.updatePosition(panDistance);
        }
    }

    /**
     * These settings are made here, so any duration, fill or interpolator set before the animation
     * is initialized is replaced.
     */
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // Runs for 400 ms, and fill-after keeps the final state once it ends.
        setDuration(400);
        setFillAfter(true);
        final PanAnimation owner = this;
        setInterpolator(new LinearInterpolator() {
            @Override
            public float getInterpolation(float v) {
                // LinearInterpolator returns its input unchanged, so progress grows with elapsed
                // time, for example 0.5 after 200 ms.
                float interp = super.getInterpolation(v);
                // Storing the interpolated value here is what lets applyTransformation see the
                // current progress.
                owner.progress = interp;
                DebugLog.log("ZoomAnimation", "getInterpolation() - value: " + Float.toString(interp));
                return interp;
            }
        });
    }

    public final void setPanDistance(double panDistance) {
        this.panDistance = panDistance;
    }

    /**
     * Built with the full length in an AngleVector; each update sets a new length on it and moves
     * the tile layer by the resulting x and y deltas.
     */
    public static class PanAnimationListener implements Animation.AnimationListener {
        double endLat, endLon;
        AngleVector point;
        final AnimationController mapView;

        public PanAnimationListener(AnimationController mapView, double length,
                                    double endLat, double endLon) {
            this.mapView = mapView;
            this.point = new AngleVector(length);
            this.endLat = endLat;
            this.endLon = endLon;
        }

        /**
         * Called once per frame with progress times panDistance. Frames move with a third moveTo
         * argument of true, while the end move passes false.
         */
        public void updatePosition(double length) {
            point.setLength(length);
            DebugLog.log("PanAnimationListener", point.toString());
            mapView.tileLayer.moveTo(point.getDeltaX(), point.getDeltaY(), true, mapView.reverse);
        }

        /**
         * Snaps to the exact end coordinates without animation, then resets, refreshes the tiles
         * and clears the animating flag.
         */
        public void onAnimationEnd(Animation animation) {
            // The panning flag is cleared before the final move, so the move, reset and refresh
            // below all run with panning already off.
            mapView.setPanning(false);
            mapView.tileLayer.moveTo(endLat, endLon, false,
                    mapView.reverse);
            mapView.reset(false);
            mapView.tileLayer.refresh(false, false);
            mapView.tileLayer.setAnimating(false);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Only logs the duration, which initialize has set to 400 ms.
         */
        public void onAnimationStart(Animation animation) {
            DebugLog.log("PanAnimationListener", "duration: " + Long.toString(animation.getDuration()));
        }
    }
}
