/*
 * Keeps a DynamicListView in step with a subclass's data list. doRepopulateView maps the existing
 * rows by data identity, reuses those whose element is still present, creates rows for new
 * elements and cleans up the rest. It then updates the loading row and rebuilds the list.
 * refillList puts the four row groups into the list in a fixed order. Changing the pre- or
 * post-rows triggers the same rebuild, and the first showing of the loading row calls
 * handleFirstDisplay, which asks the subclass to load using the row's tag.
 */
package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.os.Looper;

import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Fills a {@link DynamicListView} with one row per data element, made by a row factory, between
 * fixed rows before (pre-rows) and after them (post-rows). When the data can be loaded in pages, a
 * loading row follows the data rows; once it shows, the next page is loaded. Rows of elements that
 * stay are kept when the list is filled again.
 */
public abstract class AListHandler implements ADynamicListRow.IRowClickListener, LoadingMoreRow.IFirstTimeShownHandler {

	/**
	 * Null after cleanUp; every rebuild checks it first.
	 */
	protected DynamicListView listView;
	protected IRowFactory rowFactory;
	protected Context context;
	protected final ArrayList<IDynamicListRow> preRows = new ArrayList<IDynamicListRow>();
	protected final ArrayList<IDynamicListRow> postRows = new ArrayList<IDynamicListRow>();
	/**
	 * Replaced as a whole on each repopulation, and only in synchronized methods.
	 */
	private ArrayList<IRowFactory.IHandledRow> dataRows = new ArrayList<IRowFactory.IHandledRow>();
	/**
	 * Present only while canLoadMoreElements was true at the last repopulation.
	 */
	private LoadingMoreRow loadingMoreRow;

	public AListHandler(Context context, DynamicListView listView, IRowFactory rowFactory) {
		this.context = context;
		this.listView = listView;
		this.rowFactory = rowFactory;
	}

	/**
	 * @return the elements to show, in order.
	 */
	protected abstract ArrayList<Object> getCurrentData();

	/**
	 * @return the text the list shows while it has no rows.
	 */
	protected abstract String getEmptyMessage();

	/**
	 * @return true if more elements can be loaded after the current ones.
	 */
	protected abstract boolean canLoadMoreElements();

	/**
	 * @return what loadMoreElements gets to know which elements come next.
	 */
	protected abstract Object getMoreElementsTriggerTag();

	/**
	 * Loads the next elements; the subclass fills the list again when they have come.
	 */
	protected abstract void loadMoreElements(Object tag);

	/**
	 * Fills the list again from getCurrentData(), on the UI thread.
	 * 
	 * @param animate
	 *            false shows new rows at once instead of unfolding them.
	 */
	public void repopulateView(final boolean animate) {
		// On the main thread it runs at once; otherwise it is queued through the list's host, and
		// dropped when there is no list.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			doRepopulateView(animate);
		} else if (listView != null) {
			listView.runInUiThread(new Runnable() {
				@Override
				public void run() {
					doRepopulateView(animate);
				}
			});
		}
	}

	/**
	 * Synchronized with the pre- and post-row methods, so a rebuild never sees those lists half
	 * changed.
	 */
	private synchronized void doRepopulateView(boolean animate) {
		DynamicListView list = listView;
		if (list == null) {
			return;
		}
		// Matched by identity, not equals: an equal but new object gets a new row. For a duplicate
		// element, the first occurrence takes the old row and the second gets a new one.
		IdentityHashMap<Object, IRowFactory.IHandledRow> oldRows = new IdentityHashMap<Object, IRowFactory.IHandledRow>();
		for (IRowFactory.IHandledRow row : dataRows) {
			oldRows.put(row.getData(), row);
		}
		ArrayList<IRowFactory.IHandledRow> nuRows = new ArrayList<IRowFactory.IHandledRow>();
		for (Object data : getCurrentData()) {
			// remove rather than get, so that whatever is left afterwards is exactly the set of
			// rows to clean up.
			IRowFactory.IHandledRow row = oldRows.remove(data);
			if (row == null) {
				row = rowFactory.createRow(context, list, data);
				// The handler listens for clicks on the rows it has made.
				if (row instanceof ADynamicListRow) {
					((ADynamicListRow) row).setRowClickListener(this);
				}
				// Without animation a new row shows at full height at once; reused rows keep their
				// state.
				if (!animate && row instanceof AExpandingListRow) {
					((AExpandingListRow) row).shortcutAnimation();
				}
			}
			nuRows.add(row);
		}
		for (IRowFactory.IHandledRow gone : oldRows.values()) {
			gone.cleanUp();
		}
		dataRows = nuRows;
		if (canLoadMoreElements()) {
			if (loadingMoreRow == null) {
				loadingMoreRow = new LoadingMoreRow(context, true);
				loadingMoreRow.setFirstShownHandler(this);
			}
			Object tag = getMoreElementsTriggerTag();
			// A new tag, or a null one, resets the row so that its first showing triggers another
			// load; the same tag leaves the row alone, so one page is not requested twice.
			if (tag == null || !tag.equals(loadingMoreRow.getTag())) {
				loadingMoreRow.resetWithNewTag(tag);
			}
		} else if (loadingMoreRow != null) {
			loadingMoreRow.cleanUp();
			loadingMoreRow = null;
		}
		// Set on every repopulation, since the message may depend on the current data.
		list.setEmptyMessage(getEmptyMessage());
		refillList();
	}

	/**
	 * Puts the pre-rows, data rows, loading row and post-rows into the list.
	 */
	private synchronized void refillList() {
		DynamicListView list = listView;
		if (list == null) {
			return;
		}
		// false only detaches the rows, because this handler still owns and reuses them.
		list.clearSynched(false);
		for (IDynamicListRow row : preRows) {
			list.addRowSynch(row);
		}
		for (IDynamicListRow row : dataRows) {
			list.addRowSynch(row);
		}
		if (loadingMoreRow != null) {
			list.addRowSynch(loadingMoreRow);
		}
		for (IDynamicListRow row : postRows) {
			list.addRowSynch(row);
		}
		// One repaint after the whole batch of additions.
		list.postInvalidate();
	}

	@Override
	public void handleFirstDisplay(LoadingMoreRow firstDisplayed) {
		// The row's tag tells the subclass which elements to load.
		loadMoreElements(firstDisplayed.getTag());
	}

	public synchronized void addPreRow(IDynamicListRow row) {
		// Adding a row that is already present does nothing, as does removing one that is absent;
		// otherwise the list is rebuilt at once.
		if (!preRows.contains(row)) {
			preRows.add(row);
			refillList();
		}
	}

	public synchronized void removePreRow(IDynamicListRow row) {
		if (preRows.remove(row)) {
			refillList();
		}
	}

	public synchronized void addPostRow(IDynamicListRow row) {
		if (!postRows.contains(row)) {
			postRows.add(row);
			refillList();
		}
	}

	public synchronized void removePostRow(IDynamicListRow row) {
		if (postRows.remove(row)) {
			refillList();
		}
	}

	public void postInvalidate() {
		DynamicListView list = listView;
		if (list != null) {
			list.postInvalidate();
		}
	}

	/**
	 * Cleans up the data rows and lets go of the list. Pre- and post-rows belong to the caller.
	 */
	public synchronized void cleanUp() {
		// The rows are detached from the list first, and then the owned ones are cleaned up.
		if (listView != null) {
			listView.clearSynched(false);
		}
		for (IDynamicListRow row : dataRows) {
			row.cleanUp();
		}
		dataRows.clear();
		if (loadingMoreRow != null) {
			loadingMoreRow.cleanUp();
			loadingMoreRow = null;
		}
		listView = null;
	}
}
