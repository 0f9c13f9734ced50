/*
 * Keeps the deck's buttons in one ordered list and shows them through ButtonPage objects added to
 * a shared FlipView. A button's index in that list is its deck position: page n shows indexes n·9
 * to n·9+8, row by row. The "+" is kept last unless in bundle mode. Touches, keys and trackball
 * reach the page under the user, which updates the focus and drag state here and reports presses
 * and removals to the listener. Changes from other callers are posted to the FlipView, so they run
 * in turn with touch handling and painting.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.widgets.FlipHeader;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.IDrawable;
import com.valtevo.me.client_modules.android.widgets.IFlipPageHost;
import com.valtevo.me.client_modules.android.widgets.IInvalidationListener;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lays the channel buttons of the deck out on as many flip pages as they need, a grid of
 * COLUMNS x ROWS each, in the order of their positions; an add button ("+") follows the last
 * channel. A tap opens a channel or, on "+", the store. A long press picks a button up: it can be
 * dropped on another place, also on a neighbour channel page, or on the remove strip that then
 * shows at the top of the page, which unsubscribes the channel.
 */
public class ButtonPageManager implements IInvalidationListener {

	/**
	 * Told what the user does with the buttons.
	 */
	public static interface IPageManagerListener {
		/**
		 * @param targetPosition
		 *            the position a channel added now would get.
		 */
		public void handleAddButtonPressed(short targetPosition);

		/**
		 * Called on a tap, or on the centre key, on a channel button that has the focus.
		 */
		public void handleButtonPressed(ServiceButton btn);

		/**
		 * The button was dropped on the remove strip; it is no longer on the deck.
		 */
		public void handleButtonRemoved(ServiceButton btn);
	}

	/**
	 * The place of one channel on the deck.
	 */
	public static class ServicePosition {
		public long serviceID;
		/**
		 * Index of the channel in the deck's button order, as getServicePositions reports it.
		 */
		public short position;

		public ServicePosition(long serviceID, short position) {
			this.serviceID = serviceID;
			this.position = position;
		}
	}

	public static final int COLUMNS = 3;
	public static final int ROWS = 3;
	public static final int BUTTONS_PER_PAGE = COLUMNS * ROWS;
	/**
	 * Milliseconds a finger must rest on a movable button before it is picked up; passed to
	 * postDelayed.
	 */
	private static final long LONG_PRESS_TIME = 600;

	private final Activity activity;
	private final FlipView flipView;
	/**
	 * Index in the FlipView where this manager's first page is inserted; the FlipView may hold
	 * other pages around them.
	 */
	private final int pageIndex;
	/**
	 * Services having any of these tags get no button.
	 */
	private final ArrayList<String> ignoreTags = new ArrayList<String>();
	/**
	 * Deck order: service buttons sorted by deck position, then the "+" unless in bundle mode.
	 * Pages index into this list, so every change is followed by updatePages.
	 */
	private final ArrayList<MovableButton> buttons = new ArrayList<MovableButton>();
	/**
	 * This manager's pages in order; page i has number i.
	 */
	private final ArrayList<ButtonPage> pages = new ArrayList<ButtonPage>();
	private final AddButton addButton = new AddButton();
	private IDrawable pageBackground;
	private IDrawable contentBackground;
	private IPageManagerListener listener;
	private boolean bundleMode = false;
	/**
	 * Focused button, painted highlighted; cleared whenever its button leaves the list.
	 */
	private MovableButton selected;

	/** The button being dragged, with the finger's place in the page holding it. */
	private MovableButton dragged;
	/**
	 * Finger position in the coordinates of the page showing the drag. All pages share it, since a
	 * drag can cross them.
	 */
	private final PointF dragPoint = new PointF();
	/** False while the finger rests at the page edge it was just carried across. */
	private boolean edgeArmed = true;

	public ButtonPageManager(Activity activity, FlipView flipView, int pageIndex) {
		this.activity = activity;
		this.flipView = flipView;
		this.pageIndex = pageIndex;
	}

	public void addIgnoreTag(String tag) {
		ignoreTags.add(tag);
	}

	public void setPageBackground(IDrawable background) {
		pageBackground = background;
	}

	public void setContentBackground(IDrawable background) {
		contentBackground = background;
	}

	public void setListener(IPageManagerListener nuListener) {
		listener = nuListener;
	}

	/**
	 * In bundle mode the deck shows the channels of a bundle: there is no "+" and no removing.
	 */
	public void setBundleMode(boolean nuBundleMode) {
		bundleMode = nuBundleMode;
	}

	private boolean isIgnored(IService service) {
		for (String tag : ignoreTags) {
			if (service.hasTag(tag)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search over the service buttons only, so the "+" is never returned.
	 */
	private ServiceButton findButton(long serviceID) {
		for (MovableButton button : buttons) {
			if (button instanceof ServiceButton && ((ServiceButton) button).getService().getID() == serviceID) {
				return (ServiceButton) button;
			}
		}
		return null;
	}

	/**
	 * Shows one button per service, in the order of their deck positions (as stored through
	 * getServicePositions), leaving out the services with an ignore tag. Buttons of services
	 * already shown are kept.
	 */
	public void repopulate(IService[] services) {
		ArrayList<MovableButton> nuButtons = new ArrayList<MovableButton>();
		for (IService service : services) {
			if (service == null || isIgnored(service)) {
				continue;
			}
			// An existing button is kept and given the new service object, so focus and identity
			// survive a refresh.
			ServiceButton button = findButton(service.getID());
			if (button == null) {
				button = new ServiceButton(service, this);
			} else {
				button.setService(service);
			}
			nuButtons.add(button);
		}
		// A stable sort: services at the same position keep the engine's order.
		Collections.sort(nuButtons, new Comparator<MovableButton>() {
			@Override
			public int compare(MovableButton a, MovableButton b) {
				// Services that are not Service instances get Short.MAX_VALUE and sort behind any
				// lower deck position.
				return getDeckPosition(a) - getDeckPosition(b);
			}
		});
		for (MovableButton old : buttons) {
			// The "+" is shared across refreshes and never cleaned up here; every other dropped
			// button is.
			if (!nuButtons.contains(old) && old != addButton) {
				old.cleanUp();
			}
		}
		buttons.clear();
		buttons.addAll(nuButtons);
		// Focus on a dropped button would point outside the deck, so it is cleared.
		if (selected != null && !buttons.contains(selected)) {
			selected = null;
		}
		updatePages();
	}

	private static int getDeckPosition(MovableButton button) {
		// Only called while sorting nuButtons, which holds service buttons only, so the cast
		// holds.
		IService service = ((ServiceButton) button).getService();
		return (service instanceof Service) ? ((Service) service).getDeckPosition() : Short.MAX_VALUE;
	}

	/**
	 * Puts the "+" last and makes the number of pages fit the buttons.
	 */
	private void updatePages() {
		// Removing first and then appending keeps the "+" exactly once and last.
		buttons.remove(addButton);
		if (!bundleMode) {
			buttons.add(addButton);
		}
		// Ceiling division with at least one page. 8 channels plus the "+" are 9 buttons and one
		// page, 9 channels plus the "+" are 10 buttons and two pages, and an empty bundle still
		// gets one page.
		int needed = Math.max(1, (buttons.size() + BUTTONS_PER_PAGE - 1) / BUTTONS_PER_PAGE);
		while (pages.size() > needed) {
			// Surplus pages go from the end, so the remaining pages keep their numbers and button
			// ranges.
			ButtonPage gone = pages.remove(pages.size() - 1);
			flipView.removePage(gone);
			gone.cleanUp();
		}
		while (pages.size() < needed) {
			// The first page goes at pageIndex, clamped to the FlipView's page count. Each further
			// page goes right after this manager's last page, so the pages stay together.
			int insertAt = pages.isEmpty() ? Math.min(pageIndex, flipView.getPages().size()) : flipView
			    .getPageIndex(pages.get(pages.size() - 1)) + 1;
			// The number is the page's index in pages, which fixes its button range.
			ButtonPage page = new ButtonPage(pages.size());
			pages.add(page);
			flipView.addPage(page, insertAt);
		}
		flipView.postInvalidate();
	}

	/**
	 * @return the positions of the channels on the deck, in order.
	 */
	public ArrayList<ServicePosition> getServicePositions() {
		ArrayList<ServicePosition> positions = new ArrayList<ServicePosition>();
		for (int i = 0; i < buttons.size(); i++) {
			MovableButton button = buttons.get(i);
			if (button instanceof ServiceButton) {
				// The position is the list index. The "+" is skipped, but being last it shifts no
				// channel: [A, B, +] yields A at 0 and B at 1.
				positions.add(new ServicePosition(((ServiceButton) button).getService().getID(), (short) i));
			}
		}
		return positions;
	}

	/**
	 * @return the channel button that has the focus, or null.
	 */
	public ServiceButton getSelectedButton() {
		return (selected instanceof ServiceButton) ? (ServiceButton) selected : null;
	}

	/**
	 * Gives the focus to the button of the service, if it is on the deck.
	 */
	public void focusOn(long serviceID) {
		ServiceButton button = findButton(serviceID);
		if (button != null) {
			selected = button;
			flipView.postInvalidate();
		}
	}

	/**
	 * Runs on the FlipView's queue. A service that is ignored or already shown is skipped;
	 * otherwise its button is appended after the channels, and updatePages puts the "+" back
	 * behind it.
	 */
	public void addButtonAsynch(final IService service) {
		flipView.post(new Runnable() {
			@Override
			public void run() {
				if (!isIgnored(service) && findButton(service.getID()) == null) {
					buttons.remove(addButton);
					buttons.add(new ServiceButton(service, ButtonPageManager.this));
					updatePages();
				}
			}
		});
	}

	/**
	 * Repaints the button of the service, for example after its events changed.
	 */
	public void invalidateServiceButton(IService service) {
		// Repaints the whole FlipView rather than one button.
		flipView.postInvalidate();
	}

	public void removeButtonToService(final IService service) {
		flipView.post(new Runnable() {
			@Override
			public void run() {
				ServiceButton button = findButton(service.getID());
				if (button != null) {
					removeButton(button);
				}
			}
		});
	}

	/**
	 * Drops the focus, cleans the button and refits the pages, which may remove the last page.
	 */
	private void removeButton(MovableButton button) {
		buttons.remove(button);
		if (selected == button) {
			selected = null;
		}
		button.cleanUp();
		updatePages();
	}

	public void replaceButtonService(final IService oldService, final IService replacement) {
		flipView.post(new Runnable() {
			@Override
			public void run() {
				// The button keeps its place and focus; only its service changes.
				ServiceButton button = findButton(oldService.getID());
				if (button != null) {
					button.setService(replacement);
					flipView.postInvalidate();
				}
			}
		});
	}

	@Override
	public void invalidated() {
		flipView.postInvalidate();
	}

	/**
	 * Cleans every button including the "+", takes the pages out of the FlipView and forgets the
	 * listener, focus and drag.
	 */
	public void cleanUp() {
		for (MovableButton button : buttons) {
			button.cleanUp();
		}
		buttons.clear();
		for (ButtonPage page : pages) {
			flipView.removePage(page);
			page.cleanUp();
		}
		pages.clear();
		listener = null;
		selected = null;
		dragged = null;
	}

	/**
	 * The "+" reports its own index, which equals the number of channels: with 5 channels it sends
	 * 5, the place a new channel would take.
	 */
	private void pressed(MovableButton button) {
		IPageManagerListener l = listener;
		if (l == null) {
			return;
		}
		if (button == addButton) {
			l.handleAddButtonPressed((short) buttons.indexOf(addButton));
		} else if (button instanceof ServiceButton) {
			l.handleButtonPressed((ServiceButton) button);
		}
	}

	/**
	 * The "+" button: opens the store to add a channel.
	 */
	private static class AddButton extends MovableButton {
		private final Paint paint = new Paint();
		private final RectF rect = new RectF();

		AddButton() {
			paint.setAntiAlias(true);
		}

		@Override
		public boolean isMovable() {
			return false;
		}

		@Override
		public void paint(Canvas c, int xOffset, int yOffset, boolean highlighted) {
			// The square is the cell's shorter side, less the padding on two sides and 16 further
			// units for the label, at least 1 pixel. It is centred horizontally and starts one
			// padding below the cell top.
			int padding = GuiSettings.getDDP(4);
			int size = Math.max(1, Math.min(bounds.width(), bounds.height()) - 2 * padding - GuiSettings.getDDP(16));
			float left = bounds.left + xOffset + (bounds.width() - size) / 2f;
			float top = bounds.top + yOffset + padding;
			rect.set(left, top, left + size, top + size);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(highlighted ? PluginColors.selectionColor : Color.LTGRAY);
			c.drawRoundRect(rect, size / 8f, size / 8f, paint);
			paint.setColor(Color.WHITE);
			// The cross's bars are size/8 thick and run over the middle half of the square.
			float bar = size / 8f;
			c.drawRect(rect.centerX() - bar / 2, top + size / 4f, rect.centerX() + bar / 2, top + size * 3 / 4f, paint);
			c.drawRect(left + size / 4f, rect.centerY() - bar / 2, left + size * 3 / 4f, rect.centerY() + bar / 2, paint);
			String label = StringProvider.instance().getString((short) 13);
			paint.setTextSize(GuiSettings.getDDP(12));
			paint.setColor(PluginColors.listscreen_Headline);
			// The baseline goes one padding under the square, plus the negative ascent, so the
			// label's top sits there.
			c.drawText(label, rect.centerX() - paint.measureText(label) / 2, top + size + padding - paint.ascent(), paint);
		}
	}

	/**
	 * One page of buttons: buttons firstButton .. firstButton + BUTTONS_PER_PAGE - 1.
	 */
	private class ButtonPage implements FlipView.IFlipPage, Runnable {
		/**
		 * Page number within this manager; multiplied by BUTTONS_PER_PAGE it gives the index of
		 * the page's first button.
		 */
		private final int number;
		/**
		 * Set through setParentingPageHost; until then the size getters return 0.
		 */
		private IFlipPageHost host;
		private FlipHeader.AHeaderDrawable header;
		/**
		 * Button under the finger since ACTION_DOWN. It is cleared when the finger moves too far
		 * or the press becomes a drag.
		 */
		private MovableButton touched;
		private float downX;
		private float downY;
		/**
		 * Sums the trackball's x movement until it passes ±0.4; y stays 0.
		 */
		private final PointF trackballCollector = new PointF();
		private final Paint removePaint = new Paint();

		ButtonPage(int number) {
			this.number = number;
			header = PluginLayout.pageHeaderFactory.createHeader(activity, ResourceTranslator.getString(activity,
			    "channels_page_name"));
			removePaint.setAntiAlias(true);
		}

		private int firstButton() {
			// Page 2 starts at button 18.
			return number * BUTTONS_PER_PAGE;
		}

		private int getWidth() {
			return (host == null) ? 0 : host.getMyWidth(this);
		}

		private int getHeight() {
			return (host == null) ? 0 : host.getMyHeight(this);
		}

		private int getRemoveStripHeight() {
			return GuiSettings.getDDP(40);
		}

		/**
		 * Sets the bounds of the buttons of this page to their cells.
		 */
		private void layoutButtons() {
			int margin = GuiSettings.getDDP(8);
			// The page less an 8-unit margin on each side is split into COLUMNS × ROWS float
			// cells. With a width of 300 pixels and a margin of 8, cells are 94.67 wide, and the
			// second column runs from round(8 + 94.67) = 103 to round(103 + 94.67) = 198.
			float cellWidth = (getWidth() - 2 * margin) / (float) COLUMNS;
			float cellHeight = (getHeight() - 2 * margin) / (float) ROWS;
			// Only this page's slice of the list is laid out; a short last page leaves its later
			// cells empty.
			for (int i = 0; i < BUTTONS_PER_PAGE && firstButton() + i < buttons.size(); i++) {
				int left = Math.round(margin + (i % COLUMNS) * cellWidth);
				int top = Math.round(margin + (i / COLUMNS) * cellHeight);
				buttons.get(firstButton() + i).bounds.set(left, top, Math.round(left + cellWidth), Math.round(top
				    + cellHeight));
			}
		}

		/**
		 * @return the position under the point, which may lie beyond the last button.
		 */
		private int getPositionAt(float x, float y) {
			int margin = GuiSettings.getDDP(8);
			// Clamped to the grid, so points in the margins count as the nearest cell. With width
			// 300 and margin 8, x = 150 gives 142 · 3 / 284 = 1.5, which is column 1. The result
			// may lie past the last button.
			int column = (int) Math.max(0, Math.min(COLUMNS - 1, (x - margin) * COLUMNS / (getWidth() - 2 * margin)));
			int row = (int) Math.max(0, Math.min(ROWS - 1, (y - margin) * ROWS / (getHeight() - 2 * margin)));
			return firstButton() + row * COLUMNS + column;
		}

		private MovableButton getButtonAt(float x, float y) {
			// The buttons may have moved since the page was painted last.
			layoutButtons();
			int position = getPositionAt(x, y);
			if (position < buttons.size()) {
				MovableButton button = buttons.get(position);
				// The cell bounds leave out the margins, so a touch there, clamped to an outer
				// cell, finds no button.
				if (button.bounds.contains((int) x, (int) y)) {
					return button;
				}
			}
			return null;
		}

		@Override
		public void paint(Canvas c, int xOffset) {
			int width = getWidth();
			int height = getHeight();
			// The page background fills the page; the content background is inset by 4 units.
			if (pageBackground != null) {
				pageBackground.setBounds(0, 0, width, height);
				pageBackground.paint(c, xOffset, 0, false);
			}
			if (contentBackground != null) {
				int margin = GuiSettings.getDDP(4);
				contentBackground.setBounds(margin, margin, width - margin, height - margin);
				contentBackground.paint(c, xOffset, 0, false);
			}
			layoutButtons();
			for (int i = firstButton(); i < firstButton() + BUTTONS_PER_PAGE && i < buttons.size(); i++) {
				MovableButton button = buttons.get(i);
				// The dragged button is left out here and drawn last, on top, under the finger.
				if (button != dragged) {
					button.paint(c, xOffset, 0, button == touched || button == selected);
				}
			}
			// The drag is drawn only on the page the FlipView centres, since every page of this
			// manager shares dragged and dragPoint.
			if (dragged != null && isDragPage()) {
				if (!bundleMode) {
					// The strip turns solid red while the finger is over it, where a release
					// removes the channel.
					boolean over = dragPoint.y < getRemoveStripHeight();
					removePaint.setColor(over ? Color.RED : Color.argb(160, 200, 0, 0));
					c.drawRect(xOffset, 0, xOffset + width, getRemoveStripHeight(), removePaint);
					String remove = StringProvider.instance().getString((short) 106);
					removePaint.setColor(Color.WHITE);
					removePaint.setTextSize(GuiSettings.getDDP(16));
					c.drawText(remove, xOffset + (width - removePaint.measureText(remove)) / 2, (getRemoveStripHeight()
					    - removePaint.ascent() - removePaint.descent()) / 2, removePaint);
				}
				// The offsets move the button's own cell so its centre lands on the finger: a cell
				// centred at (150, 100) with the finger at (170, 60) is drawn 20 right and 40 up.
				int dx = Math.round(dragPoint.x - dragged.bounds.centerX());
				int dy = Math.round(dragPoint.y - dragged.bounds.centerY());
				dragged.paint(c, xOffset + dx, dy, true);
			}
		}

		private boolean isDragPage() {
			return flipView.getCurrentlyCenteredPage() == this;
		}

		@Override
		public boolean handleTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				touched = getButtonAt(x, y);
				if (touched != null && touched.isMovable()) {
					// Only movable buttons schedule the long press; the "+" can be tapped but
					// never picked up.
					flipView.postDelayed(this, LONG_PRESS_TIME);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragged != null) {
					dragTo(x, y);
				} else if (Math.hypot(x - downX, y - downY) > GuiSettings.CLICK_TOLERANCE) {
					touched = null;
					flipView.removeCallbacks(this);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The pending long press is cancelled on every release.
				flipView.removeCallbacks(this);
				if (dragged != null) {
					drop();
				} else if (touched != null) {
					// A tap focuses the button before the listener hears of it.
					selected = touched;
					pressed(touched);
				}
				touched = null;
				break;
			default:
				// Other actions, such as a cancel, end any drag without a drop: the button stays
				// where dragTo last put it and is not removed.
				flipView.removeCallbacks(this);
				dragged = null;
				touched = null;
			}
			host.invalidateMe(this);
			// True only while a button is being dragged.
			return dragged != null;
		}

		/**
		 * The long press: picks the touched button up.
		 */
		@Override
		public void run() {
			// touched may have been cleared before this delayed call runs, so it is checked again.
			if (touched != null && touched.isMovable()) {
				dragged = touched;
				selected = touched;
				touched = null;
				edgeArmed = true;
				// The drag starts at the down point until the first move reports the finger.
				dragPoint.set(downX, downY);
				host.invalidateMe(this);
			}
		}

		/**
		 * Moves the dragged button with the finger: the buttons make room at the place under it,
		 * and at the left or right edge it goes over to the neighbour page.
		 */
		private void dragTo(float x, float y) {
			dragPoint.set(x, y);
			int edge = GuiSettings.getDDP(20);
			// The edge zones are 20 units wide. Entering one while armed asks the host to hand the
			// drag to the neighbour page, and if the host takes it, this page stops.
			boolean atEdge = x < edge || x > getWidth() - edge;
			if (atEdge && edgeArmed && host.dragToNeighbourPage(this, dragged, (int) x, (int) y, true)) {
				return;
			}
			// Leaving the edge zone re-arms the hand-over. handleDragableEntered disarms it, so a
			// button just carried over does not bounce back while the finger stays at the edge.
			edgeArmed |= !atEdge;
			// Over the remove strip the order is left alone, except in bundle mode, where no strip
			// is shown.
			if (y >= getRemoveStripHeight() || bundleMode) {
				// The target never passes the last channel, so the "+" stays last; moving A to
				// position 2 in [A, B, C, +] gives [B, C, A, +].
				int target = Math.min(getPositionAt(x, y), lastMovablePosition());
				if (buttons.indexOf(dragged) != target) {
					buttons.remove(dragged);
					buttons.add(target, dragged);
				}
			}
		}

		private int lastMovablePosition() {
			// Last index before the "+": [A, B, +] gives 1.
			return buttons.size() - 1 - (buttons.contains(addButton) ? 1 : 0);
		}

		private void drop() {
			MovableButton button = dragged;
			// dragged is cleared first, so the page paints the button in its cell again; the
			// button keeps the place dragTo gave it.
			dragged = null;
			if (!bundleMode && dragPoint.y < getRemoveStripHeight() && button instanceof ServiceButton) {
				// The button leaves the list before the listener is told, so the listener sees the
				// deck without it.
				removeButton(button);
				IPageManagerListener l = listener;
				if (l != null) {
					l.handleButtonRemoved((ServiceButton) button);
				}
			}
		}

		@Override
		public boolean acceptsDragable(FlipView.IDragable dragable) {
			// Only the button this manager is dragging is taken, and only while a drag runs.
			return dragable == dragged && dragged != null;
		}

		@Override
		public void handleDragableEntered(FlipView.IDragable dragable, int x, int y) {
			edgeArmed = false;
			dragPoint.set(x, y);
			host.invalidateMe(this);
		}

		/**
		 * The arrows move the focus through the grid; beyond the left or right column they flip
		 * the page. The centre key presses the focused button.
		 */
		@Override
		public int handleKeyInput(int keyCode, KeyEvent event) {
			// The index of the page's final button, or less than firstButton on an empty page.
			int last = Math.min(buttons.size(), firstButton() + BUTTONS_PER_PAGE) - 1;
			int current = buttons.indexOf(selected);
			// Back returns -3 whatever the focus.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				return -3;
			}
			// With the focus elsewhere or nowhere, left and right return -1 and 1 at once.
			if (current < firstButton() || current > last) {
				// No focus on this page yet: up or down puts it on the first button.
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					return -1;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					return 1;
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					// An empty page returns -4 for up and -5 for down instead of focusing.
					if (last < firstButton()) {
						return (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? -4 : -5;
					}
					selected = buttons.get(firstButton());
					host.invalidateMe(this);
					return 0;
				default:
					// -9 for keys the page does not handle.
					return -9;
				}
			}
			int column = (current - firstButton()) % COLUMNS;
			int target;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (column == 0) {
					return -1;
				}
				target = current - 1;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Right also leaves the page from the last button, even outside the last column.
				if (column == COLUMNS - 1 || current == last) {
					return 1;
				}
				target = current + 1;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				target = current - COLUMNS;
				// Up from the top row returns -4.
				if (target < firstButton()) {
					return -4;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				target = current + COLUMNS;
				if (target > last) {
					// Down returns -5 only from the last row. From a higher row, a column with no
					// button below lands on the last button: with 5 buttons numbered 0 to 4, down
					// from 2 goes to 4, and down from 4 returns -5.
					if ((current - firstButton()) / COLUMNS == (last - firstButton()) / COLUMNS) {
						return -5;
					}
					target = last;
				}
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// The centre and enter keys press the focused button without moving the focus.
				pressed(buttons.get(current));
				return 0;
			default:
				return -9;
			}
			selected = buttons.get(target);
			host.invalidateMe(this);
			return 0;
		}

		@Override
		public int handleTrackBallInput(MotionEvent event) {
			trackballCollector.x += event.getX();
			// Small movements add up: 0.2 then 0.3 sums to 0.5 and returns 1, after which the sum
			// starts at 0 again.
			if (trackballCollector.x > 0.4f) {
				trackballCollector.set(0, 0);
				return 1;
			} else if (trackballCollector.x < -0.4f) {
				trackballCollector.set(0, 0);
				return -1;
			}
			return 0;
		}

		@Override
		public void setParentingPageHost(IFlipPageHost container) {
			host = container;
		}

		@Override
		public void sizeChanged(int oldPageWidth, int oldPageHeight, int nuPageWidth, int nuPageHeight) {
		}

		@Override
		public FlipHeader.AHeaderDrawable getHeader() {
			return header;
		}

		@Override
		public boolean isOpaque() {
			// Opaque only when a page background paints the whole page.
			return pageBackground != null;
		}

		@Override
		public void cleanUp() {
			// Cancels a pending long press so it cannot run on a cleaned page.
			flipView.removeCallbacks(this);
			if (header != null) {
				header.cleanUp();
			}
			header = null;
		}
	}
}
