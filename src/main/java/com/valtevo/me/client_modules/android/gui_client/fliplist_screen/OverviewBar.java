/*
 * Draws a row of equal-width marks, one per event the screen holds, centred in the view. It maps a
 * touch back to an event index with the same width and left-offset arithmetic, so what is drawn
 * and what is hit always agree. After cleanUp drops the screen, drawing does nothing and touches
 * are not taken.
 */
package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

import java.util.ArrayList;

/**
 * A strip with one mark per event of a {@link FlipListScreen}: unread events bright, read ones
 * grey, the displayed one framed. Touching the strip (or the header spacer it listens to) jumps to
 * the event under the finger.
 */
public class OverviewBar extends View implements View.OnTouchListener {

	private static final int MARK_GAP = 2;
	private static final int MAX_MARK_WIDTH = 24;

	private FlipListScreen screen;
	private final Paint paint = new Paint();

	public OverviewBar(Context context, FlipListScreen screen) {
		super(context);
		this.screen = screen;
		paint.setAntiAlias(true);
	}

	/**
	 * Each mark gets an equal share of the width, capped at the scaled maximum. A count of 0 is
	 * treated as 1 so the division never divides by zero. Example: a width of 300 with 50 events
	 * gives 6 per mark; with 5 events it gives the smaller of the cap and 60.
	 */
	private int getMarkWidth(int count) {
		return Math.min(GuiSettings.getDDP(MAX_MARK_WIDTH), getWidth() / Math.max(1, count));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The field is read once into a local, so a cleanUp running meanwhile cannot null it
		// halfway through drawing.
		FlipListScreen s = screen;
		if (s == null) {
			return;
		}
		ArrayList<IPushEvent> events = s.getAllPushEvents();
		// Locking on the list keeps size and the get calls consistent with any code that changes
		// the list under the same lock.
		synchronized (events) {
			int count = events.size();
			int markWidth = getMarkWidth(count);
			// The width the marks leave over is split evenly on both sides, so the row sits
			// centred.
			int left = (getWidth() - markWidth * count) / 2;
			int gap = GuiSettings.getDDP(MARK_GAP);
			for (int i = 0; i < count; i++) {
				int x = left + i * markWidth;
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(events.get(i).getRead() ? PluginColors.listscreen_Snippet : PluginColors.listscreen_Headline);
				// The fill is inset by the gap at the sides and by twice the gap at top and
				// bottom. This keeps the frame, drawn one pixel inside the mark's edges, visible
				// around the displayed event's fill.
				canvas.drawRect(x + gap, gap * 2, x + markWidth - gap, getHeight() - gap * 2, paint);
				if (i == s.getDisplayedEventIndex()) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(PluginColors.selectionColor);
					canvas.drawRect(x + 1, 1, x + markWidth - 1, getHeight() - 1, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return onTouch(this, event);
	}

	public boolean onTouch(View v, MotionEvent event) {
		FlipListScreen s = screen;
		if (s == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// Uses the same width and offset as onDraw, so the mark under the finger is the one
			// that is hit.
			int count = s.getAllPushEvents().size();
			int markWidth = getMarkWidth(count);
			int left = (getWidth() - markWidth * count) / 2;
			if (markWidth > 0 && count > 0) {
				// Example: left 10, markWidth 20 and x 55 give 45 / 20, which is index 2. Touches
				// in the side margins are clamped to the first or last mark.
				int index = (int) ((event.getX() - left) / markWidth);
				index = Math.max(0, Math.min(count - 1, index));
				// Only a real change is passed on, so dragging within one mark does not set the
				// same index again.
				if (index != s.getDisplayedEventIndex()) {
					s.setDisplayedEventIndex(index);
				}
			}
		}
		// Returns true for every action once a screen is set, so the rest of the gesture keeps
		// arriving here.
		return true;
	}

	public void cleanUp() {
		screen = null;
	}
}
