/*
 * Lays out and paints the page headers of a flip view as one horizontal strip, each header one
 * header width from its neighbour and shifted by the fractional flip position, so the header of
 * the centred page sits in the middle. The static paint is called by FlipView on every frame with
 * its current list of pages and position. Before painting, each header's bounds are reset to one
 * header cell. The result tells the caller whether any header wants another frame.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * The header strip of a {@link FlipView}: the headers of the pages side by side, the one of the
 * centred page in the middle, moving along while the pages are flipped.
 */
public final class FlipHeader {

	/**
	 * The header of one page.
	 */
	public static abstract class AHeaderDrawable extends ADrawable {
		/**
		 * Paints the header in its bounds, moved by the offset.
		 * 
		 * @param selectionPercentage
		 *            1 for the header of the centred page, falling to 0 one header width away.
		 * @return true if it needs to be painted again soon.
		 */
		public abstract boolean paint(Canvas c, int xOffset, int yOffset, float selectionPercentage);

		@Override
		public boolean paint(Canvas c, int xOffset, int yOffset, boolean quickMode) {
			return paint(c, xOffset, yOffset, 1f);
		}
	}

	private FlipHeader() {
	}

	/**
	 * Paints the headers for the given position (in pages, 1.5 lies halfway between the second
	 * and the third page) into the strip from y 0 to height.
	 */
	static boolean paint(Canvas c, ArrayList<FlipView.IFlipPage> pages, float position, int width, int height,
	    float headerWidthPercentage) {
		// At least 1 pixel, so a zero percentage or a tiny view still lays out headers one pixel
		// apart.
		int headerWidth = Math.max(1, Math.round(width * headerWidthPercentage));
		boolean repaint = false;
		c.save();
		c.clipRect(0, 0, width, height);
		for (int i = 0; i < pages.size(); i++) {
			float distance = i - position;
			// The header's centre lies distance header widths from the strip's centre. Example:
			// width 400, header width 200, position 1.5: page 1 has distance -0.5 and left 200 -
			// 100 - 100 = 0, page 2 has left 200.
			int left = Math.round(width / 2f + distance * headerWidth - headerWidth / 2f);
			if (left >= width || left + headerWidth <= 0) {
				continue;
			}
			AHeaderDrawable header = pages.get(i).getHeader();
			if (header != null) {
				header.setBounds(0, 0, headerWidth, height);
				// Selection falls off linearly with distance: 1 when centred, 0.5 halfway, 0 from
				// one header width away.
				repaint |= header.paint(c, left, 0, Math.max(0f, 1f - Math.abs(distance)));
			}
		}
		c.restore();
		return repaint;
	}
}
