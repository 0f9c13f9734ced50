/*
 * Wraps a non-ticking TickerTextView as a render block. getHeight lays the text out at the bounds
 * width whenever the block is dirty and caches lines times font spacing. Painting calls getHeight
 * first so the layout matches the current bounds.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A render block of plain text, wrapped to the width of its bounds. Its height is that of the
 * wrapped lines.
 */
public class TextBlock extends ARenderBlock {

	private final String text;
	private final TickerTextView textView;
	private Paint paint = new Paint();
	/**
	 * Valid only while the block is not dirty.
	 */
	private int heightCache;

	public TextBlock(String text) {
		this.text = text;
		textView = new TickerTextView(text);
		textView.allowTicking(false);
		textView.setPaint(paint);
	}

	public String getText() {
		return text;
	}

	public void setPaint(Paint nuPaint) {
		paint = nuPaint;
		textView.setPaint(nuPaint);
		setDirty(true);
	}

	@Override
	public int getHeight() {
		if (isDirty()) {
			textView.setMaxWidth(bounds.width());
			textView.setVisibleWidth(bounds.width());
			// For example, three lines at a font spacing of 18.5 give 55.5, cut to 55 by the cast.
			heightCache = (int) (textView.computeRealLineCount() * paint.getFontSpacing());
			setDirty(false);
		}
		return heightCache;
	}

	@Override
	protected boolean paintContent(Canvas c, int xOffset, int yOffset, int contentWidth, boolean quickMode) {
		getHeight();
		return textView.paint(c, paint, xOffset, yOffset, false);
	}
}
