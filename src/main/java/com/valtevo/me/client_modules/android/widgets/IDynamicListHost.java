/*
 * Interface the list uses to reach its surroundings (threading, size, repainting and focus), so
 * one list type can live in a plain view or in a flip page.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;

/**
 * What a {@link DynamicListView} is shown in: a view, or a flip page inside a FlipView.
 */
public interface IDynamicListHost {

	/** Asks for the list to be painted again; safe from any thread. */
	public void postInvalidate();

	/**
	 * Runs the task later on the UI thread; ViewListHost does this with post.
	 */
	public void runInUiThread(Runnable toRun);

	public int getHeight();

	public int getWidth();

	/**
	 * Takes the input focus back from a view shown in a row, so keys go to the list again.
	 */
	public void reclaimFocus();

	public void bringToFront();

	/**
	 * Called by the list's constructor.
	 */
	public void setList(DynamicListView dynamicListView);

	public Context getContext();
}
