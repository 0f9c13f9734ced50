/*
 * A scrolling list of rows that sits on a host, which supplies its size, invalidation and the UI
 * thread. Each onDraw first runs a layout pass in which every row works out its height again. It
 * then moves the scroll offset along a running interpolator, clamps it or snaps it back, and
 * paints only the rows that reach into the visible area. Touch input sets the offset directly
 * while dragging and starts a fling or snap-back on release; keys and the trackball move
 * focusedIndex. The row list has its own lock and is copied before each pass, so other threads can
 * add and remove rows in the meantime.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.accessibility.AccessibilityEventWrapper;
import com.valtevo.me.client_modules.android.gui_client.accessibility.AccessibilityGateway;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;

import java.util.ArrayList;

/**
 * A vertically scrolling list of canvas-drawn rows ({@link IDynamicListRow}). It is not a view
 * itself: its host paints it and hands it the input, so it can live in a plain view
 * ({@link ViewListHost}) or in a flip page.
 * <p>
 * The rows lie one below the other, each as high as it says. A drag scrolls the list, a fling
 * lets it run on, and a pull beyond the ends snaps back. A tap activates the row under it; the
 * up and down keys move a focus from row to row, and the centre key activates the focused row.
 * Rows may be added and removed from any thread.
 */
public class DynamicListView {

	/** Up to 1 s of fling, in nanoseconds. */
	private static final long FLING_TIME = 1000L * 1000 * 1000;
	/** Snap-backs and key scrolling take 300 ms. */
	private static final long SNAP_TIME = 300L * 1000 * 1000;
	/** Releases after more than 300 ms count as no tap. */
	private static final long TAP_TIME = 300;
	/** Trackball movement that counts as one step. */
	private static final float TRACKBALL_STEP = 0.4f;

	/**
	 * Null after cleanUp; every host call reads it into a local and checks it first.
	 */
	private IDynamicListHost host;
	/**
	 * Guarded by synchronizing on itself; the other methods work on copies taken by getRows.
	 */
	private final ArrayList<IDynamicListRow> rows = new ArrayList<IDynamicListRow>();
	private IDrawable background;
	private int fadeColor = Color.TRANSPARENT;
	/**
	 * Null until setFadeColor is called, and painting draws the edges only when it is set.
	 */
	private GradientDrawable fadeTop;
	private GradientDrawable fadeBottom;
	private final Paint emptyMessagePaint = new Paint();
	private TickerTextView emptyMessageView;

	/** How far the content is scrolled up: 0 shows the first row at the top. */
	private float scrollOffset = 0;
	/**
	 * Either a fling (AttenuationInterpolator) or a snap (HyperbelInterpolator) of the offset;
	 * null while the offset is still.
	 */
	private Interpolators.Interpolator scrollInterpolator;
	/**
	 * Holds up to 15 recent motion events, from which fling takes the release speed.
	 */
	private final MotionEventHistory motionEventHistory = new MotionEventHistory(15);
	/**
	 * Row under the start of the gesture; it gets every event until up or cancel.
	 */
	private IDynamicListRow touchedRow;
	private float downX;
	private float downY;
	/**
	 * Offset at touch-down; a drag sets the offset from this value and the finger's total
	 * distance, so no error builds up across moves.
	 */
	private float downScrollOffset;
	private long downTime;
	private boolean touched = false;
	private boolean dragging = false;
	/**
	 * -1 means no focus; removeRow keeps it pointing at the same row.
	 */
	private int focusedIndex = -1;
	/** True after touch input: the focused row is then not painted as selected. */
	private boolean inTouchMode = true;
	private float trackballCollector = 0;
	/**
	 * Where the list was last painted in the host canvas; used to turn the y of an event into
	 * content y.
	 */
	private int lastXOffset = 0;
	private int lastYOffset = 0;

	public DynamicListView(IDynamicListHost host) {
		this.host = host;
		emptyMessagePaint.setAntiAlias(true);
		emptyMessagePaint.setColor(PluginColors.listscreen_Headline);
		emptyMessagePaint.setTextSize(GuiSettings.getDDP(18));
		host.setList(this);
	}

	public IDynamicListHost getHost() {
		return host;
	}

	//
	// Rows
	//

	/**
	 * Adds the row at the end and repaints.
	 */
	public void addRow(IDynamicListRow row) {
		addRowSynch(row);
		postInvalidate();
	}

	/**
	 * Adds the row at the end at once, without repainting; the caller repaints after a batch.
	 */
	public void addRowSynch(IDynamicListRow row) {
		synchronized (rows) {
			rows.add(row);
		}
		row.setContainerList(this);
	}

	/**
	 * Removes the row without cleaning it up, so it can be added again.
	 */
	public void removeRow(IDynamicListRow row) {
		boolean removed;
		synchronized (rows) {
			int index = rows.indexOf(row);
			removed = index >= 0;
			if (removed) {
				rows.remove(index);
				// Keeps the focus on the same row: removing index 2 while row 5 has focus moves
				// the focus to 4, and removing the focused row clears it.
				if (index < focusedIndex) {
					focusedIndex--;
				} else if (index == focusedIndex) {
					focusedIndex = -1;
				}
				if (touchedRow == row) {
					touchedRow = null;
				}
			}
		}
		if (removed) {
			row.setContainerList(null);
			postInvalidate();
		}
	}

	/**
	 * Removes all rows and cleans them up.
	 */
	public void clearSynched() {
		clearSynched(true);
	}

	/**
	 * Removes all rows.
	 * 
	 * @param cleanUpRows
	 *            false keeps the rows usable, to add them again.
	 */
	public void clearSynched(boolean cleanUpRows) {
		IDynamicListRow[] old;
		synchronized (rows) {
			// Copied under the lock; cleaning up or detaching the rows happens outside it.
			old = rows.toArray(new IDynamicListRow[rows.size()]);
			rows.clear();
			focusedIndex = -1;
			touchedRow = null;
		}
		for (IDynamicListRow row : old) {
			if (cleanUpRows) {
				row.cleanUp();
			} else {
				row.setContainerList(null);
			}
		}
	}

	/**
	 * @return a copy of the rows, top to bottom.
	 */
	public IDynamicListRow[] getRows() {
		synchronized (rows) {
			return rows.toArray(new IDynamicListRow[rows.size()]);
		}
	}

	//
	// Looks
	//

	public void setBackground(IDrawable nuBackground) {
		background = nuBackground;
	}

	/**
	 * The colour the content fades into at the top and bottom edge while more content lies
	 * beyond. Transparent, the default, draws no fading edges.
	 */
	public void setFadeColor(int color) {
		fadeColor = color;
		// The second stop is the same colour at alpha 0, so each edge fades from solid to clear.
		int[] colors = { color, Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)) };
		fadeTop = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		fadeBottom = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	/**
	 * The text shown while the list has no rows; null shows nothing.
	 */
	public void setEmptyMessage(String message) {
		// Replaced on every call, and painted only while the list has no rows.
		emptyMessageView = (message == null) ? null : new TickerTextView(message);
		postInvalidate();
	}

	public Paint getEmptyMessagePaint() {
		return emptyMessagePaint;
	}

	//
	// Host
	//

	public void postInvalidate() {
		IDynamicListHost h = host;
		if (h != null) {
			h.postInvalidate();
		}
	}

	public void runInUiThread(Runnable toRun) {
		IDynamicListHost h = host;
		if (h != null) {
			h.runInUiThread(toRun);
		}
	}

	public int getHeight() {
		IDynamicListHost h = host;
		return (h == null) ? 0 : h.getHeight();
	}

	public int getWidth() {
		IDynamicListHost h = host;
		return (h == null) ? 0 : h.getWidth();
	}

	/**
	 * The host changed its size; the rows are measured again on the next paint, and the scroll
	 * position is kept within the content.
	 */
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// A repaint is enough: the next onDraw measures the rows again and clamps the offset
		// against the new height.
		postInvalidate();
	}

	//
	// Layout and painting
	//

	/**
	 * @return the content height, from the heights the rows last computed.
	 */
	private int getContentHeight(IDynamicListRow[] current) {
		int sum = 0;
		for (IDynamicListRow row : current) {
			sum += row.getHeight(false);
		}
		return sum;
	}

	private float getMaximumOffset(IDynamicListRow[] current) {
		// 900 px of rows in a 600 px host give 300; content shorter than the host gives 0.
		return Math.max(0, getContentHeight(current) - getHeight());
	}

	/**
	 * Paints the list into the host's canvas, its top left corner at the given offset.
	 */
	public void onDraw(Canvas c, int xOffset, int yOffset) {
		lastXOffset = xOffset;
		lastYOffset = yOffset;
		int width = getWidth();
		int height = getHeight();
		// One copy serves the whole paint, so rows changed in the meantime show on the next paint.
		IDynamicListRow[] current = getRows();
		// The layout pass: every row measures itself.
		int contentHeight = 0;
		for (IDynamicListRow row : current) {
			// getHeight(true) lets animated rows advance; the paint loop and the input code then
			// read the same values with getHeight(false).
			contentHeight += row.getHeight(true);
		}
		// Runs after the layout pass, so clamping uses the current content height.
		boolean repaint = updateScrollOffset(Math.max(0, contentHeight - height));
		boolean moving = dragging || scrollInterpolator != null;

		c.save();
		// Nothing is drawn outside the host's rectangle for the list.
		c.clipRect(xOffset, yOffset, xOffset + width, yOffset + height);
		if (background != null) {
			background.setBounds(0, 0, width, height);
			repaint |= background.paint(c, xOffset, yOffset, moving);
		}
		// With yOffset 0 and scrollOffset 250, the first row's top lies at -250; the loop stops at
		// the first row that starts below the bottom edge.
		int rowTop = yOffset - Math.round(scrollOffset);
		for (int i = 0; i < current.length && rowTop < yOffset + height; i++) {
			IDynamicListRow row = current[i];
			int rowHeight = row.getHeight(false);
			// Rows of height zero, such as folded ones, and rows ending above the top are skipped
			// but still advance rowTop.
			if (rowHeight > 0 && rowTop + rowHeight > yOffset) {
				c.save();
				c.clipRect(xOffset, rowTop, xOffset + width, rowTop + rowHeight);
				// The focused row is painted as selected only for key focus, not after touch
				// input.
				repaint |= row.paint(c, xOffset, rowTop, width, moving, i == focusedIndex && !inTouchMode);
				c.restore();
			}
			rowTop += rowHeight;
		}
		// Shown only when there are no rows at all; rows of height 0 still count as rows.
		if (current.length == 0 && emptyMessageView != null) {
			int padding = GuiSettings.getDDP(20);
			emptyMessageView.setMaxWidth(width - 2 * padding);
			emptyMessageView.setVisibleWidth(width - 2 * padding);
			emptyMessageView.paintVerticallyCentered(c, emptyMessagePaint, xOffset + padding, yOffset, height, true);
		}
		if (fadeTop != null) {
			// At most a quarter of the list height, so a short list keeps most of its content
			// clear.
			int fadeHeight = Math.min(PluginLayout.FADE_EDGE_WIDTH, height / 4);
			// The top fade shows only when content lies above, and the bottom fade only when more
			// lies below.
			if (scrollOffset > 0) {
				fadeTop.setBounds(xOffset, yOffset, xOffset + width, yOffset + fadeHeight);
				fadeTop.draw(c);
			}
			if (scrollOffset < contentHeight - height) {
				fadeBottom.setBounds(xOffset, yOffset + height - fadeHeight, xOffset + width, yOffset + height);
				fadeBottom.draw(c);
			}
		}
		c.restore();
		// Keeps repainting while anything moves, which is what drives the animations.
		if (repaint || scrollInterpolator != null) {
			postInvalidate();
		}
	}

	/**
	 * Moves the scroll offset along a running fling or snap-back, and back within 0 and the
	 * maximum once the list is let go.
	 * 
	 * @return true if the offset still moves.
	 */
	private boolean updateScrollOffset(float maximumOffset) {
		Interpolators.Interpolator interpolator = scrollInterpolator;
		if (interpolator != null) {
			long now = System.nanoTime();
			scrollOffset = interpolator.getValue(now);
			// Only flings use AttenuationInterpolator; anything else here is a snap, which may
			// start out of range.
			boolean snapping = !(interpolator instanceof Interpolators.AttenuationInterpolator);
			if (now > interpolator.getEndX()) {
				scrollInterpolator = null;
			} else if (!snapping && (scrollOffset < 0 || scrollOffset > maximumOffset)) {
				// A fling stops at the end it runs into.
				scrollOffset = Math.max(0, Math.min(maximumOffset, scrollOffset));
				scrollInterpolator = null;
			}
		}
		// While the finger is down the list may stay overscrolled; once it is let go and still, an
		// offset of -40, for example, snaps back to 0 over SNAP_TIME.
		if (!touched && scrollInterpolator == null && (scrollOffset < 0 || scrollOffset > maximumOffset)) {
			snapTo(Math.max(0, Math.min(maximumOffset, scrollOffset)));
			return true;
		}
		return scrollInterpolator != null;
	}

	private void snapTo(float target) {
		long now = System.nanoTime();
		scrollInterpolator = new Interpolators.HyperbelInterpolator(scrollOffset, target, now, now + SNAP_TIME);
	}

	//
	// Input
	//

	/**
	 * @return the index of the row at the given y of the host's canvas, or -1.
	 */
	private int getRowIndexAt(IDynamicListRow[] current, float canvasY) {
		// Turns host canvas y into content y: with the list painted at yOffset 100 and scrolled by
		// 250, a touch at y 130 is content y 280.
		float contentY = canvasY - lastYOffset + scrollOffset;
		int top = 0;
		for (int i = 0; i < current.length; i++) {
			int bottom = top + current[i].getHeight(false);
			// Rows cover half-open ranges from top to bottom, so a point on a border belongs to
			// the lower row and rows of height zero are never hit.
			if (contentY >= top && contentY < bottom) {
				return i;
			}
			top = bottom;
		}
		return -1;
	}

	/**
	 * Takes the touch events of the host, in the host canvas's coordinates (the same ones the
	 * list was painted in). The row under a gesture's start gets all its events.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		IDynamicListRow[] current = getRows();
		// Every event is recorded, including the down, so the fling sees the whole recent drag.
		motionEventHistory.add(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touched = true;
			dragging = false;
			inTouchMode = true;
			// A touch stops a running fling or snap at its current offset.
			scrollInterpolator = null;
			downX = event.getX();
			downY = event.getY();
			downScrollOffset = scrollOffset;
			downTime = System.currentTimeMillis();
			int index = getRowIndexAt(current, event.getY());
			touchedRow = (index >= 0) ? current[index] : null;
			// Touch moves the focus too, so keys continue from the touched row; inTouchMode keeps
			// that row from being painted as selected.
			setFocusedIndex(current, index);
			if (touchedRow != null) {
				touchedRow.onTouchEvent(event);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
			// Scrolling starts only once the finger leaves the click tolerance vertically;
			// sideways movement never scrolls.
			if (!dragging && Math.abs(event.getY() - downY) > GuiSettings.CLICK_TOLERANCE) {
				dragging = true;
			}
			if (dragging) {
				// Not clamped: a drag past either end overscrolls, and the paint after release
				// snaps back.
				scrollOffset = downScrollOffset - (event.getY() - downY);
			}
			if (touchedRow != null) {
				touchedRow.onTouchEvent(event);
			}
			break;
		case MotionEvent.ACTION_UP: {
			touched = false;
			IDynamicListRow row = touchedRow;
			touchedRow = null;
			// The row sees the up event first; if it consumes it, the tap does not activate the
			// row.
			boolean usedByRow = row != null && row.onTouchEvent(event);
			if (dragging) {
				// A drag never activates a row, even when it ends close to where it started.
				fling(event, current);
			} else if (row != null && !usedByRow && isTap(event)) {
				row.activated();
			}
			dragging = false;
			motionEventHistory.clear();
			break;
		}
		// Cancel and any other action end the gesture with neither a tap nor a fling.
		default:
			touched = false;
			dragging = false;
			if (touchedRow != null) {
				touchedRow.onTouchEvent(event);
			}
			touchedRow = null;
			motionEventHistory.clear();
		}
		postInvalidate();
		// Always true, so the host goes on sending the events of the gesture.
		return true;
	}

	private boolean isTap(MotionEvent event) {
		float dx = event.getX() - downX;
		float dy = event.getY() - downY;
		// A tap must be both quick and close: a touch held for 300 ms or longer is no tap.
		return System.currentTimeMillis() - downTime < TAP_TIME
		    && dx * dx + dy * dy <= GuiSettings.CLICK_TOLERANCE * GuiSettings.CLICK_TOLERANCE;
	}

	/**
	 * Lets the list run on with the speed of the last 200 ms of the drag.
	 */
	private void fling(MotionEvent release, IDynamicListRow[] current) {
		float maximumOffset = getMaximumOffset(current);
		if (scrollOffset < 0 || scrollOffset > maximumOffset) {
			return; // the next paint snaps back
		}
		long timeDiff = 0;
		float yDiff = 0;
		// Stops at the first recorded event more than 200 ms before the release; the differences
		// from that event give the speed, or those of the last entry when none is that old.
		for (int i = 0; i < motionEventHistory.size(); i++) {
			MotionEventHistory.HistoryMotionEvent old = motionEventHistory.get(i);
			timeDiff = release.getEventTime() - old.time;
			yDiff = release.getY() - old.y;
			if (timeDiff > 200) {
				break;
			}
		}
		// A span of zero or less, such as when only events at the release time are recorded, gives
		// no fling.
		if (timeDiff <= 0) {
			return;
		}
		// 300 px in 150 ms give 2 px/ms, which is 2000 px/s, and that is compared with
		// MIN_FLING_SPEED.
		double speedPerMs = yDiff / (double) timeDiff;
		if (Math.abs(speedPerMs * 1000) < GuiSettings.MIN_FLING_SPEED) {
			return;
		}
		long now = System.nanoTime();
		// The content follows the finger, so the offset moves against it; px/ms to px/ns.
		scrollInterpolator = new Interpolators.AttenuationInterpolator(scrollOffset, now, now + FLING_TIME,
		    -speedPerMs / 1000000.0);
	}

	/**
	 * Keys: the focused row gets each key first. Up and down move the focus, the centre key
	 * activates the focused row.
	 * 
	 * @return false for keys the list has no use for, and for up and down at the ends of the
	 *         list, so the host can pass them on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		IDynamicListRow[] current = getRows();
		IDynamicListRow focused = (focusedIndex >= 0 && focusedIndex < current.length) ? current[focusedIndex] : null;
		// A row with key focus may consume the key first; after touch input, keys go straight to
		// the list's own handling.
		if (focused != null && !inTouchMode && focused.onKeyDown(keyCode, event)) {
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Returns false at the ends, which lets the host move the focus out of the list.
			return moveFocus(current, 1);
		case KeyEvent.KEYCODE_DPAD_UP:
			return moveFocus(current, -1);
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (focused != null) {
				focused.activated();
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * Vertical trackball movement moves the focus like the keys; a press activates the focused
	 * row.
	 * 
	 * @return true if the list used the movement.
	 */
	public boolean onTrackballEvent(MotionEvent event) {
		IDynamicListRow[] current = getRows();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (focusedIndex >= 0 && focusedIndex < current.length) {
				current[focusedIndex].activated();
				return true;
			}
			return false;
		}
		// Mostly sideways movement is left to the host.
		if (Math.abs(event.getY()) <= Math.abs(event.getX())) {
			return false;
		}
		trackballCollector += event.getY();
		// Small movements add up: 0.2 and 0.25 make 0.45 and move the focus one row, after which
		// the sum starts again.
		if (Math.abs(trackballCollector) < TRACKBALL_STEP) {
			return true;
		}
		int step = trackballCollector > 0 ? 1 : -1;
		trackballCollector = 0;
		return moveFocus(current, step);
	}

	private boolean moveFocus(IDynamicListRow[] current, int step) {
		// With no focus, or after touch input, the first step focuses the row at the top edge
		// instead of stepping from the old focus.
		int target = (focusedIndex < 0 || inTouchMode) ? firstVisibleIndex(current) : focusedIndex + step;
		// Cleared even when the target is out of range, so the next key steps from the focused
		// row.
		inTouchMode = false;
		if (target < 0 || target >= current.length) {
			return false;
		}
		setFocusedIndex(current, target);
		keepOnScreen(current, target);
		postInvalidate();
		return true;
	}

	private int firstVisibleIndex(IDynamicListRow[] current) {
		int index = getRowIndexAt(current, lastYOffset);
		// For a point beyond the content, a non-empty list gives 0 and an empty one gives -1.
		return (index < 0 && current.length > 0) ? 0 : index;
	}

	private void setFocusedIndex(IDynamicListRow[] current, int index) {
		if (index == focusedIndex) {
			return;
		}
		if (focusedIndex >= 0 && focusedIndex < current.length) {
			current[focusedIndex].setFocused(false);
			IDynamicListHost h = host;
			if (h != null) {
				// Called whenever a row loses focus, so that the host can take the focus back.
				h.reclaimFocus();
			}
		}
		focusedIndex = index;
		if (index >= 0) {
			current[index].setFocused(true);
			if (current[index] instanceof ADynamicListRow) {
				// tells a screen reader what the row is
				AccessibilityEventWrapper event = new AccessibilityEventWrapper(AccessibilityEventWrapper.TYPE_FOCUSED,
						current[index].getClass().getName());
				((ADynamicListRow) current[index]).populateAccessibilityEvent(event);
				// Only ADynamicListRow rows can add to the event; other rows are not announced.
				AccessibilityGateway.sendEvent(event);
			}
		}
	}

	/**
	 * Scrolls so the row lies within the visible height.
	 */
	private void keepOnScreen(IDynamicListRow[] current, int index) {
		int top = 0;
		for (int i = 0; i < index; i++) {
			top += current[i].getHeight(false);
		}
		int bottom = top + current[index].getHeight(false);
		float target = scrollOffset;
		// A row above the view scrolls so its top is at the top edge; a row below scrolls so its
		// bottom is at the bottom edge, but never past its top. With a height of 600 at offset 0,
		// a row from 550 to 650 gives min(550, 50), which is 50.
		if (top < target) {
			target = top;
		} else if (bottom > target + getHeight()) {
			target = Math.min(top, bottom - getHeight());
		}
		if (target != scrollOffset) {
			snapTo(target);
		}
	}

	/**
	 * Cleans up all rows and lets go of the host.
	 */
	public void cleanUp() {
		// Cleans the rows up rather than only detaching them, then drops the host, so that
		// afterwards postInvalidate does nothing and the sizes read 0.
		clearSynched(true);
		background = null;
		host = null;
	}
}
