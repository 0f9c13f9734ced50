/*
 * Puts an ordinary Android View inside a painted list row. setContentView adds the view to a root
 * ViewGroup as GONE with its drawing cache on, so the row paints the view itself. Layout measures
 * the view at the row width with unbounded height, and the measured height becomes the row's
 * content height. Painting blits the view's cached bitmap, or draws the view directly when no
 * cache bitmap is available, then adds the separator. Touches are shifted into view coordinates
 * using the last paint position and passed on, and clicks go through ContainerRowClickListener to
 * the row listener. setContentView must run before layout, paint or setRowClickListener.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.tools.AqLog;

/**
 * A row that displays a regular Android {@link View}, painted from the view's drawing cache.
 */
public abstract class AViewContainerRow extends AAnimatedRow {

	private final static Paint texturePaint = new Paint();

	protected View view;
	/**
	 * Stays -1 until the view has been measured, and getContentHeight reports that value as is.
	 */
	protected int viewHeight = -1;
	private Bitmap viewTexture;
	/**
	 * The root's height when the view was attached, passed as the size hint in the unspecified
	 * height measure spec.
	 */
	private int rootHeight;
	/**
	 * The top y of the last paint, used to shift incoming touch y into the view's own coordinates.
	 */
	private int lastPaintTop;
	protected ContainerRowClickListener rowClickHandler = new ContainerRowClickListener();
	protected boolean wasSelected = false;

	@Override
	protected int getContentHeight() {
		return viewHeight;
	}

	protected void setContentView(final View content, ViewGroup rootView) {
		this.view = content;
		this.view.setDrawingCacheEnabled(true);
		this.view.setDrawingCacheBackgroundColor(PluginColors.background);
		// A down counts as touched only when a row listener is set; any later action other than
		// move clears it. The listener consumes every event.
		this.view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rowClickHandler.actualListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
					setNowTouched(true);
				} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
					setNowTouched(false);
				}
				return true;
			}
		});
		rootView.addView(view);
		rootHeight = rootView.getHeight();
		// GONE keeps the root from laying out or drawing the view; the row paints it from its
		// texture instead.
		view.setVisibility(View.GONE);
		onPostSetContentView();
		// Forces a measure and layout before the next paint.
		layoutDirty = true;
	}

	protected void onPostSetContentView() {
	}

	@Override
	protected void doLayout(int rowWidth) {
		layoutViewTexture(rowWidth);
	}

	@Override
	protected boolean doPaint(Canvas c, int xOffset, int topY, final int contentWidth, boolean moving, boolean selected) {
		boolean repaintRequired = false;
		lastPaintTop = topY;
		boolean isSelectedNow = this.touched || selected;
		// The cache background is switched only when the selected look changes, and invalidate
		// makes the view rebuild its cached bitmap in the new color.
		if (isSelectedNow != this.wasSelected) {
			this.view.setDrawingCacheBackgroundColor((isSelectedNow) ? PluginColors.selectionColor
			    : PluginColors.background);
			this.view.invalidate();
			this.wasSelected = isSelectedNow;
		}
		paintViewTexture();
		// With no usable cached bitmap the view is drawn straight onto the canvas, clipped to the
		// row and over the same background color the cache would have.
		if (viewTexture == null || viewTexture.isRecycled()) {
			c.save(Canvas.ALL_SAVE_FLAG);
			c.clipRect(xOffset, topY, xOffset + contentWidth, getHeight(false) + topY);
			c.drawColor((isSelectedNow) ? PluginColors.selectionColor : PluginColors.background);
			c.translate(xOffset, topY);
			view.draw(c);
			c.restore();
			this.drawSeparator(c, xOffset, topY, contentWidth);
		} else {
			c.drawBitmap(viewTexture, xOffset, topY, texturePaint);
			this.drawSeparator(c, xOffset, topY, contentWidth);
		}
		return repaintRequired;
	}

	protected void measureViewTexture(int rowContentWidth) {
		// AT_MOST limits the width to the row, while the unspecified height lets the view report
		// its natural height.
		int specWidthMeasure = View.MeasureSpec.makeMeasureSpec(rowContentWidth, View.MeasureSpec.AT_MOST);
		int specHeightMeasure = View.MeasureSpec.makeMeasureSpec(rootHeight, View.MeasureSpec.UNSPECIFIED);
		view.measure(specWidthMeasure, specHeightMeasure);
		int nuViewHeight = view.getMeasuredHeight();
		AqLog.d(this, "Remeasured height: " + viewHeight + " -> " + nuViewHeight);
		// A change in height marks the layout dirty, because the row's height follows viewHeight.
		layoutDirty |= (viewHeight != nuViewHeight);
		viewHeight = nuViewHeight;
	}

	protected void layoutViewTexture(int rowContentWidth) {
		measureViewTexture(rowContentWidth);
		// Lays the view out at the origin at its measured size, so its drawing cache and the touch
		// translation both use (0, 0) as the top-left.
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	protected void paintViewTexture() {
		viewTexture = view.getDrawingCache();
	}

	/**
	 * Marks the layout dirty, so that the view is measured and laid out again before its texture is next painted.
	 */
	protected void scheduleTextureRefresh() {
		this.layoutDirty = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (view == null) {
			return false;
		}
		boolean wasHandled = false;
		int action = event.getAction();
		// Only y is shifted into view coordinates; x is passed through unchanged.
		float newY = event.getY() - this.lastPaintTop;
		float newX = event.getX();
		// A copy is made so that changing its location leaves the caller's event untouched.
		MotionEvent translatedEvent = MotionEvent.obtain(event);
		translatedEvent.setLocation(newX, newY);
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			touchDownTime = System.currentTimeMillis();
		}
		// A move that no longer counts as a click drops the touched state, so the later up
		// performs no click.
		if (action == MotionEvent.ACTION_MOVE && !countsAsClick(event)) {
			setNowTouched(false);
		}
		// performClick runs the view's click listener, which is rowClickHandler when a row
		// listener is set; the event is still dispatched to the view afterwards.
		if (touched && action == MotionEvent.ACTION_UP && countsAsClick(event)) {
			view.performClick();
		}
		view.dispatchTouchEvent(translatedEvent);
		return wasHandled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events are handed to the view before any input method sees them, and the view's
		// answer is returned.
		boolean dispatchKeyEvent = view.dispatchKeyEventPreIme(event);
		return dispatchKeyEvent;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean dispatchKeyEvent = view.dispatchKeyEventPreIme(event);
		return dispatchKeyEvent;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		boolean dispatchTrackballEvent = view.dispatchTrackballEvent(event);
		return dispatchTrackballEvent;
	}

	@Override
	protected void doCleanUp() {
		// Removes both listeners, drops the cached bitmap and detaches the view from its parent,
		// so the row keeps no hold on it.
		if (this.view != null) {
			this.view.setOnTouchListener(null);
			this.view.setOnClickListener(null);
			this.view.destroyDrawingCache();
			this.view.setDrawingCacheEnabled(false);
			if (this.view.getParent() instanceof ViewGroup) {
				((ViewGroup) this.view.getParent()).removeView(this.view);
			}
		}
		this.view = null;
		this.viewTexture = null;
		this.rowClickHandler = null;
	}

	@Override
	public void postInvalidate() {
		// Any invalidation also remeasures the view, so content changes inside it can change the
		// row height.
		this.scheduleTextureRefresh();
		super.postInvalidate();
	}

	/**
	 * Sits between the view and the row listener, so the row listener can change without replacing
	 * the view's click listener.
	 */
	private class ContainerRowClickListener implements View.OnClickListener {
		public ADynamicListRow.IRowClickListener actualListener;

		@Override
		public void onClick(View view) {
			if (actualListener != null) {
				actualListener.onClicked(AViewContainerRow.this);
			}
		}

	}

	@Override
	public void setRowClickListener(ADynamicListRow.IRowClickListener nuListener) {
		// null only removes the view's click listener, so later taps no longer call performClick
		// through to a row listener.
		if (nuListener == null) {
			this.view.setOnClickListener(null);
		} else {
			this.rowClickHandler.actualListener = nuListener;
			this.view.setOnClickListener(this.rowClickHandler);
		}
	}

}
