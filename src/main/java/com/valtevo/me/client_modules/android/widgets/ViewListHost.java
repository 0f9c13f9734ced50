/*
 * Bridges a plain View and a DynamicListView. It implements the host interface with the View's own
 * post, requestFocus and size, and forwards drawing, size changes and input to the list given to
 * setList. Until then it draws nothing and uses the View's default input handling.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that shows one {@link DynamicListView} over its whole area and hands it the input.
 */
public class ViewListHost extends View implements IDynamicListHost {

	private DynamicListView list;

	public ViewListHost(Context context) {
		super(context);
	}

	@Override
	public void setList(DynamicListView dynamicListView) {
		list = dynamicListView;
	}

	@Override
	public void runInUiThread(Runnable toRun) {
		// post queues the task on the view's message queue, which runs on the UI thread.
		post(toRun);
	}

	@Override
	public void reclaimFocus() {
		requestFocus();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		DynamicListView l = list;
		if (l != null) {
			// The list paints at offset 0,0 because it fills the whole view.
			l.onDraw(canvas, 0, 0);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		DynamicListView l = list;
		if (l != null) {
			l.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DynamicListView l = list;
		// Once a list is set, touch goes wholly to it and its result is final; keys and trackball
		// fall back to the View when the list does not use them.
		return (l != null) ? l.onTouchEvent(event) : super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DynamicListView l = list;
		return (l != null && l.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		DynamicListView l = list;
		return (l != null && l.onTrackballEvent(event)) || super.onTrackballEvent(event);
	}
}
