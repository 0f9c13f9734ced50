/*
 * Contract between a map legend and the frames it reuses to draw its entries by index.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.graphics.Canvas;

/**
 * One frame of a map legend: it shows the legend's entry of its index. The legend reuses the
 * frame that was drawn longest ago.
 */
public interface ILegendFrame {

	/** @return how many frames ago this one was drawn */
	public int getAge(int paintFrame);

	public int getIndex();

	public void setIndex(int index);

	/** Draws the frame over the legend's full height, moved right by xOffset. */
	public void draw(Canvas c, int xOffset, boolean moving, int paintFrame);

	/**
	 * Drops what the frame holds once the legend is done with it.
	 */
	public void cleanUp();
}
