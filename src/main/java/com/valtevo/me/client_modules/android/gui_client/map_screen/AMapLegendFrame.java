/*
 * Draws one entry of a map legend. The frame remembers which entry index it shows and which paint
 * frame it was last drawn in. It draws the previous and next arrows in rims RIM_WIDTH wide at its
 * left and right edges, and hands the box between the rims to drawContent in a subclass. The
 * legend container supplies the width, height, carousel flag and overlay, and the overlay's legend
 * frame count decides which arrows show. The container sets the index before calling draw.
 */
package com.valtevo.me.client_modules.android.gui_client.map_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;

/**
 * A legend frame with the arrows to the previous and next entry at its rims (a tap there turns
 * the legend, see ABasicMapLegend); subclasses draw the entry between them.
 */
public abstract class AMapLegendFrame implements ILegendFrame {

	/** Width of the rims where the legend takes a tap as previous / next, as ABasicMapLegend does. */
	private static final int RIM_WIDTH = 35;

	protected ABasicMapLegend frameContainer;

	protected Rect tmpRect = new Rect();

	/**
	 * Either arrow may be null, and draw then leaves that rim empty.
	 */
	protected Drawable emptyArrowLeft;
	protected Drawable emptyArrowRight;

	/** No entry yet: the legend gives each frame its index before drawing it. */
	private int index = -5;

	/**
	 * Set on every draw, and getAge measures from it, so a frame never drawn counts its age from
	 * paint frame 0.
	 */
	private int lastPaintFrame = 0;

	public AMapLegendFrame(ABasicMapLegend frameContainer, Context c) {
		this.frameContainer = frameContainer;
		emptyArrowLeft = ResourceTranslator.getDrawable(c.getApplicationContext(), "aq_arrow_left");
		emptyArrowRight = ResourceTranslator.getDrawable(c.getApplicationContext(), "aq_arrow_right");
	}

	public int getAge(int paintFrame) {
		return paintFrame - lastPaintFrame;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void draw(Canvas c, int xOffset, boolean moving, int paintFrame) {
		lastPaintFrame = paintFrame;
		int width = frameContainer.getWidth();
		int height = frameContainer.getHeight();
		int count = frameContainer.overlay == null ? 0 : frameContainer.overlay.getLegendFrameCount();
		// Without carousel, the left arrow shows only from the second entry on and the right one
		// only before the last: with 3 entries, index 0 gets just the right arrow and index 2 just
		// the left one.
		if (emptyArrowLeft != null && (frameContainer.carousel || index > 0))
			drawArrow(c, emptyArrowLeft, xOffset, height);
		if (emptyArrowRight != null && (frameContainer.carousel || index < count - 1))
			drawArrow(c, emptyArrowRight, xOffset + width - RIM_WIDTH, height);
		// The entry gets the box between the rims, 70 pixels narrower than the legend, even when
		// an arrow is hidden.
		drawContent(c, xOffset + RIM_WIDTH, 0, xOffset + width - RIM_WIDTH, height, moving);
	}

	private void drawArrow(Canvas c, Drawable arrow, int left, int height) {
		// The arrow is shrunk to fit the rim and the legend's height and centred in both; an arrow
		// 20 wide starts at left + 7, the integer half of 35 - 20.
		int w = Math.min(RIM_WIDTH, arrow.getIntrinsicWidth());
		int h = Math.min(height, arrow.getIntrinsicHeight());
		int x = left + (RIM_WIDTH - w) / 2;
		int y = (height - h) / 2;
		arrow.setBounds(x, y, x + w, y + h);
		arrow.draw(c);
	}

	/** Draws the entry in the given box of the legend's canvas. */
	protected abstract void drawContent(Canvas c, int left, int top, int right, int bottom, boolean moving);
}
