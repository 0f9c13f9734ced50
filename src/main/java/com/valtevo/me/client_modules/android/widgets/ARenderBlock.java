package com.valtevo.me.client_modules.android.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * A Drawable that can be clicked (or the like) and thus be made selected at some points.
 */

public abstract class ARenderBlock extends ADrawable {
	/**
	 * Starts true so a new block is treated as needing layout. It stays true until setDirty(false)
	 * is called.
	 */
	private boolean dirty = true;
	protected boolean selected = false;
	protected boolean selectable = false;
	protected boolean clickable = false;
	protected boolean drawBackground = true;
	private IBlockClickListener clickListener;
	protected IDrawable contentBack = new ColorDrawable(Color.WHITE);

	protected IDrawable contentBackSelected = new ColorDrawable(Color.GRAY);

	public void setClickListener(IBlockClickListener nuListener) {
		this.clickListener = nuListener;
	}

	public void setBounds(Rect nuBounds) {
		setBounds(nuBounds.left, nuBounds.top, nuBounds.right, nuBounds.bottom);
	}

	@Override
	public Rect getBounds() {
		// Returns the live Rect, not a copy. Changing it directly skips the dirty tracking and the
		// background bounds update in setBounds.
		return bounds;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Only a change in width or height marks the block dirty; moving it does not. The |= keeps
		// an earlier dirty flag set.
		dirty |= (bounds.right - bounds.left) != (right - left) || (bounds.bottom - bounds.top) != (bottom - top);
		bounds.left = left;
		bounds.top = top;
		bounds.right = right;
		bounds.bottom = bottom;
		// The background drawables follow the block's bounds. Null backgrounds are skipped.
		if (contentBack != null) {
			contentBack.setBounds(left, top, right, bottom);
		}
		if (contentBackSelected != null) {
			contentBackSelected.setBounds(left, top, right, bottom);
		}
	}

	/**
	 * Paints the content at the given offset from the bounds' top left.
	 * 
	 * @param quickMode
	 *            if true, drawing will be done without AA and other speed consuming options.
	 */
	@Override
	public boolean paint(Canvas c, int xOffset, int yOffset, boolean quickMode) {
		// Picks the background by selected alone, whether or not the block is selectable. A null
		// drawable simply draws nothing.
		if (drawBackground) {
			if (selected) {
				if (contentBackSelected != null) {
					contentBackSelected.paint(c, xOffset, yOffset, quickMode);
				}
			} else {
				if (contentBack != null) {
					contentBack.paint(c, xOffset, yOffset, quickMode);
				}
			}
		}
		/* Paint our content over the background. */
		return paintContent(c, bounds.left + xOffset, bounds.top + yOffset, bounds.width(), quickMode);
	}

	/**
	 * Paints the content at the given position in the canvas.
	 * 
	 * @param contentWidth
	 *            the maximum width this block can occupy.
	 * @param quickMode
	 *            if true, drawing will be done without AA and other speed consuming options.
	 */
	protected abstract boolean paintContent(Canvas c, int xOffset, int yOffset, int contentWidth, boolean quickMode);

	/**
	 * 
	 * @return the height this block wants to occupy. If this is unknown, this will return 0.
	 */
	public abstract int getHeight();

	protected final boolean isSelectable() {
		return selectable;
	}

	public final boolean isClickable() {
		return clickable;
	}

	/**
	 * Specifies whether this block can be clicked at all.
	 * 
	 * @param nowClickable
	 *            true, if the block shall be clickable.
	 */
	public void setClickable(boolean nowClickable) {
		// Marked dirty only on a real change, because subclasses size their content by clickable
		// (AFrameRenderBlock pads 7 instead of 4).
		if (clickable != nowClickable) {
			setDirty(true);
		}
		this.clickable = nowClickable;
	}

	/**
	 * Specifies whether this block has a selected and unselected state.
	 * 
	 * @param nowSelectable
	 *            selectable as above if true
	 */
	public void setSelectable(boolean nowSelectable) {
		if (nowSelectable != this.selectable) {
			this.setDirty(true);
		}
		this.selectable = nowSelectable;
	}

	/**
	 * Does not mark dirty: selection changes only colours, never size.
	 */
	public void setSelected(boolean nowSelected) {
		this.selected = nowSelected;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public void cleanUp() {
		// After this, clicked, touchDown and touchUp do nothing until a new listener is set.
		this.clickListener = null;
	}

	public boolean isDirty() {
		return dirty;
	}

	protected void setDirty(boolean b) {
		dirty = b;
	}

	/**
	 * Either may be null to skip that background. The new drawables get no bounds until the next
	 * setBounds call.
	 */
	public void setBackgroundDrawable(IDrawable nuBack, IDrawable nuBackSelected) {
		contentBack = nuBack;
		contentBackSelected = nuBackSelected;
	}

	public IDrawable getBackground() {
		return contentBack;
	}

	public IDrawable getBackgroundSelected() {
		return contentBackSelected;
	}

	/**
	 * allow the background rect not to be painted, so that eg images are displayed without background.
	 */
	public void setDrawBackground(boolean drawIt) {
		this.drawBackground = drawIt;
	}

	public void clicked() {
		if (clickListener != null) {
			clickListener.handleClick(this);
		}
	}

	/** Can be called when the user has touched the block, but not yet released it. */
	public void touchDown(float x, float y) {
		if (clickListener != null) {
			clickListener.handleTouchDown(this);
		}
	}

	public void touchUp(float x, float y) {
		if (clickListener != null) {
			clickListener.handleTouchUp(this);
		}
	}

	public static interface IBlockClickListener {
		public void handleClick(ARenderBlock clicked);

		public void handleTouchDown(ARenderBlock which);

		public void handleTouchUp(ARenderBlock which);
	}

}
