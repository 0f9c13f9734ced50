/*
 * Checks FlipView paging with three recording Page objects in a 480 by 800 view with a 40 px
 * header, so each page area is 760 px high. The touch helper feeds motion events straight into
 * onTouchEvent with chosen times, so drag speed is set by the gap between event times. The cases
 * then read the centred page, the focus listener's record and each page's events list. In those
 * records a touch is kept as "action@y", with y measured from the top of the page area.
 */
package com.valtevo.me.client_modules.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * Flip paging: drags and flings settle on a page, keys flip, the page area's coordinates, and a
 * dragged item going over to the neighbour page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlipViewTest {

	private FlipView flipView;
	/**
	 * Each focus change adds the newly focused page, so the last entry is the latest.
	 */
	private final ArrayList<FlipView.IFlipPage> focused = new ArrayList<FlipView.IFlipPage>();

	/** A page that records what reaches it and answers keys with a given code. */
	static class Page implements FlipView.IFlipPage {
		IFlipPageHost host;
		/**
		 * -9 is the answer for keys a page does not use, which the view leaves to the screen.
		 */
		int keyResult = -9;
		/**
		 * Returned from handleTouchEvent; true keeps the gesture with the page, so the view does
		 * not flip.
		 */
		boolean holdGesture = false;
		boolean acceptsDrag = false;
		int height;
		/**
		 * Records touches as "action@y", paints as "paint@xOffset" and dragged items entering as
		 * "entered@x".
		 */
		final ArrayList<String> events = new ArrayList<String>();

		public void setParentingPageHost(IFlipPageHost container) {
			host = container;
		}

		public void sizeChanged(int ow, int oh, int w, int h) {
			height = h;
		}

		public int handleTrackBallInput(MotionEvent event) {
			return 0;
		}

		public void paint(Canvas c, int xOffset) {
			events.add("paint@" + xOffset);
		}

		public boolean handleTouchEvent(MotionEvent event) {
			// The y is cut to an int; a down at view y 300 under the 40 px header is recorded as
			// "0@260".
			events.add(event.getAction() + "@" + (int) event.getY());
			return holdGesture;
		}

		public int handleKeyInput(int keyCode, KeyEvent event) {
			return keyResult;
		}

		public void cleanUp() {
		}

		public boolean acceptsDragable(FlipView.IDragable dragable) {
			return acceptsDrag;
		}

		public void handleDragableEntered(FlipView.IDragable dragable, int x, int y) {
			events.add("entered@" + x);
		}

		public FlipHeader.AHeaderDrawable getHeader() {
			return null;
		}

		public boolean isOpaque() {
			return true;
		}
	}

	private final Page[] pages = { new Page(), new Page(), new Page() };

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		flipView = new FlipView(activity);
		flipView.setShowPageIndicator(false);
		// The header height is set before layout, so every page is sized 800 - 40 = 760 px high.
		flipView.setHeaderHeight(40);
		for (Page page : pages) {
			flipView.addPage(page);
		}
		flipView.measure(480, 800);
		// Lays the view out at its full 480 by 800 so page widths and header offsets are fixed for
		// every case.
		flipView.layout(0, 0, 480, 800);
		flipView.addPageFocusListener(new FlipView.IPageFocusListener() {
			public void pageFocusChanged(FlipView.IFlipPage focusPage) {
				focused.add(focusPage);
			}
		});
	}

	private void touch(int action, float x, float y, long time) {
		// The down time is always 0 and the event time is what varies, so the gap between events
		// sets the drag speed; the event is recycled after use because it came from MotionEvent's
		// pool.
		MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
		flipView.onTouchEvent(event);
		event.recycle();
	}

	@Test
	public void slowDragSettlesOnNearestPageAndFlingGoesOnePage() {
		// A slow drag by less than half a page falls back to the same page.
		touch(MotionEvent.ACTION_DOWN, 400, 300, 0);
		// A 100 px drag left over a full second is slow and under half the 480 px width, so the
		// view falls back to page 0.
		touch(MotionEvent.ACTION_MOVE, 300, 302, 1000);
		touch(MotionEvent.ACTION_UP, 300, 302, 2000);
		assertEquals(0, flipView.getCurrentlyCenteredPageIndex());
		// The page saw the touch start, then a cancel when the view took the gesture over; its y
		// counts from the top of the page area, under the 40 px header.
		assertEquals("0@260", pages[0].events.get(0));
		// The cancel is at y 302 - 40 = 262, sent when the view took the drag over from the page.
		assertTrue(pages[0].events.contains(MotionEvent.ACTION_CANCEL + "@262"));
		// A quick short swipe to the left shows the next page.
		touch(MotionEvent.ACTION_DOWN, 400, 300, 3000);
		// 100 px in 40 ms counts as a fling and moves one page, even though it is less than half a
		// page.
		touch(MotionEvent.ACTION_MOVE, 340, 300, 3020);
		touch(MotionEvent.ACTION_UP, 300, 300, 3040);
		assertEquals(1, flipView.getCurrentlyCenteredPageIndex());
		assertSame(pages[1], flipView.getCurrentlyCenteredPage());
		assertSame(pages[1], focused.get(focused.size() - 1));
		// Beyond the last page nothing follows.
		flipView.flipImmediatelyToPageIndex((byte) 9);
		assertEquals(2, flipView.getCurrentlyCenteredPageIndex());
	}

	@Test
	public void tapWhileThePagesSettleLetsThemSettle() throws Exception {
		touch(MotionEvent.ACTION_DOWN, 400, 300, 0);
		touch(MotionEvent.ACTION_MOVE, 340, 300, 20);
		touch(MotionEvent.ACTION_UP, 300, 300, 40);
		// A tap 20 ms after the fling lands while the pages are still moving.
		touch(MotionEvent.ACTION_DOWN, 300, 300, 60);
		touch(MotionEvent.ACTION_UP, 300, 300, 80);
		// The 400 ms sleep lets the settling finish; the centred page painting at offset 0 shows
		// it ended exactly on a page.
		Thread.sleep(400);
		flipView.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		assertTrue(((Page) flipView.getCurrentlyCenteredPage()).events.contains("paint@0"));
	}

	@Test
	public void pageHoldingTheGestureIsNotFlipped() {
		pages[0].holdGesture = true;
		touch(MotionEvent.ACTION_DOWN, 400, 300, 0);
		touch(MotionEvent.ACTION_MOVE, 100, 300, 20);
		touch(MotionEvent.ACTION_UP, 100, 300, 40);
		assertEquals(0, flipView.getCurrentlyCenteredPageIndex());
		// With the gesture held, the page receives the down, move and up, three events, and no
		// cancel.
		assertEquals(3, pages[0].events.size());
	}

	@Test
	public void keyResultsFlipOrPassKeysOn() {
		// A key result of 1 flips to the right and -1 flips to the left.
		pages[0].keyResult = 1;
		assertTrue(flipView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN,
		    KeyEvent.KEYCODE_DPAD_RIGHT)));
		assertEquals(1, flipView.getCurrentlyCenteredPageIndex());
		pages[1].keyResult = -1;
		flipView.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, flipView.getCurrentlyCenteredPageIndex());
		// Back (-3) and unused keys (-9) are left to the screen.
		pages[0].keyResult = -3;
		// A result of -3 (back) makes onKeyDown return false, so the key falls through to the
		// screen.
		assertFalse(flipView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void insertingBeforeKeepsTheCentredPageAndPageAreaStartsAtZero() {
		flipView.flipImmediatelyToPageIndex((byte) 1);
		Page first = new Page();
		// Inserting at index 0 shifts the centred page to index 2, yet it stays the same page
		// object.
		flipView.addPage(first, 0);
		assertSame(pages[1], flipView.getCurrentlyCenteredPage());
		assertEquals(0, flipView.getPageIndex(first));
		assertEquals(0, flipView.getMyTop(first));
		// Page coordinates start at 0 under the header and end at 800 - 40 = 760; without the
		// header the full 800 px is page area.
		assertEquals(760, flipView.getMyBottom(first));
		flipView.showHeader(false);
		assertEquals(800, flipView.getMyHeight(first));
	}

	@Test
	public void removingTheCentredPageTellsOfThePageThatFollows() {
		flipView.flipImmediatelyToPageIndex((byte) 1);
		// Removing the centred page, index 1, centres the page that followed it and reports it to
		// focus listeners.
		flipView.removePage(pages[1]);
		assertSame(pages[2], focused.get(focused.size() - 1));
	}

	@Test
	public void newHeaderHeightResizesThePages() {
		assertEquals(760, pages[0].height);
		flipView.setHeaderHeight(100);
		// A new header height is pushed to the pages at once: 800 - 100 = 700.
		assertEquals(700, pages[0].height);
	}

	@Test
	public void draggedItemGoesOverToAcceptingNeighbour() {
		// The drag interface needs no methods implemented here.
		FlipView.IDragable item = new FlipView.IDragable() {
		};
		// The left neighbour of the first page does not exist; the right one must accept.
		assertFalse(flipView.dragToNeighbourPage(pages[0], item, 5, 100, true));
		// At x 475, near the right edge, the right neighbour is tried, but page 1 refuses the item
		// and nothing moves.
		assertFalse(flipView.dragToNeighbourPage(pages[0], item, 475, 100, true));
		pages[1].acceptsDrag = true;
		assertTrue(flipView.dragToNeighbourPage(pages[0], item, 475, 100, true));
		assertEquals(1, flipView.getCurrentlyCenteredPageIndex());
		// The item enters the accepting page at the x it was dragged to.
		assertEquals("entered@475", pages[1].events.get(0));
	}
}
