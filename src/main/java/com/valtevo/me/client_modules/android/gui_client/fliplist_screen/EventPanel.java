/*
 * Draws and drives the flipping event display. events and renderers are parallel lists guarded by
 * the renderers lock; they are filled from the screen's event list and updated one by one by
 * addEvent, removeEvent and invalidateEvent. The screen sets targetIndex through scrollToIndex,
 * each animationStep moves position toward it, and onDraw uses position to place the pages.
 * Touches drag position directly, and on release they pass the new index or the tapped button back
 * to the screen. Pictures still loading register the panel and cause a repaint once they arrive.
 */
package com.valtevo.me.client_modules.android.gui_client.fliplist_screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.EventRenderer;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.tools.IAnimatable;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.Utilities;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.shared.events.Action;

import java.util.ArrayList;

/**
 * Shows the events of a {@link FlipListScreen} side by side, the displayed one centred: its
 * headline, text and picture, and a bar of buttons (like, favorite, comment, action, map: the
 * map and street view actions, which the action dialog leaves out). Dragging
 * sideways flips to the neighbour, a tap on the event runs its action. The pages slide to the
 * index the screen sets, one animation step at a time.
 */
public class EventPanel extends View implements IAnimatable, IPictureChangedListener {

	/**
	 * Passed through GuiSettings.getDDP before use, as PADDING is.
	 */
	private static final int BUTTON_BAR_HEIGHT = 56;
	private static final int PADDING = 8;
	/** of the remaining distance, per animation step */
	private static final float SLIDE_FACTOR = 0.35f;

	/** button indexes in the bar */
	private static final int BUTTON_LIKE = 0, BUTTON_FAVORITE = 1, BUTTON_COMMENT = 2, BUTTON_ACTION = 3, BUTTON_MAP = 4;
	/**
	 * Entry i is the icon of button i; drawButtonBar swaps the favorite entry for a star, and the
	 * array's length sets the number of bar slots.
	 */
	private static final String[] BUTTON_DRAWABLES = { "aq_flip_like", "aq_flip_favorite", "aq_flip_comment",
			"m_sym_action_browser", "m_sym_action_map" };

	private final FlipListScreen screen;
	private final ArrayList<EventRenderer> renderers = new ArrayList<EventRenderer>();
	private final ArrayList<IPushEvent> events = new ArrayList<IPushEvent>();
	private final Paint paint = new Paint();

	/** the shown position, in events; fractions while sliding */
	private float position = 0;
	/**
	 * Index the pages slide to; only the page at this index is shifted by textScroll.
	 */
	private int targetIndex = 0;
	private float downX;
	private float downY;
	/**
	 * Position when the finger went down; a drag moves position relative to it.
	 */
	private float downPosition;
	private boolean dragging;
	/**
	 * Vertical text scroll of the target page in pixels, never below 0, reset by each
	 * scrollToIndex.
	 */
	private int textScroll = 0;

	public EventPanel(FlipListScreen screen) {
		super(screen);
		this.screen = screen;
		paint.setAntiAlias(true);
		setFocusable(false);
	}

	/**
	 * Takes the events of the screen anew and shows the first.
	 */
	public void reset() {
		resynchEvents(false);
		position = 0;
		targetIndex = 0;
	}

	public void scrollToIndex(int index) {
		targetIndex = index;
		textScroll = 0;
		postInvalidate();
	}

	public void shortcutAnimation() {
		position = targetIndex;
		postInvalidate();
	}

	public void addEvent(int index, IPushEvent event) {
		synchronized (renderers) {
			// Out-of-range indexes are clamped, so -1 inserts first and a too-large index appends.
			index = Math.max(0, Math.min(index, events.size()));
			events.add(index, event);
			renderers.add(index, createRenderer(event));
			// Inserting at or before the shown event moves position up one so the same event stays
			// shown, e.g. position 2 with an insert at 1 becomes 3; the first event of an empty
			// list leaves position at 0.
			if (index <= Math.round(position) && events.size() > 1) {
				// the shown event keeps its place
				position += 1;
			}
		}
		postInvalidate();
	}

	public void removeEvent(String id) {
		synchronized (renderers) {
			for (int i = 0; i < events.size(); i++) {
				if (events.get(i).getID().equals(id)) {
					events.remove(i);
					renderers.remove(i);
					// Only the first event with the ID is removed; removing one before the shown
					// event moves position back a page.
					if (i < Math.round(position)) {
						position -= 1;
					}
					break;
				}
			}
		}
		postInvalidate();
	}

	public void invalidateEvent(IPushEvent event) {
		synchronized (renderers) {
			int index = events.indexOf(event);
			if (index >= 0) {
				renderers.get(index).setEvent(event);
				// The width is 0 before the view is laid out, hence at least 1 is passed, as in
				// createRenderer.
				renderers.get(index).layout(Math.max(1, getWidth()));
			}
		}
		postInvalidate();
	}

	/**
	 * Takes the events of the screen again, after many changed at once.
	 * 
	 * @param animate
	 *            false shows the target index at once
	 */
	public void resynchEvents(boolean animate) {
		synchronized (renderers) {
			events.clear();
			renderers.clear();
			ArrayList<IPushEvent> all = screen.getAllPushEvents();
			// The renderers lock is taken first, then the lock of the screen's list, so the
			// screen's list stays unchanged while it is copied.
			synchronized (all) {
				for (int i = 0; i < all.size(); i++) {
					events.add(all.get(i));
					renderers.add(createRenderer(all.get(i)));
				}
			}
		}
		// Without animation, position jumps to targetIndex; targetIndex itself is kept.
		if (!animate) {
			shortcutAnimation();
		}
		postInvalidate();
	}

	public void eventsResorted() {
		resynchEvents(false);
	}

	public void bearingChanged() {
		postInvalidate();
	}

	public void handleVerticalTrackBallMovement(MotionEvent event) {
		// Trackball movement is scaled by getDDP(20) and clamped at 0, so the text can't scroll
		// above its top.
		textScroll = Math.max(0, textScroll + (int) (event.getY() * GuiSettings.getDDP(20)));
		postInvalidate();
	}

	private EventRenderer createRenderer(IPushEvent event) {
		EventRenderer ret = new EventRenderer(getContext());
		ret.setDrawFavoritesStart(true);
		ret.setEvent(event);
		ret.layout(Math.max(1, getWidth()));
		return ret;
	}

	public void pictureChanged(ILoadedPicture picture) {
		// One-shot: drawEvent registers the panel again while the picture is still loading.
		picture.removePictureChangedListener(this);
		postInvalidate();
	}

	public void animationStep() {
		float distance = targetIndex - position;
		// Paused while the finger is dragging position.
		if (distance != 0 && !dragging) {
			position = Math.abs(distance) < 0.01f ? targetIndex : position + distance * SLIDE_FACTOR;
			postInvalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		synchronized (renderers) {
			for (int i = 0; i < renderers.size(); i++) {
				renderers.get(i).layout(Math.max(1, w));
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private int getButtonBarTop() {
		return getHeight() - GuiSettings.getDDP(BUTTON_BAR_HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		canvas.drawColor(PluginColors.background);
		synchronized (renderers) {
			// Only floor(position) and the next page can be visible, e.g. position 1.3 with width
			// 480 puts page 1 at x = -144 and page 2 at x = 336.
			int first = (int) Math.floor(position);
			for (int i = Math.max(0, first); i <= first + 1 && i < renderers.size(); i++) {
				int x = (int) ((i - position) * width);
				if (x > -width && x < width) {
					drawEvent(canvas, i, x);
				}
			}
		}
		// Drawn last, so the bar lies over the pages.
		drawButtonBar(canvas);
	}

	private void drawEvent(Canvas canvas, int index, int x) {
		EventRenderer renderer = renderers.get(index);
		// Only the target page scrolls, so a neighbour sliding in starts at its top.
		int top = (index == targetIndex) ? -textScroll : 0;
		renderer.paint(canvas, x, top);
		String picUrl = Utilities.getEventPicUrl(events.get(index));
		if (picUrl != null) {
			ILoadedPicture pic = PushPluginController.instance().getPictureController().getPicture(picUrl);
			if (!pic.hasFinishedLoading()) {
				// repaints the panel once it is there
				pic.addPictureChangedListener(this);
			}
			// The picture goes below the text and above the bar and is never scaled up: with 464
			// px free across and 300 px down, an 800x600 bitmap scales by min(1, 0.58, 0.5) = 0.5
			// to 400x300, centred in the page.
			if (pic.hasFinishedLoading() && pic.picture() != null) {
				Bitmap bmp = (Bitmap) pic.picture();
				int padding = GuiSettings.getDDP(PADDING);
				int picTop = top + renderer.getHeight() + padding;
				int maxHeight = getButtonBarTop() - picTop - padding;
				if (maxHeight > 0) {
					float scale = Math.min(1f, Math.min((float) (getWidth() - 2 * padding) / bmp.getWidth(),
							(float) maxHeight / bmp.getHeight()));
					int w = (int) (bmp.getWidth() * scale);
					int h = (int) (bmp.getHeight() * scale);
					int left = x + (getWidth() - w) / 2;
					canvas.drawBitmap(bmp, null, new Rect(left, picTop, left + w, picTop + h), paint);
				}
			}
		}
	}

	private void drawButtonBar(Canvas canvas) {
		int top = getButtonBarTop();
		int size = GuiSettings.getDDP(BUTTON_BAR_HEIGHT);
		// Five equal slots; the remainder of the integer division is left empty at the right.
		int buttonWidth = getWidth() / BUTTON_DRAWABLES.length;
		paint.setColor(PluginColors.shadowColorLight);
		canvas.drawRect(0, top, getWidth(), getHeight(), paint);
		IPushEvent shown = screen.getDisplayedEvent();
		int iconSize = size - 2 * GuiSettings.getDDP(PADDING);
		for (int i = 0; i < BUTTON_DRAWABLES.length; i++) {
			String name = BUTTON_DRAWABLES[i];
			if (i == BUTTON_FAVORITE) {
				name = shown != null && shown.isFavorite() ? "aq_ratingstar_full" : "aq_ratingstar_empty";
			}
			Drawable icon = getResources().getDrawable(ResourceTranslator.getDrawableId(name));
			int left = i * buttonWidth + (buttonWidth - iconSize) / 2;
			int iconTop = top + (size - iconSize) / 2;
			icon.setBounds(left, iconTop, left + iconSize, iconTop + iconSize);
			// Disabled buttons are drawn at alpha 80 of 255.
			icon.setAlpha(isButtonEnabled(i, shown) ? 255 : 80);
			icon.draw(canvas);
		}
	}

	private boolean isButtonEnabled(int button, IPushEvent shown) {
		if (shown == null) {
			return false;
		}
		switch (button) {
		case BUTTON_LIKE:
		case BUTTON_COMMENT:
			// Like and comment are both enabled only when the social info is likable.
			return shown.getSocialInfo() != null && shown.getSocialInfo().isLikable();
		case BUTTON_ACTION:
			// as the screen runs them: all but map and street view
			Action[] actions = Utilities.getActionArray(shown.getOnExecuteAction());
			for (int i = 0; i < actions.length; i++) {
				if (actions[i].getActionType() != 7) {
					return true;
				}
			}
			return false;
		case BUTTON_MAP:
			return getMapAction(shown) != null;
		// Favorite falls through to here and is always enabled while an event is shown.
		default:
			return true;
		}
	}

	private void buttonPressed(int button) {
		IPushEvent shown = screen.getDisplayedEvent();
		// A tap on a greyed-out button does nothing; this check also ensures that shown is not
		// null below.
		if (!isButtonEnabled(button, shown)) {
			return;
		}
		switch (button) {
		case BUTTON_LIKE:
			screen.likeEvent();
			break;
		case BUTTON_FAVORITE:
			screen.favoriteEvent();
			break;
		case BUTTON_COMMENT:
			if (shown.getSocialInfo().getComments().length > 0) {
				screen.showCommentScreen(shown);
			} else {
				// the first comment is written in the comment dialog
				CommentSession.reset();
				CommentSession.setEvent(shown);
				screen.showDialog(768);
			}
			break;
		case BUTTON_ACTION:
			screen.activateEvent();
			break;
		case BUTTON_MAP:
			screen.actionSelected(getMapAction(shown));
			break;
		}
		// Repaints so the bar shows the change, e.g. the favorite star.
		postInvalidate();
	}

	/**
	 * @return the event's first map or street view action (type 7), or null
	 */
	private static Action getMapAction(IPushEvent event) {
		Action[] actions = Utilities.getActionArray(event.getOnExecuteAction());
		for (int i = 0; i < actions.length; i++) {
			if (actions[i].getActionType() == 7) {
				return actions[i];
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int width = Math.max(1, getWidth());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downPosition = position;
			dragging = false;
			// Returning true on DOWN makes the later MOVE and UP events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag begins once the horizontal travel exceeds CLICK_TOLERANCE and lasts until UP
			// or CANCEL.
			if (dragging || Math.abs(event.getX() - downX) > GuiSettings.CLICK_TOLERANCE) {
				dragging = true;
				// Moving the finger one full width shifts position by one page; dragging leftward
				// moves toward higher indexes.
				position = downPosition - (event.getX() - downX) / width;
				postInvalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				float moved = (downX - event.getX()) / width;
				// A quarter of the width decides: with width 400, a 120 px leftward drag gives
				// moved 0.3 and step +1, an 80 px drag gives step 0; the screen then gets the
				// resulting index.
				int step = moved > 0.25f ? 1 : moved < -0.25f ? -1 : 0;
				screen.setDisplayedEventIndex(screen.getDisplayedEventIndex() + step);
			} else if (downY >= getButtonBarTop()) {
				// The slot comes from the down point: width 500 and x 260 give 260*5/500 = 2, the
				// comment button.
				buttonPressed((int) (downX * BUTTON_DRAWABLES.length / width));
			} else {
				screen.activateEvent();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag leaves the index unchanged; animationStep then slides position back
			// to targetIndex.
			dragging = false;
			postInvalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void cleanUp() {
		synchronized (renderers) {
			renderers.clear();
			events.clear();
		}
	}
}
