/*
 * Stacks an array of render blocks vertically inside a scroll page, paints the blocks that meet
 * the clip, and routes taps and touches to the block under the point. The layout is redone lazily
 * from the width the container reports and from each block's dirty flag, both when painting and
 * when the scroll code asks for the content height. Replacing the blocks cleans up only those that
 * are not carried over, and cleanUp drops all blocks and the container.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;

/**
 * A scroll page showing a column of render blocks, each as wide as the page less a margin and as
 * high as it wants to be. Taps go to the block under them.
 */
public abstract class AContentScrollPage extends AScrollPage {

	/**
	 * Gap around and between blocks, in design units that GuiSettings.getDDP turns into pixels.
	 */
	private static final int MARGIN = 6;

	private ARenderBlock[] blocks = new ARenderBlock[0];
	private int backgroundColor = android.graphics.Color.WHITE;
	private int contentHeight = 0;
	/**
	 * -1 forces the next layout; replaceContentBlocks resets it to that.
	 */
	private int layoutWidth = -1;
	/**
	 * The block that got the touch-down, so the touch-up reaches the same block even if the finger
	 * has left it.
	 */
	private ARenderBlock touchedBlock;
	/**
	 * Sums the horizontal trackball movement until it passes the step threshold.
	 */
	private float trackBallCollector = 0;
	/**
	 * Reused by every paint rather than allocated each time.
	 */
	private final Rect clip = new Rect();

	/**
	 * Shows these blocks instead of the current ones, which are cleaned up.
	 */
	public void replaceContentBlocks(ARenderBlock[] nuBlocks) {
		ARenderBlock[] old = blocks;
		// Null is stored as an empty array, so the loops never meet null.
		blocks = (nuBlocks == null) ? new ARenderBlock[0] : nuBlocks;
		layoutWidth = -1;
		// Each old block is compared by identity with every new one, and a block passed in again
		// survives: old {A, B} and new {B, C} clean up only A.
		for (ARenderBlock block : old) {
			boolean kept = false;
			for (ARenderBlock nu : blocks) {
				kept |= nu == block;
			}
			if (!kept) {
				block.cleanUp();
			}
		}
		if (container != null) {
			container.invalidateMe(this);
		}
	}

	@Override
	public void setBackgroundColor(int nuBackgroundColor) {
		backgroundColor = nuBackgroundColor;
		super.setBackgroundColor(nuBackgroundColor);
	}

	/**
	 * Stacks the blocks for the page width; a block's height may depend on its width.
	 */
	private void layoutBlocks(int width) {
		int margin = GuiSettings.getDDP(MARGIN);
		// The layout is redone when the width has changed or any block reports itself dirty.
		boolean dirty = width != layoutWidth;
		for (ARenderBlock block : blocks) {
			dirty |= block.isDirty();
		}
		if (!dirty) {
			return;
		}
		layoutWidth = width;
		int top = margin;
		for (ARenderBlock block : blocks) {
			// The block first gets a height of one pixel, so it knows its width before it reports
			// the height it wants for that width.
			block.setBounds(margin, top, width - margin, top + 1);
			int height = block.getHeight();
			block.setBounds(margin, top, width - margin, top + height);
			// Empty blocks add no margin: blocks of 40, 0 and 30 px with a margin of 6 start at 6,
			// 52 and 52, and the content ends at 88.
			top += height + ((height > 0) ? margin : 0);
		}
		contentHeight = top;
	}

	@Override
	protected int getCurrentContentHeight() {
		if (container != null) {
			layoutBlocks(container.getMyWidth(this));
		}
		return contentHeight;
	}

	@Override
	protected boolean paint(Canvas c, int xOffset, float currentYOffset) {
		// Painting needs the container, whereas getCurrentContentHeight also works without one.
		layoutBlocks(container.getMyWidth(this));
		c.getClipBounds(clip);
		c.drawColor(backgroundColor);
		int yOffset = Math.round(currentYOffset);
		boolean repaint = false;
		for (ARenderBlock block : blocks) {
			Rect bounds = block.getBounds();
			// Only blocks that overlap the clip rectangle after the scroll shift are painted.
			if (bounds.bottom + yOffset >= clip.top && bounds.top + yOffset <= clip.bottom) {
				repaint |= block.paint(c, xOffset, yOffset, false);
			}
		}
		return repaint;
	}

	private ARenderBlock getBlockAt(float x, float y) {
		for (ARenderBlock block : blocks) {
			// The point is compared with the laid-out bounds as given, and the first block that
			// contains it wins.
			if (block.getBounds().contains((int) x, (int) y)) {
				return block;
			}
		}
		return null;
	}

	@Override
	protected void handleClick(float x, float y) {
		ARenderBlock block = getBlockAt(x, y);
		if (block != null && block.isClickable()) {
			block.clicked();
		}
	}

	@Override
	protected void handleTouchDown(float x, float y) {
		touchedBlock = getBlockAt(x, y);
		if (touchedBlock != null && touchedBlock.isClickable()) {
			// A block is highlighted only if it is selectable, but touchDown still reaches any
			// clickable block.
			touchedBlock.setSelected(touchedBlock.isSelectable());
			touchedBlock.touchDown(x, y);
		}
	}

	@Override
	protected void handleTouchUp(float x, float y) {
		ARenderBlock block = touchedBlock;
		// Cleared before the call, so that each touch-down pairs with exactly one touch-up.
		touchedBlock = null;
		if (block != null && block.isClickable()) {
			block.setSelected(false);
			block.touchUp(x, y);
		}
	}

	/**
	 * Sideways movement flips the page, as on the other pages.
	 */
	@Override
	public int handleTrackBallInput(MotionEvent event) {
		trackBallCollector += event.getX();
		// Movement adds up: 0.3 and then 0.2 make 0.5 and flip the page forward, and the sum
		// starts again at 0.
		if (Math.abs(trackBallCollector) > 0.4f) {
			int result = (trackBallCollector > 0) ? 1 : -1;
			trackBallCollector = 0;
			return result;
		}
		return 0;
	}

	@Override
	public boolean isOpaque() {
		// True because paint fills the whole clip with the background colour before drawing any
		// block.
		return true;
	}

	@Override
	public void cleanUp() {
		replaceContentBlocks(null);
		container = null;
	}
}
