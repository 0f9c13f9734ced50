/*
 * Fills a DynamicListView through an AListHandler subclass whose data, paging flag and load
 * requests are plain fields that the test sets and reads. repopulateView rebuilds the list as
 * pre-rows, then one row per element, then an optional loading row, then post-rows. Rows whose
 * element is still present are reused and the others are cleaned up. Painting the loading row
 * leads to a request for the next page, and that request only arrives once the main looper is
 * idled.
 */
package com.valtevo.me.client_modules.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;

import java.util.ArrayList;
import java.util.Arrays;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Filling a list from data: pre-rows, one row per element, the loading row, post-rows; rows of
 * elements that stay are kept; the loading row asks for the next page once it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AListHandlerTest {

	/**
	 * A 40 px test row holding one data element; the handler's row factory builds one for each
	 * element.
	 */
	static class DataRow extends DynamicListViewTest.Row implements IRowFactory.IHandledRow {
		Object data;

		DataRow(Object data) {
			super(40);
			this.data = data;
		}

		public Object getData() {
			return data;
		}

		public void setData(Object nuData) {
			data = nuData;
		}
	}

	static class Handler extends AListHandler {
		ArrayList<Object> data = new ArrayList<Object>();
		boolean more = false;
		final ArrayList<Object> loaded = new ArrayList<Object>();

		Handler(Context c, DynamicListView list) {
			super(c, list, new IRowFactory() {
				public IHandledRow createRow(Context context, DynamicListView l, Object d) {
					return new DataRow(d);
				}
			});
		}

		protected ArrayList<Object> getCurrentData() {
			return data;
		}

		protected String getEmptyMessage() {
			return "empty";
		}

		protected boolean canLoadMoreElements() {
			return more;
		}

		/**
		 * The tag is the element count at that moment, so the first page request carries 3.
		 */
		protected Object getMoreElementsTriggerTag() {
			return data.size();
		}

		protected void loadMoreElements(Object tag) {
			loaded.add(tag);
		}

		public void onClicked(IDynamicListRow clickedRow) {
		}
	}

	@Test
	public void rowsFollowTheDataBetweenFixedRows() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceTranslator.initExplicitly(activity);
		ViewListHost host = new ViewListHost(activity);
		activity.setContentView(host);
		host.layout(0, 0, 480, 400);
		DynamicListView list = new DynamicListView(host);
		Handler handler = new Handler(activity, list);
		DynamicListViewTest.Row pre = new DynamicListViewTest.Row(10);
		DynamicListViewTest.Row post = new DynamicListViewTest.Row(10);
		handler.addPreRow(pre);
		handler.addPostRow(post);
		handler.data.addAll(Arrays.asList("a", "b", "c"));
		// With more false, no loading row is added: pre, a, b, c, post gives 5 rows.
		handler.repopulateView(false);
		IDynamicListRow[] rows = list.getRows();
		assertEquals(5, rows.length);
		assertSame(pre, rows[0]);
		assertEquals("a", ((DataRow) rows[1]).data);
		assertSame(post, rows[4]);

		// "b" goes, "d" comes: a and c keep their rows, b's is cleaned up.
		handler.data = new ArrayList<Object>(Arrays.asList("c", "a", "d"));
		handler.more = true;
		handler.repopulateView(true);
		IDynamicListRow[] again = list.getRows();
		assertEquals(6, again.length);
		// The new order is pre, c, a, d, loading, post, and c and a get their old rows back in
		// their new places.
		assertSame(rows[3], again[1]);
		assertSame(rows[1], again[2]);
		assertTrue(((DataRow) rows[2]).cleanedUp);
		assertTrue(again[4] instanceof LoadingMoreRow);
		assertSame(post, again[5]);

		// Painted once, the loading row asks for the page after the 3 elements, once.
		list.onDraw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)), 0, 0);
		list.onDraw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)), 0, 0);
		// Runs what the paint left on the main looper; two paints still yield only one request.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList((Object) 3), handler.loaded);

		// Taking the pre-row off changes the list at once, without another repopulateView.
		handler.removePreRow(pre);
		assertNotSame(pre, list.getRows()[0]);
	}
}
