/*
 * Turns a flip page into a vertically scrolling one. Touch events move currentYOffset, where 0
 * shows the content top and negative values scroll the content up. On release the page either
 * starts a timed snap-back when it is dragged past an end, or starts a decaying fling from the
 * recent finger speed. paint advances that interpolator on each frame, lets the subclass draw at
 * the offset, overlays the fading edges and scroll bar, and keeps asking the host to invalidate
 * until motion settles. Touch positions reach the subclass handlers in content coordinates.
 * setParentingPageHost must run before any touch or paint, because both read the host's size and
 * call back into it.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;

/**
 * A vertically scrollable flip page. Provides the following extras:
 * <ul>
 * <li>Fading edges and a scroll bar are drawn onto the canvas.
 * <li>Flinging is supported, and scrolling beyond the content snaps back.
 * <li>{@link #clampCurrentOffset() Clamping} ensures that when the underlying content shrinks, view stays in viewport.
 * </ul>
 */
public abstract class AScrollPage implements FlipView.IFlipPage {

	/**
	 * Kept so the fade gradients can be rebuilt in this color; it should match what the subclass
	 * paints.
	 */
	private int backgroundColor = Color.WHITE;
	private Drawable fadeEdgeBottom;
	private Drawable fadeEdgeTop;
	private Interpolators.Interpolator flingSpeedInterpolator;
	protected Rect tmpClipBounds = new Rect();
	protected Rect tmpRect = new Rect();
	private MotionEventHistory motionEventHistory = new MotionEventHistory(15);
	private PointF touchDownPoint = new PointF();
	private long touchDownTime;
	/**
	 * The offset at touch-down, used as the base that drag deltas are added to.
	 */
	private float downYOffset = 0;
	private Paint scrollBarBackPaint;
	private Paint scrollBarThumbPaint;
	/**
	 * Valid range is [getCurrentMaximumOffset(), 0]; a positive value or one below the maximum
	 * means the page is overscrolled.
	 */
	private float currentYOffset;
	/**
	 * While touched, paint does not clamp the offset, so the user can drag past the ends.
	 */
	private boolean currentlyTouched = false;
	protected IFlipPageHost container;
	private boolean drawScrollBarAndFadingEdge = true;

	public AScrollPage() {
		super();
		// Builds the default fade drawables in white before the scroll bar paints are set up.
		this.setBackgroundColor(backgroundColor);
		scrollBarBackPaint = new Paint();
		scrollBarBackPaint.setColor(PluginColors.scrollbar_Background);
		scrollBarThumbPaint = new Paint();
		scrollBarThumbPaint.setColor(PluginColors.scrollbar_Thumb);
	}

	/**
	 * The color specified here must also be reflected in the views being drawn to ensure correct rendering of the fade
	 * edges.
	 */
	public void setBackgroundColor(int nuBackgroundColor) {
		backgroundColor = nuBackgroundColor;
		// The gradients run from transparent into the page color, so the content fades out towards
		// the top and bottom edges.
		int[] colors = { Color.TRANSPARENT, nuBackgroundColor, };
		fadeEdgeBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		fadeEdgeTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	@Override
	public int handleKeyInput(int keyCode, KeyEvent event) {
		return 0;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// Every event is recorded so the release can estimate the fling speed; the history is
		// cleared after each release.
		motionEventHistory.add(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.currentlyTouched = true;
			// A new touch stops any fling or snap-back in progress.
			this.flingSpeedInterpolator = null;
			touchDownTime = System.currentTimeMillis();
			touchDownPoint.x = event.getX();
			touchDownPoint.y = event.getY();
			downYOffset = this.currentYOffset;
			// Screen y is turned into content y by subtracting the offset, for example a touch at
			// 50 with offset -200 maps to 250.
			handleTouchDown(touchDownPoint.x, -this.currentYOffset + touchDownPoint.y);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Dragging sets the offset absolutely: a down offset of -100 with the finger moving
			// from 300 to 250 gives -150.
			currentYOffset = (int) (downYOffset + (event.getY() - touchDownPoint.y));
		} else {
			this.currentlyTouched = false;
			long nanoTime = System.nanoTime();
			float eventX = event.getX();
			float eventY = event.getY();

			int maximumYOffset = getCurrentMaximumOffset();
			// Overscrolled past the top: snap back to 0 over 500 ms, with times in System.nanoTime
			// units.
			if (currentYOffset > 0) {
				flingSpeedInterpolator = new Interpolators.HyperbelInterpolator(currentYOffset, 0, nanoTime,
				    nanoTime + 500000000l);
			} else if (currentYOffset < maximumYOffset) {
				flingSpeedInterpolator = new Interpolators.HyperbelInterpolator(currentYOffset, maximumYOffset,
				    nanoTime, nanoTime + 500000000l);
			} else {
				// Each step overwrites the time and distance differences, so the values used are
				// those of the entry where the loop stopped, which is the first entry more than
				// 200 ms before the release if one exists.
				long timeDiff = 0;
				float yDiff = 0;
				for (int i = 0; i < motionEventHistory.size(); i++) {
					MotionEventHistory.HistoryMotionEvent historyEvent = motionEventHistory.get(i);
					timeDiff = event.getEventTime() - historyEvent.time;
					yDiff = eventY - historyEvent.y;
					if (timeDiff > 200) {
						break; // break on first event older than 200ms
					}
				}
				// For example 300 px over 150 ms gives 2 px/ms, which is 2000 px/s and is compared
				// with MIN_FLING_SPEED.
				double speedPerMs = yDiff / (double) timeDiff;
				double speedPerSecond = 1000 * speedPerMs;

				// A fling needs at least two samples, a nonzero time span and enough speed;
				// otherwise the page simply stays where it was released.
				if (motionEventHistory.size() < 2 || timeDiff == 0 || Math.abs(speedPerSecond) < GuiSettings.MIN_FLING_SPEED) {
					flingSpeedInterpolator = null;
				} else {
					// The speed is divided by 1e6 to turn pixels per millisecond into pixels per
					// nanosecond, the time unit of the interpolator; the fling lasts 1 s.
					flingSpeedInterpolator = new Interpolators.AttenuationInterpolator(currentYOffset, nanoTime,
					    nanoTime + 1000000000, speedPerMs / 1000000.0);
				}
			}

			// Counts as a click if released within 300 ms and within 18 px of the down point;
			// handleTouchUp is called whether or not it was a click.
			if ((System.currentTimeMillis() - touchDownTime < 300)
			    && PointF.length(touchDownPoint.x - eventX, touchDownPoint.y - eventY) < 18) {
				handleClick(eventX, -this.currentYOffset + eventY);
			}
			handleTouchUp(eventX, -this.currentYOffset + eventY);
			motionEventHistory.clear();
		}
		this.container.invalidateMe(this);
		return false;
	}

	private final int getCurrentMaximumOffset() {
		// For content 1500 px tall in an 800 px host this is -700; content shorter than the host
		// gives 0, so no scrolling.
		return Math.min(0, -getCurrentContentHeight() + this.container.getMyHeight(this));
	}

	@Override
	public final void paint(Canvas c, int xOffset) {
		boolean needsInvalidation = false;
		if (flingSpeedInterpolator != null) {
			needsInvalidation = true;
			long nowTime = System.nanoTime();
			currentYOffset = (float) flingSpeedInterpolator.getValue(nowTime);
			boolean snappingBack = flingSpeedInterpolator instanceof Interpolators.HyperbelInterpolator;
			if (snappingBack) {
				// The snap-back target was fixed at release; if the content has since shrunk so
				// the real limit lies above it, the offset is moved by the difference, for example
				// +200 when the target was -700 and the limit is now -500.
				int targetDifference = (int) (getCurrentMaximumOffset() - flingSpeedInterpolator.getEndY());
				if (targetDifference > 0) {
					currentYOffset += targetDifference;
				}
			}
			// A fling also stops as soon as clamping hits an end, since clampCurrentOffset has
			// already pinned the offset to that end.
			if (nowTime > flingSpeedInterpolator.getEndX() || (!snappingBack && clampCurrentOffset())) {
				flingSpeedInterpolator = null;
			}
		}
		needsInvalidation |= paint(c, xOffset, currentYOffset);
		if (drawScrollBarAndFadingEdge) {
			drawScrollBarAndFadingEdge(c, xOffset);
		}
		// Short-circuiting keeps clamping off during a drag; after release, any clamp triggers one
		// more frame so the corrected position is drawn.
		if (needsInvalidation || (!currentlyTouched && clampCurrentOffset())) {
			this.container.invalidateMe(this);
		}
	}

	private boolean clampCurrentOffset() {
		int maximumYOffset = getCurrentMaximumOffset();
		if (currentYOffset > 0) {
			currentYOffset = 0;
			return true;
		} else if (maximumYOffset < 0 && currentYOffset < maximumYOffset) {
			currentYOffset = maximumYOffset;
			return true;
		} else if (maximumYOffset > 0 && currentYOffset < 0) {
			currentYOffset = 0;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Draw the fading out edges and the scroll bar.
	 * 
	 * @param c
	 *            canvas to draw into.
	 */
	private void drawScrollBarAndFadingEdge(Canvas c, int xOffset) {
		// Reads the canvas clip so the fades and scroll bar track span the visible area.
		c.getClipBounds(this.tmpClipBounds);

		float maximumYOffset = getCurrentMaximumOffset();

		int transparentTop0 = 0;
		tmpRect.left = transparentTop0;
		tmpRect.right = tmpClipBounds.right;

		tmpRect.top = transparentTop0;
		// The top fade grows with how far the content is scrolled: 0 at the top and the full
		// FADE_EDGE_WIDTH once the page is FADING_EDGE_TRANSIENT_DISTANCE down.
		tmpRect.bottom = transparentTop0
		    + (int) (PluginLayout.FADE_EDGE_WIDTH * Math.min(1, -currentYOffset
		        / (float) GuiSettings.FADING_EDGE_TRANSIENT_DISTANCE));
		this.fadeEdgeTop.setBounds(tmpRect);
		this.fadeEdgeTop.draw(c);

		int containerHeight = container.getMyHeight(this);
		// The bottom fade works the same way from the other end, shrinking to nothing as the
		// offset reaches the maximum.
		tmpRect.top = containerHeight
		    - (int) (PluginLayout.FADE_EDGE_WIDTH * Math.min(1,
		        (currentYOffset - maximumYOffset) / (float) GuiSettings.FADING_EDGE_TRANSIENT_DISTANCE));
		tmpRect.bottom = containerHeight;
		this.fadeEdgeBottom.setBounds(tmpRect);
		this.fadeEdgeBottom.draw(c);

		// The scroll bar appears only when the content is taller than the host.
		if (maximumYOffset < 0) {
			tmpRect.right = xOffset + this.container.getMyWidth(this);
			tmpRect.left = tmpRect.right - PluginLayout.SCROLLBAR_WIDTH;
			tmpRect.top = 0;
			tmpRect.bottom = tmpClipBounds.bottom;
			c.drawRect(tmpRect, this.scrollBarBackPaint);

			// Equivalent to host² / content height: an 800 px host with a -700 maximum gives 800 /
			// 1.875 = 426 px.
			int thumbHeight = (int) (containerHeight / (-maximumYOffset / (float) containerHeight + 1));
			// The thumb moves through the track space the thumb leaves free: an offset of -350 of
			// -700 puts it at 0.5 × (800 - 426) = 187.
			int scrollBarY = (int) ((this.currentYOffset / (float) maximumYOffset) * (containerHeight - thumbHeight));
			// The thumb is drawn 1 px inside the track on each side.
			tmpRect.left++;
			tmpRect.right--;
			tmpRect.top = scrollBarY;
			tmpRect.bottom = tmpRect.top + thumbHeight;
			c.drawRect(tmpRect, this.scrollBarThumbPaint);
		}
	}

	protected void setDrawScrollBarAndFadingEdge(boolean doIt) {
		this.drawScrollBarAndFadingEdge = doIt;
	}

	/**
	 * 
	 * @return Returns the maximum height that is needed to draw this page in it's entirety. For determining needed
	 *         scrolling, this height is subtracted from the page's height, and then at most 0 is taken.
	 */
	protected abstract int getCurrentContentHeight();

	/**
	 * Hook for keeping a rect of the content on screen. Does nothing by default.
	 * 
	 * @param tmpExtent
	 *            an array of size 4 containing the values left x, top y, right x, bottom y of the rect to be kept on
	 *            screen.
	 */
	protected void keepExtentOnScreen(int[] tmpExtent) {
	}

	protected abstract boolean paint(Canvas c, int xOffset, float currentYOffset2);

	protected abstract void handleClick(float x, float y);

	protected abstract void handleTouchDown(float x, float y);

	protected abstract void handleTouchUp(float x, float y);

	/**
	 * Nothing to do here: paint clamps the offset against the current host height every frame.
	 */
	@Override
	public void sizeChanged(int oldPageWidth, int oldPageHeight, int nuPageWidth, int nuPageHeight) {

	}

	@Override
	public void setParentingPageHost(IFlipPageHost container) {
		this.container = container;
	}

	@Override
	public FlipHeader.AHeaderDrawable getHeader() {
		// A new header is created on each call; it paints nothing and never asks for a repaint.
		return new FlipHeader.AHeaderDrawable() {
			@Override
			public boolean paint(Canvas c, int xOffset, int yOffset, float selectionPercentage) {
				/* No commands at all in page header. */
				return false;
			}
		};
	}
}
