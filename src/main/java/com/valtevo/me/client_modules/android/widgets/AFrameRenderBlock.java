/*
 * Draws a rounded, stroked frame around whatever a subclass paints, with an optional filled
 * rounded background underneath, and a second frame inset by CLICKABLE_INSET when the block is
 * clickable. Subclasses supply getContentHeight and paintContent. getHeight pads the content
 * height, and paint uses that padded height for the frame's bottom edge, so the frame always
 * encloses the padded content. Each paint picks the selected or unselected paints from the
 * inherited selected flag.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valtevo.me.client_modules.android.plugin.options.PluginColors;

/**
 * A render block that draws a rounded frame around its content, with a filled background inside. If the block is
 * {@link #setClickable(boolean) clickable}, it paints a second frame inset inside the main one.
 */
public abstract class AFrameRenderBlock extends ARenderBlock {
	/**
	 * The 4 px content padding plus the 3 px inset of the inner click frame, applied on each side
	 * of a clickable block.
	 */
	private static final int CONTENT_PADDING_CLICKABLE = 7;
	private static final int CLICKABLE_INSET = 3;
	private static final int CONTENT_PADDING = 4;
	/**
	 * The same corner radius is used for the background fill, the outer frame and the inner click
	 * frame.
	 */
	private static float FRAME_ROUND_EDGE_RADIUS = 6;
	private Paint contentBackPaintSelected;
	private Paint framePaintSelected;
	private RectF frameRect = new RectF();
	private Paint clickFramePaint;
	private Paint contentBackPaint;
	private Paint framePaint;
	private boolean drawBackground = true;

	public AFrameRenderBlock() {
		framePaint = new Paint();
		framePaint.setStrokeWidth(2);
		framePaint.setColor(PluginColors.detailpage_ContentBlockFrame);
		framePaint.setStyle(Paint.Style.STROKE);
		contentBackPaint = new Paint();
		contentBackPaint.setAntiAlias(false);
		contentBackPaint.setColor(PluginColors.detailpage_ContentBack);
		contentBackPaint.setStyle(Paint.Style.FILL);
		// The Paint copies keep the stroke width of 2 and the STROKE style, so only the color
		// differs between the normal, selected and click frames.
		framePaintSelected = new Paint(framePaint);
		framePaintSelected.setColor(PluginColors.detailpage_ContentBlockFrameSelected);
		contentBackPaintSelected = new Paint(contentBackPaint);
		contentBackPaintSelected.setColor(PluginColors.detailpage_ContentBackSelected);
		clickFramePaint = new Paint(framePaint);
		clickFramePaint.setColor(PluginColors.detailpage_ContentBlockClickFrame);
	}

	@Override
	public final boolean paint(Canvas c, int xOffset, int yOffset, boolean quickMode) {
		Rect bounds = getBounds();
		// The frame is pulled in by 1 px on the left, top and right so the 2 px stroke stays
		// inside the bounds; the bottom comes from getHeight rather than bounds.bottom.
		frameRect.left = bounds.left + xOffset + 1;
		frameRect.top = bounds.top + yOffset + 1;
		frameRect.right = bounds.right + xOffset - 1;
		frameRect.bottom = bounds.top + getHeight() + yOffset;
		// The frame height is getHeight() - 1, so a block with no content (getHeight returns 0,
		// giving a height of -1) draws nothing and reports no repaint.
		if (frameRect.height() < 2) {
			return false;
		}
		// The background has to be drawn here, before the frame rect is inset for the click frame
		// below, because paintBackground reads the same frameRect.
		if (drawBackground) {
			paintBackground(c, xOffset, yOffset, quickMode);
		}
		framePaint.setAntiAlias(!quickMode);
		c.drawRoundRect(frameRect, FRAME_ROUND_EDGE_RADIUS, FRAME_ROUND_EDGE_RADIUS,
		    (selected) ? this.framePaintSelected : framePaint);
		if (clickable) {
			clickFramePaint.setAntiAlias(!quickMode);
			// frameRect is shrunk in place; this is harmless because every paint call rebuilds it
			// from the bounds first.
			frameRect.left += CLICKABLE_INSET;
			frameRect.top += CLICKABLE_INSET;
			frameRect.right -= CLICKABLE_INSET;
			frameRect.bottom -= CLICKABLE_INSET;
			c.drawRoundRect(frameRect, FRAME_ROUND_EDGE_RADIUS, FRAME_ROUND_EDGE_RADIUS, clickFramePaint);
			// Content starts at the bounds' top-left plus the padding, so it lands inside the
			// inner frame, for example at (107, 57) for bounds starting at (100, 50) with no
			// offset.
			return paintContent(c, bounds.left + xOffset + CONTENT_PADDING_CLICKABLE, bounds.top + yOffset
			    + CONTENT_PADDING_CLICKABLE, getContentMaxWidth(), quickMode);
		} else {
			return paintContent(c, bounds.left + xOffset + CONTENT_PADDING, bounds.top + yOffset + CONTENT_PADDING,
			    getContentMaxWidth(), quickMode);
		}
	}

	protected void paintBackground(Canvas c, int xOffset, int yOffset, boolean quickMode) {
		c.drawRoundRect(frameRect, FRAME_ROUND_EDGE_RADIUS, FRAME_ROUND_EDGE_RADIUS,
		    (selected) ? this.contentBackPaintSelected : contentBackPaint);
	}

	protected int getContentMaxWidth() {
		// For bounds 100 px wide this gives 100 - 14 = 86 when clickable and 100 - 8 = 92
		// otherwise.
		Rect bounds = getBounds();
		/* 4px padding plus 3px frame on either side. */
		return (clickable) ? bounds.right - bounds.left - 2 * CONTENT_PADDING_CLICKABLE
		    : bounds.right - bounds.left - 2 * CONTENT_PADDING;
	}

	@Override
	public int getHeight() {
		// Padding is only added around real content: a content height of 20 becomes 34 when
		// clickable and 28 otherwise, while 0 or less stays 0.
		int contentHeight = getContentHeight();
		if (contentHeight < 1) {
			return 0;
		}
		return (clickable) ? contentHeight + 2 * CONTENT_PADDING_CLICKABLE : contentHeight + 2
		    * (CONTENT_PADDING);
	}

	protected abstract int getContentHeight();

	@Override
	protected abstract boolean paintContent(Canvas c, int xOffset, int yOffset, int contentWidth, boolean quickMode);

	@Override
	public void cleanUp() {
		super.cleanUp();
	}

	/**
	 * The new colors take effect on the next paint, since both background paints are read on every
	 * call.
	 */
	public void setBackgroundColor(int nuBackColor, int nuBackColorSelected) {
		contentBackPaint.setColor(nuBackColor);
		contentBackPaintSelected.setColor(nuBackColorSelected);
	}

	public void setFrameColor(int nuFrameColor, int nuFrameColorSelected) {
		framePaint.setColor(nuFrameColor);
		framePaintSelected.setColor(nuFrameColorSelected);
	}

	@Override
	public void setDrawBackground(boolean drawIt) {
		// paint in this class reads its own drawBackground flag, so the setter stores the value
		// there.
		this.drawBackground = drawIt;
	}
}
