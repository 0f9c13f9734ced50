/*
 * Holds one event at a time and turns it into wrapped headline and snippet text, a relative time
 * and, for favorites, a drawn star. Callers set the event, call layout with a width, and then read
 * getHeight and paint. layout is what wraps the text, fixes the time string and computes the
 * height, so setEvent alone leaves these stale. paint steps down from the top padding with the
 * same line counts and font spacings as layout, so the drawing matches the reported height.
 */
package com.valtevo.me.client_modules.android.gui_client.vlist_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.TickerTextView;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.events.AContentSnippet;
import com.valtevo.me.shared.events.TextContentSnippet;

/**
 * Paints the summary of an event: its headline, the text of its snippet and when it came, with a
 * star at the start of the headline for favorites.
 */
public class EventRenderer {

	/**
	 * Density-independent units, converted with GuiSettings.getDDP wherever used.
	 */
	private static final int PADDING = 8;

	private final Context context;
	private final Paint headlinePaint = new Paint();
	private final Paint snippetPaint = new Paint();
	private final Paint timePaint = new Paint();
	private final Paint starPaint = new Paint();
	private final TickerTextView headline = new TickerTextView("");
	private final TickerTextView snippet = new TickerTextView("");
	private IPushEvent event;
	private String time = "";
	private boolean drawFavoritesStart = true;
	/**
	 * Set only by layout; it is 0 before the first layout.
	 */
	private int height = 0;

	public EventRenderer(Context context) {
		this.context = context;
		headlinePaint.setAntiAlias(true);
		headlinePaint.setTypeface(Typeface.DEFAULT_BOLD);
		headlinePaint.setTextSize(ResourceTranslator.getDimension(context, "result_list_headline_text_size"));
		snippetPaint.setAntiAlias(true);
		snippetPaint.setTextSize(ResourceTranslator.getDimension(context, "result_list_snippet_text_size"));
		timePaint.setAntiAlias(true);
		// Time text is 85% of the snippet size, so a 20 px snippet gives 17 px.
		timePaint.setTextSize(snippetPaint.getTextSize() * 0.85f);
		starPaint.setAntiAlias(true);
		headline.setMaxLines(2);
		// Both texts stay still and wrap to at most two lines.
		headline.allowTicking(false);
		snippet.setMaxLines(2);
		snippet.allowTicking(false);
	}

	public void setEvent(IPushEvent nuEvent) {
		event = nuEvent;
		headline.setText(nuEvent == null ? "" : nuEvent.getHeadline());
		snippet.setText(getSnippetText(nuEvent));
	}

	/**
	 * @return the text of a text snippet (types 0 and 1), else "".
	 */
	private static String getSnippetText(IPushEvent e) {
		AContentSnippet s = (e == null) ? null : e.getContentSnippet();
		// Other snippet types have no text, so their line is left out.
		if (s != null && (s.getContentSnippetType() == 0 || s.getContentSnippetType() == 1)) {
			String text = ((TextContentSnippet) s).getText();
			return (text == null) ? "" : text;
		}
		return "";
	}

	/**
	 * Whether a favorite's headline starts with a star.
	 */
	public void setDrawFavoritesStart(boolean draw) {
		drawFavoritesStart = draw;
	}

	private int getStarSpace() {
		// A favorite's star takes a square as wide as the headline text size, and layout takes
		// that same width off the headline.
		return (drawFavoritesStart && event != null && event.isFavorite()) ? (int) headlinePaint.getTextSize() : 0;
	}

	/**
	 * Breaks the texts for the given width and computes the height.
	 */
	public void layout(int width) {
		int padding = GuiSettings.getDDP(PADDING);
		// At least 1, so a width smaller than the padding still gives a positive text width.
		int textWidth = Math.max(1, width - 2 * padding);
		headline.setMaxWidth(textWidth - getStarSpace());
		headline.setVisibleWidth(textWidth - getStarSpace());
		snippet.setMaxWidth(textWidth);
		snippet.setVisibleWidth(textWidth);
		// The time-ago text is fixed here and refreshes only when layout runs again.
		time = (event == null) ? "" : Utilities.getDateToTimeAgo(context, event.getReceptionDate(), event.getTimeZone());
		// An empty snippet counts 0 lines, so it leaves no blank line.
		int snippetLines = (getSnippetText(event).length() > 0) ? snippet.computeRealLineCount() : 0;
		// With 16 px padding, two headline lines at 30, one snippet line at 24 and the time at 20
		// give 32 + 60 + 24 + 20 = 136.
		height = 2 * padding + (int) (headline.computeRealLineCount() * headlinePaint.getFontSpacing()
		    + snippetLines * snippetPaint.getFontSpacing() + timePaint.getFontSpacing());
	}

	public int getHeight() {
		return height;
	}

	public void paint(Canvas c, int xOffset, int topY) {
		int padding = GuiSettings.getDDP(PADDING);
		int x = xOffset + padding;
		int y = topY + padding;
		headlinePaint.setColor(PluginColors.listscreen_Headline);
		snippetPaint.setColor(PluginColors.listscreen_Snippet);
		timePaint.setColor(PluginColors.listscreen_Distance);
		int starSpace = getStarSpace();
		if (starSpace > 0) {
			starPaint.setColor(PluginColors.selectionColor);
			// The star is centered in the square at the headline's start, with a radius of 0.45 of
			// its side so it stays just inside.
			c.drawPath(buildStar(x + starSpace / 2f, y + starSpace / 2f, starSpace * 0.45f), starPaint);
		}
		headline.paint(c, headlinePaint, x + starSpace, y, false);
		// y moves down by exactly the amount layout counted for this block.
		y += (int) (headline.computeRealLineCount() * headlinePaint.getFontSpacing());
		if (getSnippetText(event).length() > 0) {
			snippet.paint(c, snippetPaint, x, y, false);
			y += (int) (snippet.computeRealLineCount() * snippetPaint.getFontSpacing());
		}
		// y - ascent puts the tops of the time's glyphs at y, since ascent is negative.
		c.drawText(time, x, y - timePaint.ascent(), timePaint);
	}

	private static Path buildStar(float cx, float cy, float radius) {
		Path star = new Path();
		for (int i = 0; i < 10; i++) {
			// Ten points 36 degrees apart, starting at -90 degrees, which is straight up on a
			// canvas whose y grows downward. Even points are the tips, and odd points are the
			// inner corners at 0.45 of the radius.
			double angle = Math.PI / 5 * i - Math.PI / 2;
			float r = (i % 2 == 0) ? radius : radius * 0.45f;
			float px = cx + (float) (r * Math.cos(angle));
			float py = cy + (float) (r * Math.sin(angle));
			if (i == 0) {
				star.moveTo(px, py);
			} else {
				star.lineTo(px, py);
			}
		}
		star.close();
		return star;
	}
}
