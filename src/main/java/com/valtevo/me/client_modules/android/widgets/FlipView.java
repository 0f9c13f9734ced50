package com.valtevo.me.client_modules.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;

import java.util.ArrayList;

/**
 * A view that shows one of several pages side by side and flips between them: a horizontal drag
 * moves the pages along, and on release they settle on the nearest page, or on the next one in
 * the direction of a fling. Over the pages runs a header strip with the pages' headers, under
 * them an optional row of dots for the pages.
 * <p>
 * The pages are painted into this view's canvas, moved down to the top of the page area, so a
 * page's own coordinates start at 0 (see {@link #getMyTop}); a page's x offset is its place in
 * the row of pages. Touch events reach the centred page in the same coordinates.
 */
public class FlipView extends View implements IFlipPageHost {

	/**
	 * A page of the flip view.
	 */
	public static interface IFlipPage {
		public void setParentingPageHost(IFlipPageHost container);

		public void sizeChanged(int oldPageWidth, int oldPageHeight, int nuPageWidth, int nuPageHeight);

		/**
		 * @return 1 to flip to the next page, -1 to the previous one, 0 otherwise.
		 */
		public int handleTrackBallInput(MotionEvent event);

		/**
		 * Paints the page; its left edge lies at xOffset.
		 */
		public void paint(Canvas c, int xOffset);

		/**
		 * @return true while the page uses the gesture for itself (for example to drag
		 *         something), so the view does not flip.
		 */
		public boolean handleTouchEvent(MotionEvent event);

		/**
		 * @return 1 to flip to the next page, -1 to the previous one, 0 if the key was used, -3
		 *         for a back key the page leaves to the screen, -4 or -5 for up or down the page
		 *         had no use for, -9 for any other unused key.
		 */
		public int handleKeyInput(int keyCode, KeyEvent event);

		public void cleanUp();

		/**
		 * @return true if an item dragged from another page may enter this one.
		 */
		public boolean acceptsDragable(IDragable dragable);

		/**
		 * A dragged item entered the page at the given point; the page now holds the drag.
		 */
		public void handleDragableEntered(IDragable dragable, int x, int y);

		public FlipHeader.AHeaderDrawable getHeader();

		/**
		 * @return true if the page covers its whole area, so nothing needs to be painted under
		 *         it.
		 */
		public boolean isOpaque();
	}

	/**
	 * Something a page lets the user drag, possibly over to a neighbour page.
	 */
	public static interface IDragable {
	}

	/**
	 * Told when another page comes to rest in the centre.
	 */
	public static interface IPageFocusListener {
		public void pageFocusChanged(IFlipPage focusPage);
	}

	/** Settling on a page takes 300 ms, in nanoseconds. */
	private static final long FLIP_TIME = 300L * 1000 * 1000;

	private final ArrayList<IFlipPage> pages = new ArrayList<IFlipPage>();
	private final ArrayList<IPageFocusListener> focusListeners = new ArrayList<IPageFocusListener>();
	private IDrawable background;
	private boolean showHeader = true;
	private int headerHeight = 0;
	private float headerWidthPercentage = 0.5f;
	private boolean showPageIndicator = true;
	private final Paint indicatorActivePaint = new Paint();
	private final Paint indicatorInactivePaint = new Paint();
	private GradientDrawable indicatorBack;

	/** In pages: 0 centres the first page, 1.5 lies halfway between the second and the third. */
	private float position = 0;
	private Interpolators.Interpolator flipInterpolator;
	private int centeredIndex = -1;
	private IFlipPage centeredPage;
	private final MotionEventHistory motionEventHistory = new MotionEventHistory(15);
	/** The page that gets the events of the current gesture, until the view flips instead. */
	private IFlipPage gesturePage;
	private boolean flipping = false;
	private float downX;
	private float downY;
	private float downPosition;

	public FlipView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		indicatorActivePaint.setAntiAlias(true);
		indicatorActivePaint.setColor(Color.WHITE);
		indicatorInactivePaint.setAntiAlias(true);
		indicatorInactivePaint.setColor(Color.GRAY);
	}

	//
	// Pages
	//

	public void addPage(IFlipPage page) {
		addPage(page, pages.size());
	}

	/**
	 * Inserts the page at the index (clamped to the page count). The centred page stays centred.
	 */
	public void addPage(IFlipPage page, int index) {
		synchronized (pages) {
			index = Math.max(0, Math.min(index, pages.size()));
			settle();
			pages.add(index, page);
			if (pages.size() > 1 && index <= Math.round(position)) {
				position += 1;
				downPosition += 1;
			}
		}
		page.setParentingPageHost(this);
		if (getWidth() > 0) {
			page.sizeChanged(0, 0, getWidth(), getPageHeight());
		}
		updateCenteredPage();
		postInvalidate();
	}

	/**
	 * Adds the page from the UI thread.
	 */
	public void addPageAsynch(final IFlipPage page, final int index) {
		post(new Runnable() {
			@Override
			public void run() {
				addPage(page, index);
			}
		});
	}

	/**
	 * Takes the page out, without cleaning it up. The centred page stays centred if it remains.
	 */
	public void removePage(IFlipPage page) {
		synchronized (pages) {
			int index = pages.indexOf(page);
			if (index < 0) {
				return;
			}
			settle();
			pages.remove(index);
			if (index < Math.round(position) || position > pages.size() - 1) {
				position = Math.max(0, position - 1);
			}
			if (gesturePage == page) {
				gesturePage = null;
			}
		}
		updateCenteredPage();
		postInvalidate();
	}

	/**
	 * Takes all pages out, without cleaning them up.
	 */
	public void removeAllPages() {
		synchronized (pages) {
			pages.clear();
			position = 0;
			flipInterpolator = null;
			gesturePage = null;
		}
		centeredIndex = -1;
		centeredPage = null;
		postInvalidate();
	}

	/**
	 * @return the page's index, or -1 if it is not shown here.
	 */
	public int getPageIndex(IFlipPage page) {
		synchronized (pages) {
			return pages.indexOf(page);
		}
	}

	/**
	 * @return a copy of the pages, left to right.
	 */
	public ArrayList<IFlipPage> getPages() {
		synchronized (pages) {
			return new ArrayList<IFlipPage>(pages);
		}
	}

	public IFlipPage getCurrentlyCenteredPage() {
		synchronized (pages) {
			int index = getCurrentlyCenteredPageIndex();
			return (index >= 0 && index < pages.size()) ? pages.get(index) : null;
		}
	}

	/**
	 * @return the index of the centred page; while the pages settle, of the page they settle on.
	 */
	public short getCurrentlyCenteredPageIndex() {
		synchronized (pages) {
			Interpolators.Interpolator interpolator = flipInterpolator;
			float target = (interpolator != null) ? interpolator.getEndY() : position;
			return (short) (pages.isEmpty() ? -1 : Math.max(0, Math.min(pages.size() - 1, Math.round(target))));
		}
	}

	/**
	 * Ends a running flip on its target page.
	 */
	private void settle() {
		Interpolators.Interpolator interpolator = flipInterpolator;
		if (interpolator != null) {
			position = interpolator.getEndY();
			flipInterpolator = null;
		}
	}

	/**
	 * Centres the page with the given index at once; an index beyond the pages centres the last.
	 */
	public void flipImmediatelyToPageIndex(byte index) {
		synchronized (pages) {
			flipInterpolator = null;
			position = Math.max(0, Math.min(pages.size() - 1, index));
		}
		updateCenteredPage();
		postInvalidate();
	}

	/**
	 * Lets the pages settle on the given index.
	 */
	private void flipTo(int index) {
		synchronized (pages) {
			index = Math.max(0, Math.min(pages.size() - 1, index));
			long now = System.nanoTime();
			flipInterpolator = new Interpolators.HyperbelInterpolator(position, index, now, now + FLIP_TIME);
		}
		updateCenteredPage();
		postInvalidate();
	}

	public void addPageFocusListener(IPageFocusListener listener) {
		synchronized (focusListeners) {
			if (!focusListeners.contains(listener)) {
				focusListeners.add(listener);
			}
		}
	}

	public void removePageFocusListener(IPageFocusListener listener) {
		synchronized (focusListeners) {
			focusListeners.remove(listener);
		}
	}

	/**
	 * Tells the focus listeners when another page is centred, or the pages start settling on
	 * another page. Not while a finger drags the pages.
	 */
	private void updateCenteredPage() {
		if (flipping) {
			return;
		}
		int index = getCurrentlyCenteredPageIndex();
		final IFlipPage page = getCurrentlyCenteredPage();
		if (index == centeredIndex && page == centeredPage) {
			return;
		}
		centeredIndex = index;
		centeredPage = page;
		IPageFocusListener[] listeners;
		synchronized (focusListeners) {
			listeners = focusListeners.toArray(new IPageFocusListener[focusListeners.size()]);
		}
		for (IPageFocusListener listener : listeners) {
			listener.pageFocusChanged(page);
		}
	}

	//
	// Looks
	//

	public void setBackground(IDrawable nuBackground) {
		background = nuBackground;
		postInvalidate();
	}

	public void setHeaderHeight(int height) {
		int oldHeight = getPageHeight();
		headerHeight = height;
		if (getPageHeight() != oldHeight) {
			notifySizeChanged(getWidth(), oldHeight, getWidth(), getPageHeight());
		}
		requestLayout();
	}

	/**
	 * @param percentage
	 *            the width of one page header as part of the view's width, 0.35 for 35 percent.
	 */
	public void setHeaderWidthPercentage(float percentage) {
		headerWidthPercentage = percentage;
		postInvalidate();
	}

	public void showHeader(boolean show) {
		if (show != showHeader) {
			int oldHeight = getPageHeight();
			showHeader = show;
			notifySizeChanged(getWidth(), oldHeight, getWidth(), getPageHeight());
		}
	}

	public void setShowPageIndicator(boolean show) {
		if (show != showPageIndicator) {
			int oldHeight = getPageHeight();
			showPageIndicator = show;
			notifySizeChanged(getWidth(), oldHeight, getWidth(), getPageHeight());
		}
	}

	/**
	 * The colours of the gradient behind the page dots, top to bottom.
	 */
	public void setPageIndicatorBackGradient(int[] colors) {
		indicatorBack = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
	}

	public void setPagIndicatorColors(int activeColor, int inactiveColor) {
		indicatorActivePaint.setColor(activeColor);
		indicatorInactivePaint.setColor(inactiveColor);
	}

	private int getPageTop() {
		return showHeader ? headerHeight : 0;
	}

	private int getIndicatorHeight() {
		return showPageIndicator ? GuiSettings.getDDP(14) : 0;
	}

	private int getPageHeight() {
		return Math.max(0, getHeight() - getPageTop() - getIndicatorHeight());
	}

	//
	// IFlipPageHost: page coordinates start at the top of the page area.
	//

	@Override
	public void runInUiThread(Runnable run) {
		post(run);
	}

	@Override
	public void invalidateMe(IFlipPage page) {
		postInvalidate();
	}

	@Override
	public int getMyWidth(IFlipPage page) {
		return getWidth();
	}

	@Override
	public int getMyHeight(IFlipPage page) {
		return getPageHeight();
	}

	@Override
	public int getMyTop(IFlipPage page) {
		return 0;
	}

	@Override
	public int getMyBottom(IFlipPage page) {
		return getPageHeight();
	}

	@Override
	public void invalidateInMyCoordinates(int left, int top, int right, int bottom) {
		invalidate(left, top + getPageTop(), right, bottom + getPageTop());
	}

	@Override
	public boolean dragToNeighbourPage(IFlipPage page, IDragable dragable, int x, int y, boolean isTouchScreen) {
		int width = getWidth();
		IFlipPage neighbour;
		int index;
		int direction = (x < width / 2) ? -1 : 1;
		synchronized (pages) {
			index = pages.indexOf(page) + direction;
			if (pages.indexOf(page) < 0 || index < 0 || index >= pages.size()) {
				return false;
			}
			neighbour = pages.get(index);
			if (!neighbour.acceptsDragable(dragable)) {
				return false;
			}
			if (gesturePage == page) {
				gesturePage = neighbour;
			}
		}
		flipTo(index);
		// The finger stays where it is; the neighbour page comes under it.
		neighbour.handleDragableEntered(dragable, x, y);
		return true;
	}

	//
	// Drawing
	//

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int oldPageHeight = Math.max(0, oldh - getPageTop() - getIndicatorHeight());
		notifySizeChanged(oldw, oldPageHeight, w, getPageHeight());
	}

	private void notifySizeChanged(int oldw, int oldPageHeight, int w, int pageHeight) {
		for (IFlipPage page : getPages()) {
			page.sizeChanged(oldw, oldPageHeight, w, pageHeight);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int pageTop = getPageTop();
		int pageHeight = getPageHeight();
		boolean repaint = false;
		Interpolators.Interpolator interpolator = flipInterpolator;
		if (interpolator != null) {
			long now = System.nanoTime();
			position = interpolator.getValue(now);
			if (now > interpolator.getEndX()) {
				settle();
			}
			repaint = true;
		}
		ArrayList<IFlipPage> current = getPages();
		if (background != null) {
			background.setBounds(0, 0, width, getHeight());
			repaint |= background.paint(canvas, 0, 0, flipping || interpolator != null);
		}
		canvas.save();
		canvas.translate(0, pageTop);
		for (int i = 0; i < current.size(); i++) {
			int xOffset = Math.round((i - position) * width);
			if (xOffset >= width || xOffset + width <= 0) {
				continue;
			}
			canvas.save();
			canvas.clipRect(xOffset, 0, xOffset + width, pageHeight);
			current.get(i).paint(canvas, xOffset);
			canvas.restore();
		}
		canvas.restore();
		if (showHeader && headerHeight > 0) {
			repaint |= FlipHeader.paint(canvas, current, position, width, headerHeight, headerWidthPercentage);
		}
		if (showPageIndicator && current.size() > 0) {
			paintPageIndicator(canvas, current.size(), width, pageTop + pageHeight);
		}
		if (repaint) {
			postInvalidate();
		}
	}

	private void paintPageIndicator(Canvas canvas, int pageCount, int width, int top) {
		int height = getIndicatorHeight();
		if (indicatorBack != null) {
			indicatorBack.setBounds(0, top, width, top + height);
			indicatorBack.draw(canvas);
		}
		float radius = height / 5f;
		float spacing = radius * 3;
		float left = (width - (pageCount - 1) * spacing) / 2f;
		int centered = getCurrentlyCenteredPageIndex();
		for (int i = 0; i < pageCount; i++) {
			canvas.drawCircle(left + i * spacing, top + height / 2f, radius, (i == centered) ? indicatorActivePaint
			    : indicatorInactivePaint);
		}
	}

	//
	// Input
	//

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionEvent pageEvent = MotionEvent.obtain(event);
		pageEvent.offsetLocation(0, -getPageTop());
		try {
			return handleTouch(event, pageEvent);
		} finally {
			pageEvent.recycle();
		}
	}

	private boolean handleTouch(MotionEvent event, MotionEvent pageEvent) {
		motionEventHistory.add(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			flipInterpolator = null;
			flipping = false;
			downX = event.getX();
			downY = event.getY();
			downPosition = position;
			gesturePage = getCurrentlyCenteredPage();
			if (gesturePage != null) {
				gesturePage.handleTouchEvent(pageEvent);
			}
			return true;
		}
		if (!flipping && gesturePage != null) {
			// The page sees each event first; while it holds the gesture, the view does not flip.
			boolean pageHoldsGesture = gesturePage.handleTouchEvent(pageEvent);
			float dx = event.getX() - downX;
			float dy = event.getY() - downY;
			if (!pageHoldsGesture && action == MotionEvent.ACTION_MOVE && Math.abs(dx) > GuiSettings.CLICK_TOLERANCE
			    && Math.abs(dx) > Math.abs(dy)) {
				// The view takes the gesture over: the page sees it end.
				flipping = true;
				MotionEvent cancel = MotionEvent.obtain(pageEvent);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				gesturePage.handleTouchEvent(cancel);
				cancel.recycle();
			}
		}
		if (flipping) {
			dragPages(event);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean wasFlipping = flipping;
			flipping = false;
			gesturePage = null;
			motionEventHistory.clear();
			// A tap while the pages settle has stopped the settling: they settle from where they are.
			if ((wasFlipping || position != Math.round(position)) && flipInterpolator == null) {
				flipTo(Math.round(position));
			}
			updateCenteredPage();
		}
		postInvalidate();
		return true;
	}

	/**
	 * Moves the pages with the finger; on release they settle on a page.
	 */
	private void dragPages(MotionEvent event) {
		int width = Math.max(1, getWidth());
		int lastIndex = Math.max(0, pages.size() - 1);
		float nuPosition = downPosition - (event.getX() - downX) / width;
		// Beyond the first and the last page the pages follow only half as far.
		if (nuPosition < 0) {
			nuPosition /= 2;
		} else if (nuPosition > lastIndex) {
			nuPosition = lastIndex + (nuPosition - lastIndex) / 2;
		}
		position = nuPosition;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float speed = getReleaseSpeed(event);
			int target = Math.round(position);
			if (Math.abs(speed) >= GuiSettings.MIN_FLING_SPEED) {
				// A fling to the left shows the next page.
				target = (speed < 0) ? (int) Math.floor(downPosition) + 1 : (int) Math.ceil(downPosition) - 1;
			}
			flipTo(target);
		}
	}

	/**
	 * @return the horizontal speed of the last 200 ms of the gesture, in pixels per second.
	 */
	private float getReleaseSpeed(MotionEvent release) {
		long timeDiff = 0;
		float xDiff = 0;
		for (int i = 0; i < motionEventHistory.size(); i++) {
			MotionEventHistory.HistoryMotionEvent old = motionEventHistory.get(i);
			timeDiff = release.getEventTime() - old.time;
			xDiff = release.getX() - old.x;
			if (timeDiff > 200) {
				break;
			}
		}
		return (timeDiff <= 0) ? 0 : xDiff * 1000f / timeDiff;
	}

	/**
	 * Keys go to the centred page; back is always left to the screen, since no page uses it (some
	 * answer 0 for every key).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		IFlipPage page = getCurrentlyCenteredPage();
		if (page == null || keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		int result = page.handleKeyInput(keyCode, event);
		if (result == 1 || result == -1) {
			flipTo(getCurrentlyCenteredPageIndex() + result);
			return true;
		}
		return result == 0 || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		IFlipPage page = getCurrentlyCenteredPage();
		if (page == null) {
			return super.onTrackballEvent(event);
		}
		int result = page.handleTrackBallInput(event);
		if (result != 0) {
			flipTo(getCurrentlyCenteredPageIndex() + result);
		}
		return true;
	}

	/**
	 * Cleans up all pages and takes them out.
	 */
	public void cleanUp() {
		for (IFlipPage page : getPages()) {
			page.cleanUp();
		}
		removeAllPages();
		synchronized (focusListeners) {
			focusListeners.clear();
		}
		background = null;
	}
}
