/*
 * Animates a row's height between folded and full. getHeight(true), called in the list's layout
 * pass, measures the content, starts the first unfolding on its first call and samples the running
 * interpolator into shownFraction. getHeight(false) only returns the last result. hide and appear
 * start a new animation from the current fraction, and shortcutAnimation jumps straight to the end
 * state.
 */
package com.valtevo.me.client_modules.android.widgets;

/**
 * A row that unfolds to its full height when the list first lays it out, and that can fold
 * away (hide) and unfold again (appear). The list clips the row to the height of the moment, so
 * the content is revealed from the top.
 */
public abstract class AExpandingListRow extends ADynamicListRow {

	/** 300 ms, in nanoseconds. */
	private static final long EXPANSION_TIME = 300L * 1000 * 1000;

	private Interpolators.Interpolator fractionInterpolator;
	/**
	 * True until the first layout pass, which starts the animation at that moment.
	 */
	private boolean appearPending = true;
	private boolean hidden = false;
	/** 0 is folded away, 1 is the full height. */
	private float shownFraction = 0f;
	/**
	 * Result of the last layout pass, which getHeight(false) returns.
	 */
	private int currentHeight = 0;

	/**
	 * @return the full height of the content, measuring it again if recompute is true.
	 */
	protected abstract int getExpandedHeight(boolean recompute);

	@Override
	public int getHeight(boolean recompute) {
		if (recompute) {
			int fullHeight = getExpandedHeight(true);
			long now = System.nanoTime();
			if (appearPending) {
				appearPending = false;
				// A row hidden before its first layout animates from 0 to 0, so it stays folded
				// without any visible movement.
				animateTo(hidden ? 0f : 1f, now);
			}
			Interpolators.Interpolator interpolator = fractionInterpolator;
			if (interpolator != null) {
				shownFraction = interpolator.getValue(now);
				// The interpolator is dropped only after its end time has passed, so its final
				// value has been sampled once.
				if (now > interpolator.getEndX()) {
					fractionInterpolator = null;
				}
			}
			// A full height of 120 at fraction 0.25 gives 30 px.
			currentHeight = Math.round(shownFraction * fullHeight);
		}
		return currentHeight;
	}

	private void animateTo(float targetFraction, long now) {
		// Starts from the current fraction, so reversing half-way continues smoothly instead of
		// jumping.
		fractionInterpolator = new Interpolators.HyperbelInterpolator(shownFraction, targetFraction, now, now
		    + EXPANSION_TIME);
	}

	/**
	 * @return true while the row folds or unfolds.
	 */
	protected boolean isAnimating() {
		// A pending start counts as animating, so the list paints again and runs the layout pass
		// that starts the animation.
		return fractionInterpolator != null || appearPending;
	}

	/**
	 * Folds the row away.
	 */
	public void hide() {
		hidden = true;
		// Before the first layout only the flag changes, and the first pass then animates to it.
		if (!appearPending) {
			animateTo(0f, System.nanoTime());
		}
		postInvalidate();
	}

	/**
	 * Unfolds the row to its full height.
	 */
	public void appear() {
		hidden = false;
		if (!appearPending) {
			animateTo(1f, System.nanoTime());
		}
		postInvalidate();
	}

	/**
	 * Folds the row away without animation.
	 */
	public void hideImmediately() {
		hidden = true;
		shortcutAnimation();
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Ends a running or pending animation at once.
	 */
	public void shortcutAnimation() {
		appearPending = false;
		fractionInterpolator = null;
		shownFraction = hidden ? 0f : 1f;
		postInvalidate();
	}
}
