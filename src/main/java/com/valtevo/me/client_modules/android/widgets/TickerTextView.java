/*
 * Text laid out lazily: setters mark it dirty, and layout, run from computeRealLineCount and from
 * each paint, splits on newlines and breaks each paragraph at spaces within maxWidth. When only
 * the last allowed line is left and more text follows, all the rest, with paragraphs joined by
 * spaces, goes into that line. lastLine then keeps it whole for the ticker or cuts it with an
 * ellipsis. paintLine draws a fitting line directly and slides a wider one back and forth inside a
 * clip, timed from this object's creation.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * Text painted straight into a canvas, broken into lines that fit the maximum width. If the
 * number of lines is limited, the last line takes the rest of the text: it either runs as a ticker
 * through the visible width or is cut off with an ellipsis.
 */
public class TickerTextView {

	private static final String ELLIPSIS = "...";
	/** Pixels the ticker moves per second. */
	private static final int TICKER_SPEED = 30;
	/** Pause at either end of a ticker run, in pixels of movement. */
	private static final int TICKER_PAUSE = 40;

	private String text;
	private Paint paint;
	/**
	 * Integer.MAX_VALUE means no limit; for maxWidth it also turns off centring.
	 */
	private int maxLines = Integer.MAX_VALUE;
	private int maxWidth = Integer.MAX_VALUE;
	private int visibleWidth = Integer.MAX_VALUE;
	private boolean ticking = true;
	private ArrayList<String> lines = new ArrayList<String>();
	/**
	 * Starts true so the first layout always runs.
	 */
	private boolean dirty = true;
	/**
	 * The ticker position comes from the time since this instance was made, so every overlong line
	 * of one view moves in step.
	 */
	private final long tickerStart = System.currentTimeMillis();

	public TickerTextView(String text) {
		this.text = (text == null) ? "" : text;
	}

	public void setText(String nuText) {
		nuText = (nuText == null) ? "" : nuText;
		// Equal text keeps an existing layout, and |= keeps a pending dirty mark.
		dirty |= !nuText.equals(text);
		text = nuText;
	}

	public void setPaint(Paint nuPaint) {
		paint = nuPaint;
		dirty = true;
	}

	public void setMaxLines(int nuMaxLines) {
		dirty |= maxLines != nuMaxLines;
		// Values below 1 become 1, so at least one line is always laid out.
		maxLines = Math.max(1, nuMaxLines);
	}

	public void setMaxWidth(int nuMaxWidth) {
		dirty |= maxWidth != nuMaxWidth;
		maxWidth = nuMaxWidth;
	}

	/**
	 * The width the text is clipped to when painted; a ticker line scrolls through it.
	 */
	public void setVisibleWidth(int nuVisibleWidth) {
		// Does not mark the layout dirty, since visible width only affects painting, not line
		// breaks.
		visibleWidth = nuVisibleWidth;
	}

	public void allowTicking(boolean allow) {
		dirty |= ticking != allow;
		ticking = allow;
	}

	/**
	 * @return the number of lines the text takes with the current width, paint and line limit.
	 */
	public int computeRealLineCount() {
		// Uses the stored paint; with no paint set, the whole text counts as one line.
		layout(paint);
		return lines.size();
	}

	/**
	 * Paints the lines downwards from the given top.
	 * 
	 * @param centered
	 *            if true, each line is centred in the maximum width instead of starting at x.
	 * @return true while a ticker is running, so the caller paints again.
	 */
	public boolean paint(Canvas c, Paint p, int x, int y, boolean centered) {
		layout(p);
		float lineHeight = p.getFontSpacing();
		// ascent is negative, so subtracting it puts the first baseline below y by the font's
		// ascent.
		float baseline = y - p.ascent();
		boolean running = false;
		for (int i = 0; i < lines.size(); i++) {
			running |= paintLine(c, p, lines.get(i), x, baseline + i * lineHeight, centered);
		}
		return running;
	}

	/**
	 * Paints the text centred vertically in the given height, starting at top y.
	 */
	public boolean paintVerticallyCentered(Canvas c, Paint p, int x, int y, int height, boolean centered) {
		layout(p);
		int textHeight = (int) (lines.size() * p.getFontSpacing());
		// For example, a height of 100 with two lines of spacing 20 starts the text at y + 30.
		return paint(c, p, x, y + (height - textHeight) / 2, centered);
	}

	private boolean paintLine(Canvas c, Paint p, String line, int x, float baseline, boolean centered) {
		float width = p.measureText(line);
		// Lines are clipped to the narrower of the visible and maximum widths.
		int clipWidth = Math.min(visibleWidth, maxWidth);
		if (width <= clipWidth) {
			// Centring needs a finite maxWidth; otherwise the line starts at x.
			float left = centered && maxWidth != Integer.MAX_VALUE ? x + (maxWidth - width) / 2 : x;
			c.drawText(line, left, baseline, p);
			return false;
		}
		// Only a ticker line can be wider than the visible width.
		int overflow = (int) (width - clipWidth);
		// One period covers the overflow plus a pause at each end. The position runs over two
		// periods and is folded back, so the text moves out and then returns.
		int period = overflow + 2 * TICKER_PAUSE;
		// For example, an overflow of 60 gives a period of 140. After 5 s the raw position is 150
		// % 280 = 150, folded to 130, so the shift is min(60, 90) = 60, which is the pause at the
		// far end.
		int position = (int) ((System.currentTimeMillis() - tickerStart) * TICKER_SPEED / 1000 % (2 * period));
		if (position > period) {
			position = 2 * period - position;
		}
		int shift = Math.max(0, Math.min(overflow, position - TICKER_PAUSE));
		c.save();
		// The clip is one line high, from ascent to descent around the baseline, and the visible
		// width wide, so the shifted text stays inside it.
		c.clipRect(x, baseline + p.ascent(), x + clipWidth, baseline + p.descent());
		c.drawText(line, x - shift, baseline, p);
		c.restore();
		// True keeps the caller repainting while the ticker moves.
		return true;
	}

	private void layout(Paint p) {
		// A different paint forces a new layout even if nothing else changed, since text widths
		// depend on the paint.
		if (!dirty && p == paint) {
			return;
		}
		paint = p;
		dirty = false;
		lines.clear();
		// Without a paint nothing can be measured, so the whole text stays as one line.
		if (p == null) {
			lines.add(text);
			return;
		}
		// A limit of -1 keeps trailing empty strings, so blank lines, including one after a
		// trailing newline, each become an empty line.
		String[] paragraphs = text.split("\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			String rest = paragraphs[i];
			do {
				// Taken when the next line is the last one allowed and either more paragraphs
				// follow or this rest does not fit. For example, with maxLines 2 and three short
				// paragraphs, the first fills line one and line two gets paragraphs two and three
				// joined by a space.
				if (lines.size() == maxLines - 1 && (i < paragraphs.length - 1 || p.measureText(rest) > maxWidth)) {
					lines.add(lastLine(p, joinRest(rest, paragraphs, i)));
					return;
				}
				int end = breakLine(p, rest);
				// Spaces at the break are trimmed from both parts, so a line neither starts nor
				// ends with the space it broke at.
				lines.add(rest.substring(0, end).trim());
				rest = rest.substring(end).trim();
			} while (rest.length() > 0);
		}
	}

	private static String joinRest(String rest, String[] paragraphs, int index) {
		StringBuilder joined = new StringBuilder(rest);
		for (int i = index + 1; i < paragraphs.length; i++) {
			joined.append(' ').append(paragraphs[i]);
		}
		return joined.toString();
	}

	/**
	 * The last allowed line holds all the rest: unchanged for the ticker, cut with an ellipsis
	 * otherwise.
	 */
	private String lastLine(Paint p, String rest) {
		// With ticking on, an overlong last line stays whole and paintLine scrolls it.
		if (ticking || p.measureText(rest) <= maxWidth) {
			return rest;
		}
		// The room left for text is maxWidth minus the ellipsis width, never below 0.
		int fitting = p.breakText(rest, true, Math.max(0, maxWidth - p.measureText(ELLIPSIS)), null);
		return rest.substring(0, fitting).trim() + ELLIPSIS;
	}

	/**
	 * @return the end of the first line: after the last space that fits, or where the width is
	 *         reached if no space fits. At least one character.
	 */
	private int breakLine(Paint p, String s) {
		// breakText counts how many characters from the start fit in maxWidth.
		int fitting = p.breakText(s, true, maxWidth, null);
		if (fitting >= s.length()) {
			return s.length();
		}
		// Searching back from fitting finds a space at or before the first character that does not
		// fit. Index 0 is not taken, so the line always holds at least one character.
		int space = s.lastIndexOf(' ', fitting);
		if (space > 0) {
			return space;
		}
		// With no usable space, the word is cut where the width ends. At least one character is
		// taken, even if it alone is wider than maxWidth, so the loop in layout always advances.
		return Math.max(1, fitting);
	}
}
