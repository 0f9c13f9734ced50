/*
 * A fixed-height list row that paints a loading icon. On its first paint after construction or
 * resetWithNewTag, it schedules one handleFirstDisplay call on the UI thread through its container
 * list. The tag carries what the handler needs for the next page, and resetWithNewTag rearms the
 * report. cleanUp releases the icon and reinit builds a new one.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;

/**
 * The last row of a list that loads its elements page by page. The first time it is shown after
 * a reset, it tells its handler, which loads the next page; meanwhile it shows a loading icon.
 */
public class LoadingMoreRow extends ADynamicListRow {

	/**
	 * Told the first time the row is shown after a reset.
	 */
	public static interface IFirstTimeShownHandler {
		public void handleFirstDisplay(LoadingMoreRow firstDisplayed);
	}

	/**
	 * Passed through GuiSettings.getDDP each time to get the row height.
	 */
	private static final int HEIGHT = 48;

	private LoadingIcon loadingIcon;
	private final boolean animated;
	private IFirstTimeShownHandler firstShownHandler;
	private Object tag;
	/**
	 * Set on the first paint so the handler is told once per reset.
	 */
	private boolean shown = false;
	private final Rect iconRect = new Rect();

	/**
	 * @param animated
	 *            true if the loading icon runs; false shows it still.
	 */
	public LoadingMoreRow(Context c, boolean animated) {
		this.animated = animated;
		reinit(c);
	}

	/**
	 * Makes the row usable again after a cleanUp.
	 */
	public void reinit(Context c) {
		// Creates an icon only when none exists, so calling reinit on a live row keeps its current
		// icon.
		if (loadingIcon == null) {
			loadingIcon = new LoadingIcon(c);
			loadingIcon.setActive(animated);
		}
	}

	public void setFirstShownHandler(IFirstTimeShownHandler handler) {
		firstShownHandler = handler;
	}

	/**
	 * Sets the tag, telling which page the handler loads next, and lets the row report its next
	 * showing again.
	 */
	public void resetWithNewTag(Object nuTag) {
		tag = nuTag;
		shown = false;
	}

	public Object getTag() {
		return tag;
	}

	@Override
	public int getHeight(boolean recompute) {
		return GuiSettings.getDDP(HEIGHT);
	}

	@Override
	public boolean paint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
		drawBackground(c, xOffset, topY, contentWidth, selected);
		LoadingIcon icon = loadingIcon;
		if (icon != null) {
			// The icon gets the whole row rectangle; getHeight(false) returns the same fixed
			// height as a recompute would.
			iconRect.set(xOffset, topY, xOffset + contentWidth, topY + getHeight(false));
			icon.paintYourself(c, iconRect);
		}
		if (!shown) {
			// shown is set even when no handler or list is present yet, so a handler set later is
			// not told until the next resetWithNewTag.
			shown = true;
			final IFirstTimeShownHandler handler = firstShownHandler;
			DynamicListView list = containerList;
			if (handler != null && list != null) {
				// Not while the list paints: the handler may change the list.
				list.runInUiThread(new Runnable() {
					@Override
					public void run() {
						handler.handleFirstDisplay(LoadingMoreRow.this);
					}
				});
			}
		}
		// When animated, returning true keeps the list repainting so the icon moves.
		return animated;
	}

	@Override
	protected void doCleanUp() {
		if (loadingIcon != null) {
			loadingIcon.cleanUp();
		}
		// Once the field is null, paint skips the icon until reinit creates a new one.
		loadingIcon = null;
	}
}
