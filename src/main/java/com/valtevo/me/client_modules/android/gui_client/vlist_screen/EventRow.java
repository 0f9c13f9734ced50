/*
 * Draws one event as a list row. setData stores the event, hands it to the EventRenderer and marks
 * the layout stale. doLayout then gives the renderer the row width minus the read bar. doPaint
 * draws the background, the unread bar, the rendered event shifted right by the bar's width and
 * then a separator, so each later step lies on top of the earlier ones. The row's height comes
 * entirely from the renderer.
 */
package com.valtevo.me.client_modules.android.gui_client.vlist_screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.widgets.AAnimatedRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;

/**
 * A list row showing one event. A bar at its left edge marks events not read yet.
 */
public class EventRow extends AAnimatedRow implements IRowFactory.IHandledRow {

	/**
	 * Width before GuiSettings.getDDP scales it. doLayout subtracts the same scaled width that
	 * doPaint adds, so the renderer's text never lies under the bar.
	 */
	private static final int READ_BAR_WIDTH = 4;
	/**
	 * Shared by all rows. Its color is set right before each draw, so one Paint serves every row.
	 */
	private static final Paint readBarPaint = new Paint();

	protected EventRenderer eventRenderer;
	private IPushEvent event;

	public EventRow(Context c, DynamicListView parent) {
		containerList = parent;
		eventRenderer = new EventRenderer(c);
	}

	@Override
	public Object getData() {
		return event;
	}

	@Override
	public void setData(Object data) {
		event = (IPushEvent) data;
		eventRenderer.setEvent(event);
		// Marks the layout as stale, so a row reused for another event is laid out again for the
		// new content.
		layoutDirty = true;
		postInvalidate();
	}

	@Override
	protected void doLayout(int rowWidth) {
		eventRenderer.layout(rowWidth - GuiSettings.getDDP(READ_BAR_WIDTH));
	}

	@Override
	protected int getContentHeight() {
		return eventRenderer.getHeight();
	}

	@Override
	protected boolean doPaint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
		// A touched row is drawn as selected, so the highlight shows while it is pressed.
		drawBackground(c, xOffset, topY, contentWidth, selected || touched);
		drawReadBar(c, xOffset, topY);
		eventRenderer.paint(c, xOffset + GuiSettings.getDDP(READ_BAR_WIDTH), topY);
		drawSeparator(c, xOffset, topY, contentWidth);
		return false;
	}

	/**
	 * Marks an unread event with a bar along the left edge.
	 */
	protected void drawReadBar(Canvas c, int xOffset, int topY) {
		// With no event (after doCleanUp) or a read event nothing is drawn, but the renderer's
		// content still starts after the bar's gap.
		if (event != null && !event.getRead()) {
			readBarPaint.setColor(PluginColors.selectionColor);
			// The bar spans the row's full height as getHeight(false) reports it, not just the
			// renderer's content.
			c.drawRect(xOffset, topY, xOffset + GuiSettings.getDDP(READ_BAR_WIDTH), topY + getHeight(false), readBarPaint);
		}
	}

	@Override
	protected void doCleanUp() {
		// Only the row's own reference is dropped; the renderer is not told.
		event = null;
	}
}
