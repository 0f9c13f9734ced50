/*
 * Adapts a single FlipView page to an ordinary Android View. Drawing, key, trackball and touch
 * events go to the page. The page's questions about its host's size and position are answered from
 * this view's own bounds. Repaint requests from the page or from invalidation listeners become
 * view invalidations. Until setPage is called, and after cleanUp, draws do nothing and input falls
 * back to the results shown in each handler.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * This Class just proxies every incoming request to the page.
 */
public class ViewFlipPageHost extends View implements IFlipPageHost, IInvalidationListener {

	private FlipView.IFlipPage page;

	public ViewFlipPageHost(Context context) {
		super(context);
	}

	@Override
	public void runInUiThread(Runnable run) {
		// Queues the runnable on this view's message queue, so it runs on the UI thread.
		this.post(run);
	}

	public void cleanUp(){
		// The page releases its own resources before this host drops its reference to it.
		if (page != null){
			page.cleanUp();
		}
		page = null;
	}

	public void setPage(FlipView.IFlipPage page){
		this.page = page;
		// The page must not be null, because it is told at once that this view is its host.
		this.page.setParentingPageHost(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (page != null){
			page.paint(canvas, 0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key counts as handled only when the page's result is greater than -3. For example, -3
		// or lower returns false and lets Android pass the key on.
		return page != null ? page.handleKeyInput(keyCode, event) > -3 : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (page != null){
			page.handleTouchEvent(event);
		}
		// Returns true even without a page, so this view keeps receiving the later events of each
		// touch gesture.
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Without a page, the default View trackball handling decides the result.
		return page != null ? page.handleTrackBallInput(event) > -3 : super.onTrackballEvent(event);
	}

	@Override
	public void invalidateMe(FlipView.IFlipPage page) {
		// postInvalidate works from any thread and repaints the whole view, whichever page asked.
		postInvalidate();
	}

	@Override
	public int getMyWidth(FlipView.IFlipPage aScrollPage) {
		return getWidth();
	}

	@Override
	public int getMyHeight(FlipView.IFlipPage aScrollPage) {
		return getHeight();
	}

	@Override
	public int getMyTop(FlipView.IFlipPage moveButtonView) {
		// The page paints into this view's own canvas, whose top is 0.
		return 0;
	}

	@Override
	public boolean dragToNeighbourPage(FlipView.IFlipPage page, FlipView.IDragable interactionButton, int x, int y, boolean isTouchScreen) {
		// This host has no neighbouring pages, so every drag across pages is refused.
		return false;
	}

	@Override
	public int getMyBottom(FlipView.IFlipPage moveButtonView) {
		// The bottom is the view height because the top is 0 in the page's coordinates.
		return this.getHeight();
	}

	@Override
	public void invalidated() {
		postInvalidate();
	}

	@Override
	public void invalidateInMyCoordinates(int left, int top, int right,
			int bottom) {
		// Unlike the post variants above, this invalidates only the given rectangle and must be
		// called on the UI thread.
		invalidate(left, top, right, bottom);
	}

}
