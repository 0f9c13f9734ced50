/*
 * Interface through which a flip page reaches the view that shows it. It covers threading,
 * repainting in whole or in part, the page's place and size in the canvas, and handing a dragged
 * item to a neighbour page.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;

/**
 * What a {@link FlipView.IFlipPage} is shown in. Its coordinates are the page's: the page area
 * starts at getMyTop and ends at getMyBottom of the canvas the page is painted into.
 */
public interface IFlipPageHost {

	public void runInUiThread(Runnable run);

	/** Asks for the page to be painted again; safe from any thread. */
	public void invalidateMe(FlipView.IFlipPage page);

	public int getMyWidth(FlipView.IFlipPage page);

	public int getMyHeight(FlipView.IFlipPage page);

	public int getMyTop(FlipView.IFlipPage page);

	/**
	 * getMyTop and getMyBottom give the page's vertical span in the canvas it is painted into, so
	 * a page paints and invalidates relative to them.
	 */
	public int getMyBottom(FlipView.IFlipPage page);

	/**
	 * A dragged item reached the left or right edge of the page (x beyond the page width, or
	 * below 0): the host flips to the neighbour page on that side and hands the item over.
	 * 
	 * @return true if the neighbour page took the item; the page then no longer holds it.
	 */
	public boolean dragToNeighbourPage(FlipView.IFlipPage page, FlipView.IDragable dragable, int x, int y,
	    boolean isTouchScreen);

	/** Repaints the given rectangle of the page; UI thread only. */
	public void invalidateInMyCoordinates(int left, int top, int right, int bottom);

	public void postInvalidate();

	public Context getContext();
}
