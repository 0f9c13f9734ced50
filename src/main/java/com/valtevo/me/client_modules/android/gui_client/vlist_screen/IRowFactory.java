/*
 * Lets a list handler make rows without knowing their type. createRow builds a row for one data
 * element, and IHandledRow.getData returns that element, so a click handler can find what was
 * tapped.
 */
package com.valtevo.me.client_modules.android.gui_client.vlist_screen;

import android.content.Context;

import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;

/**
 * Builds the list row for one data element of a list handler.
 */
public interface IRowFactory {

	/**
	 * A row that shows one data element.
	 */
	public static interface IHandledRow extends IDynamicListRow {
		public Object getData();

		public void setData(Object data);
	}

	public IHandledRow createRow(Context context, DynamicListView list, Object data);
}
