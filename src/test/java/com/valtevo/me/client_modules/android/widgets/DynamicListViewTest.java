/*
 * Lays four fixed-height test rows into a 480 by 300 px DynamicListView and checks paint
 * positions, hit-testing, scrolling and focus against their heights. setUp attaches every row with
 * a click listener that records into clicked, then paints once, because the row tops checked
 * afterwards come from that paint. Touches are built with explicit event times so the test
 * controls the speed: long pauses make a drag plain, and short gaps make a tap.
 */
package com.valtevo.me.client_modules.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * List layout and hit-testing: rows stack by their heights, taps reach the row under them also
 * when the list is scrolled, drags scroll within the content, keys move the focus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicListViewTest {

	private ViewListHost host;
	private DynamicListView list;
	/**
	 * Same size as the laid-out host, so a paint covers exactly the visible 300 px.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
	private final ArrayList<IDynamicListRow> clicked = new ArrayList<IDynamicListRow>();

	/** A row of fixed height that records where it was painted. */
	static class Row extends ADynamicListRow {
		final int height;
		/**
		 * MIN_VALUE marks a row that the list never painted.
		 */
		int paintedAt = Integer.MIN_VALUE;
		boolean focused;
		boolean cleanedUp;

		Row(int height) {
			this.height = height;
		}

		public int getHeight(boolean recompute) {
			return height;
		}

		public boolean paint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
			paintedAt = topY;
			return false;
		}

		public void setFocused(boolean hasFocus) {
			focused = hasFocus;
		}

		protected void doCleanUp() {
			cleanedUp = true;
		}
	}

	/**
	 * Heights of 100, 150, 120 and 200 put the row tops at 0, 100, 250 and 370 in content
	 * coordinates.
	 */
	private final Row[] rows = { new Row(100), new Row(150), new Row(120), new Row(200) };

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		host = new ViewListHost(activity);
		list = new DynamicListView(host);
		host.measure(480, 300);
		host.layout(0, 0, 480, 300);
		for (Row row : rows) {
			row.setRowClickListener(new ADynamicListRow.IRowClickListener() {
				public void onClicked(IDynamicListRow clickedRow) {
					clicked.add(clickedRow);
				}
			});
			list.addRowSynch(row);
		}
		list.onDraw(canvas, 0, 0);
	}

	/**
	 * Down time 0 and x 100 are fixed; only the action, y and event time vary.
	 */
	private void touch(int action, float y, long time) {
		MotionEvent event = MotionEvent.obtain(0, time, action, 100, y, 0);
		list.onTouchEvent(event);
		event.recycle();
	}

	/**
	 * Down and up are 50 ms apart at the same y, which the list takes as a click on the row under
	 * y.
	 */
	private void tap(float y) {
		long now = android.os.SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, y, now);
		touch(MotionEvent.ACTION_UP, y, now + 50);
	}

	@Test
	public void rowsStackAndTapsHitTheRowUnderThem() {
		assertEquals(0, rows[0].paintedAt);
		assertEquals(100, rows[1].paintedAt);
		assertEquals(250, rows[2].paintedAt);
		// The fourth row starts below the 300 px of the list and is not painted.
		assertEquals(Integer.MIN_VALUE, rows[3].paintedAt);
		// 99 is the last pixel of the first row and 100 the first pixel of the second; 260 falls
		// in the third row, which spans 250 to 369.
		tap(99);
		tap(100);
		tap(260);
		assertSame(rows[0], clicked.get(0));
		assertSame(rows[1], clicked.get(1));
		assertSame(rows[2], clicked.get(2));
		// Below the last row nothing is hit.
		list.removeRow(rows[3]);
		list.removeRow(rows[2]);
		tap(290);
		assertEquals(3, clicked.size());
	}

	@Test
	public void dragScrollsTheContentAndTapsFollowIt() {
		// The finger moves 100 px up over 2 s, too slowly to fling.
		touch(MotionEvent.ACTION_DOWN, 250, 0);
		touch(MotionEvent.ACTION_MOVE, 150, 2000);
		// Held still long enough that the release is no fling.
		touch(MotionEvent.ACTION_MOVE, 150, 4000);
		touch(MotionEvent.ACTION_UP, 150, 4500);
		assertTrue(clicked.isEmpty());
		list.onDraw(canvas, 0, 0);
		// 100 px up: the first row has left the list.
		assertEquals(0, rows[1].paintedAt);
		assertEquals(150, rows[2].paintedAt);
		// y 160 now lies in the third row (content y 260).
		tap(160);
		assertSame(rows[2], clicked.get(0));
	}

	@Test
	public void pullBeyondTheEndsIsTakenBackOnRelease() throws InterruptedException {
		// Pulling 150 px down from the top moves the content past its start.
		touch(MotionEvent.ACTION_DOWN, 100, 0);
		touch(MotionEvent.ACTION_MOVE, 250, 2000);
		list.onDraw(canvas, 0, 0);
		// While the finger holds it, the list follows beyond its top.
		assertEquals(150, rows[0].paintedAt);
		touch(MotionEvent.ACTION_UP, 250, 4000);
		// The first paint after release starts the snap back; 350 ms later it has reached the top.
		list.onDraw(canvas, 0, 0);
		Thread.sleep(350);
		list.onDraw(canvas, 0, 0);
		assertEquals(0, rows[0].paintedAt);
	}

	@Test
	public void keysMoveTheFocusAndStopAtTheEnds() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		// The first down key focuses the first row; up from there is not handled and returns
		// false, so the key can go on.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down));
		assertTrue(rows[0].focused);
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up));
		for (int i = 0; i < 3; i++) {
			assertTrue(list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down));
		}
		assertTrue(rows[3].focused);
		assertFalse(rows[0].focused);
		// Down from the last row is refused the same way; the centre key clicks the focused row.
		assertFalse(list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, down));
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN,
		    KeyEvent.KEYCODE_DPAD_CENTER)));
		assertSame(rows[3], clicked.get(0));
	}

	@Test
	public void clearingKeepsOrCleansTheRows() {
		// clearSynched(false) detaches the rows without cleaning them up, so a row can be added
		// again; the form without an argument cleans them up.
		list.clearSynched(false);
		assertEquals(0, list.getRows().length);
		assertFalse(rows[0].cleanedUp);
		assertNull(rows[0].containerList);
		list.addRowSynch(rows[0]);
		assertSame(list, rows[0].containerList);
		list.clearSynched();
		assertTrue(rows[0].cleanedUp);
	}
}
