/*
 * Android animation that drives a zoom weight rather than a visible transform. initialize installs
 * a linear interpolator that stores each interpolated fraction in interpolation. In modes 4 and 5,
 * applyTransformation blends startWeight toward endWeight by that fraction and keeps the result
 * for getCurrentWeight. resetState restores the defaults: all weights 1, a 200 ms duration, mode 1
 * and one repeat.
 */
package zendelia;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.alvatec.map.data.Rectangle;

public final class ZoomAnimation extends Animation {
    float startWeight;
    float currentWeight;
    float endWeight;
    float interpolation;
    private long duration;
    int mode;
    long repeatDelay;
    private float lastWeight;
    private float[] matrixValues = new float[9];
    private Rectangle startBounds;
    private Rectangle endBounds;
    private Rectangle pivotBounds;
    private Rectangle tempBounds;

    public ZoomAnimation(MapLayer mapView) {
        Rectangle mapBounds = mapView.getViewBounds();
        int width = mapBounds.getWidth();
        int height = mapBounds.getHeight();
        this.startBounds = new Rectangle();
        this.startBounds.set(0, 0, width, height);
        this.endBounds = new Rectangle();
        this.endBounds.set(0, 0, width, height);
        this.pivotBounds = new Rectangle();
        this.pivotBounds.set(0, 0, width, height);
        this.tempBounds = new Rectangle();
        this.tempBounds.set(0, 0, width, height);
        resetState();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        if (this.mode == 4 || this.mode == 5) {
            // For example, start 1.0, end 2.0 and interpolation 0.25 give 1.25. Because Animation
            // calls the interpolator just before this method, interpolation matches
            // interpolatedTime for the same frame.
            this.currentWeight = this.startWeight + (this.endWeight - this.startWeight) * this.interpolation;
            this.lastWeight = this.currentWeight;
            matrix.getValues(this.matrixValues);
            DebugLog.log("ZoomAnimation", "Zoom(iterpolatedTime: " + Float.toString(interpolatedTime) + ", mCurrentWeight: " + Float.toString(this.currentWeight) + ")");
            return;
        }
        // Mode 2 only logs a fade frame; modes 1 and 3 do nothing, so getCurrentWeight keeps its
        // previous value.
        if (this.mode != 3 && this.mode == 2) {
            DebugLog.log("ZoomAnimation", "Fade(iterpolatedTime: " + Float.toString(interpolatedTime));
        }
    }

    public final void resetIfEnded() {
        // Rewinds only while the animation is still running; one that has ended is left as it is.
        if (!super.hasEnded()) {
            super.reset();
        }
    }

    public final float getCurrentWeight() {
        // Returns 0 until a mode 4 or 5 frame has run, and resetState does not clear it.
        return this.lastWeight;
    }

    public final void resetState() {
        super.reset();
        this.startWeight = 1.0f;
        this.currentWeight = 1.0f;
        this.endWeight = 1.0f;
        this.duration = 200;
        this.repeatDelay = 500;
        this.mode = 1;
        this.interpolation = 0.0f;
        setDuration(this.duration);
        // A repeat count of 1 makes Android play the animation twice.
        setRepeatCount(1);
    }

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.interpolation = 0.0f;
        // Inside the anonymous interpolator, this would refer to the interpolator, so the
        // animation is captured in owner in order to write its field.
        final ZoomAnimation owner = this;
        setInterpolator(new LinearInterpolator() {
            @Override
            public final float getInterpolation(float input) {
                float value = super.getInterpolation(input);
                owner.interpolation = value;
                DebugLog.log("ZoomAnimation", "getInterpolation() - value: " + value);
                return value;
            }
        });
    }

    @Override
    public final void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
        this.duration = durationMillis;
    }
}
