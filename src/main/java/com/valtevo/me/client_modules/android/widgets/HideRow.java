/*
 * A single-child container whose measured height is shownFraction times the child's natural
 * height. appear and hide start a HyperbelInterpolator from the current fraction towards 1 or 0,
 * and post run to the view's message queue. run samples the curve about every 16 ms, requests a
 * new layout and tells the step listener, until the end time has passed. onMeasure measures the
 * child at full width and scales its height, and onLayout hangs the child from the bottom edge so
 * its lower part shows first.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A container for one view that slides it in (appear) and out (hide) by animating its own height
 * between 0 and the height of the content. It starts hidden.
 */
public class HideRow extends ViewGroup implements Runnable {

	/** 250 ms, in nanoseconds. */
	private static final long SLIDE_TIME = 250L * 1000 * 1000;
	/**
	 * Milliseconds between animation steps, as postDelayed takes milliseconds; about 60 steps a
	 * second.
	 */
	private static final long FRAME_DELAY = 16;

	/**
	 * Told after each step of a slide, for example to repaint something drawn over the row.
	 */
	public static interface IAnimationStepListener {
		public void onAnimationStep(HideRow hideRow);
	}

	private View content;
	private IAnimationStepListener stepListener;
	private Interpolators.Interpolator fractionInterpolator;
	/** 0 is hidden, 1 shows the whole content. */
	private float shownFraction = 0f;
	/**
	 * Target of the current or last slide; shownFraction may still be on its way there.
	 */
	private boolean shown = false;

	public HideRow(Context context) {
		super(context);
	}

	public void setContentView(View nuContent) {
		removeAllViews();
		content = nuContent;
		addView(nuContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	public void setAnimationStepListener(IAnimationStepListener listener) {
		stepListener = listener;
	}

	public void appear() {
		slideTo(true);
	}

	public void hide() {
		slideTo(false);
	}

	private void slideTo(boolean nowShown) {
		// Skips the call only when the row is settled at the target: same direction, no slide
		// running, and the fraction exactly at its end value. A call in the middle of a slide,
		// even in the same direction, starts a new slide from the current fraction.
		if (shown == nowShown && fractionInterpolator == null && shownFraction == (nowShown ? 1f : 0f)) {
			return;
		}
		shown = nowShown;
		long now = System.nanoTime();
		// The slide starts from the current fraction, so reversing midway continues without a
		// jump; for example, hiding at 0.6 runs from 0.6 to 0 over 250 ms.
		fractionInterpolator = new Interpolators.HyperbelInterpolator(shownFraction, nowShown ? 1f : 0f, now, now
		    + SLIDE_TIME);
		// Dropping any pending step first keeps a single chain of steps running; without it each
		// call would add another chain of postDelayed steps.
		removeCallbacks(this);
		post(this);
	}

	/**
	 * One step of the slide.
	 */
	@Override
	public void run() {
		// Null means no slide is running, and the step then does nothing.
		Interpolators.Interpolator interpolator = fractionInterpolator;
		if (interpolator == null) {
			return;
		}
		long now = System.nanoTime();
		shownFraction = interpolator.getValue(now);
		// Once the end time has passed, the fraction is pinned to the exact end value so slideTo's
		// equality check sees the row as settled, and no further step is posted.
		if (now > interpolator.getEndX()) {
			shownFraction = interpolator.getEndY();
			fractionInterpolator = null;
		} else {
			postDelayed(this, FRAME_DELAY);
		}
		// requestLayout is what resizes the row, because onMeasure reads shownFraction.
		requestLayout();
		invalidate();
		IAnimationStepListener listener = stepListener;
		if (listener != null) {
			listener.onAnimationStep(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int contentHeight = 0;
		if (content != null) {
			// The child is measured at the row's full width with unbounded height, so its natural
			// height is known even while the row is collapsed.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
			    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			contentHeight = content.getMeasuredHeight();
		}
		// For example, a 200 px child at fraction 0.5 gives a height of 100, and at 0 the row
		// takes no space.
		setMeasuredDimension(width, Math.round(shownFraction * contentHeight));
	}

	/**
	 * The content hangs from the bottom edge, so it slides in from above.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (content != null) {
			int contentHeight = content.getMeasuredHeight();
			// top is negative while the row is partly shown: a 100 px row with a 200 px child
			// places the child from -100 to 100, so its lower half is visible.
			int top = (b - t) - contentHeight;
			content.layout(0, top, r - l, top + contentHeight);
		}
	}
}
