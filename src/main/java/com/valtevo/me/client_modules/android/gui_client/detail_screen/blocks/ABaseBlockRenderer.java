/*
 * Keeps one content block and a view, and sends every refresh through updateAppearance. That
 * method does nothing until the view exists; otherwise it calls the subclass's doUpdateAppearance
 * and marks the layout dirty. Subclasses set block before setContentView, so the first fill
 * already sees it. setBlock refills at once, and postUpdateAppearance lets other threads ask for a
 * refill. Clean-up nulls the block, which subclasses treat as nothing to draw.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.view.View;
import android.view.ViewGroup;

import com.valtevo.me.client_modules.android.widgets.AViewContainerRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;

/**
 * Base of the detail page rows: one content block shown by an inflated view. The view is filled
 * by doUpdateAppearance, which runs when the view is set, when the block changes and whenever a
 * subclass asks for it.
 */
public abstract class ABaseBlockRenderer extends AViewContainerRow {

	protected IContentBlock block;

	/**
	 * A single runnable is shared by every posted refresh, so no object is created per request.
	 */
	private final Runnable updateAppearanceRunnable = new Runnable() {
		public void run() {
			updateAppearance();
		}
	};

	/**
	 * Fills the view from the block. Runs on the UI thread.
	 */
	protected abstract void doUpdateAppearance();

	@Override
	protected void setContentView(View content, ViewGroup rootView) {
		super.setContentView(content, rootView);
		updateAppearance();
	}

	public void setBlock(IContentBlock nuBlock) {
		block = nuBlock;
		updateAppearance();
	}

	public IContentBlock getBlock() {
		return block;
	}

	@Override
	public void setContainerList(DynamicListView list) {
		super.setContainerList(list);
	}

	/**
	 * Fills the view now; call it on the UI thread.
	 */
	public void updateAppearance() {
		// Before setContentView the view is null and the call does nothing, so constructors may
		// set their fields in any order before that.
		if (view != null) {
			doUpdateAppearance();
			setLayoutDirty();
		}
	}

	/**
	 * Fills the view on the UI thread; callable from any thread.
	 */
	public void postUpdateAppearance() {
		// Each field is read once into a local, so the null check and the post see the same value.
		final DynamicListView listCopy = containerList;
		final View viewCopy = view;
		if (listCopy != null) {
			// The list's UI runner is preferred; without a list the view's post is used, and with
			// neither the request is dropped.
			listCopy.runInUiThread(updateAppearanceRunnable);
		} else if (viewCopy != null) {
			viewCopy.post(updateAppearanceRunnable);
		}
	}

	/**
	 * Measures the view again before the next paint, and repaints.
	 */
	public void setLayoutDirty() {
		layoutDirty = true;
		// postInvalidate is Android's repaint request that may be called from any thread.
		postInvalidate();
	}

	/**
	 * The activity resumes: hook up what the row listens to.
	 */
	public void onResume() {
	}

	/**
	 * The activity pauses: unhook what the row listens to.
	 */
	public void onPause() {
	}

	@Override
	protected void doCleanUp() {
		// From here on the subclasses' doUpdateAppearance returns early on the null block.
		block = null;
		super.doCleanUp();
	}
}
