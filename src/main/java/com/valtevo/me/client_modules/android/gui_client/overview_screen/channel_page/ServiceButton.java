/*
 * Draws one channel's button in its grid cell: a square icon centred at the top, the name on one
 * line below it, and a red badge with the event count on the icon's top-right corner. getIcon
 * first looks in a static icon buffer keyed by URL and shared by all buttons. On a miss it
 * requests the picture with this button as listener, and pictureChanged asks for a repaint, so a
 * later paint finds the loaded bitmap and stores it in the buffer. The paints and temporary
 * rectangles are also static, so init must run before any painting, and each use sets its colour
 * first.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen.channel_page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.IInvalidationListener;
import com.valtevo.me.client_modules.android.widgets.TickerTextView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.IPictureController;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.HashMap;

/**
 * The button of one channel (service) on the deck: its icon, its name under it and, in a badge,
 * the number of its events. Until the icon has loaded, a tile in a colour of the name with its
 * first letter stands for it.
 */
public class ServiceButton extends MovableButton implements IPictureChangedListener {

	/** The loaded channel icons by URL, shared by all buttons. */
	private static final HashMap<String, Bitmap> iconBuffer = new HashMap<String, Bitmap>();
	private static final Paint paint = new Paint();
	/**
	 * Shared by the name, the placeholder letter and the badge text; only paintPlaceholder changes
	 * its size, and it restores the size afterwards.
	 */
	private static final Paint textPaint = new Paint();
	/**
	 * Shared scratch rectangles, refilled on every use, so their values hold only within one paint
	 * call.
	 */
	private static final RectF tmpRectF = new RectF();
	private static final Rect tmpRect = new Rect();

	private IService service;
	/**
	 * The pending or loaded picture for the current icon URL; getIcon uses it to avoid requesting
	 * the same URL again.
	 */
	private ILoadedPicture icon;
	private final IInvalidationListener invalidationListener;
	private final TickerTextView nameView = new TickerTextView("");

	/**
	 * Sets up the shared paints for the screen's density.
	 */
	public static void init(Context c) {
		paint.setAntiAlias(true);
		textPaint.setAntiAlias(true);
		// The badge radius and the name row both follow from this size.
		textPaint.setTextSize(GuiSettings.getDDP(12));
	}

	/**
	 * Drops the shared icons; they are loaded again when needed.
	 */
	public static void clearStaticBuffers() {
		// Locks the same object that getIcon locks around its reads and writes.
		synchronized (iconBuffer) {
			iconBuffer.clear();
		}
	}

	public ServiceButton(IService service, IInvalidationListener invalidationListener) {
		this.invalidationListener = invalidationListener;
		nameView.setMaxLines(1);
		nameView.allowTicking(false);
		setService(service);
	}

	public IService getService() {
		return service;
	}

	public void setService(IService nuService) {
		service = nuService;
		// The icon is not reset here; getIcon requests a new one when the new URL differs from
		// icon's URL.
		nameView.setText(nuService.getName());
	}

	@Override
	public boolean isMovable() {
		return true;
	}

	private Bitmap getIcon() {
		String url = service.getIconUrl();
		// A channel with no icon URL always gets the letter tile.
		if (url == null || url.length() == 0) {
			return null;
		}
		synchronized (iconBuffer) {
			Bitmap buffered = iconBuffer.get(url);
			if (buffered != null) {
				return buffered;
			}
		}
		IPictureController pictures = PushPluginController.instance().getPictureController();
		// Requests only when there is no picture yet or the URL has changed, so repeated paints
		// while loading don't start new requests.
		if (pictures != null && (icon == null || !url.equals(icon.getUrl()))) {
			icon = pictures.getPicture(url, this);
		}
		// A picture that has loaded but is not a Bitmap is never buffered, so such a channel keeps
		// its letter tile.
		if (icon != null && icon.hasFinishedLoading() && icon.picture() instanceof Bitmap) {
			synchronized (iconBuffer) {
				iconBuffer.put(url, (Bitmap) icon.picture());
			}
			return (Bitmap) icon.picture();
		}
		return null;
	}

	@Override
	public void pictureChanged(ILoadedPicture picture) {
		// Only triggers a repaint; the next paint picks up the picture through getIcon.
		invalidationListener.invalidated();
	}

	@Override
	public void paint(Canvas c, int xOffset, int yOffset, boolean highlighted) {
		int padding = GuiSettings.getDDP(4);
		float textHeight = textPaint.getFontSpacing();
		int left = bounds.left + xOffset;
		int top = bounds.top + yOffset;
		// The icon is the largest square that fits the cell width and the space above the text,
		// after padding. For a 100x120 cell with padding 4 and font spacing 16, that is min(92,
		// 120-16-12=92) = 92. Math.max keeps it at least 1 in tiny cells.
		int iconSize = (int) Math.max(1, Math.min(bounds.width() - 2 * padding, bounds.height() - textHeight - 3 * padding));
		// Centres the icon horizontally; in that example (100-92)/2 = 4.
		int iconLeft = left + (bounds.width() - iconSize) / 2;
		int iconTop = top + padding;
		float corner = iconSize / 8f;
		// The highlight covers the whole cell and is drawn first, so the icon and text paint over
		// it.
		if (highlighted) {
			paint.setColor(PluginColors.selectionColor);
			tmpRectF.set(left, top, left + bounds.width(), top + bounds.height());
			c.drawRoundRect(tmpRectF, corner, corner, paint);
		}
		tmpRect.set(iconLeft, iconTop, iconLeft + iconSize, iconTop + iconSize);
		Bitmap bitmap = getIcon();
		if (bitmap != null) {
			Utilities.paintBitmapWithSameAspectRatio(c, bitmap, tmpRect, paint, true);
		} else {
			paintPlaceholder(c, tmpRect, corner);
		}
		int events = service.getOverallEventCount();
		// Zero or negative counts show no badge.
		if (events > 0) {
			paintBadge(c, String.valueOf(events), iconLeft + iconSize, iconTop);
		}
		// Set on every paint because the cell's size can change between paints.
		nameView.setMaxWidth(bounds.width() - 2 * padding);
		nameView.setVisibleWidth(bounds.width() - 2 * padding);
		textPaint.setColor(highlighted ? Color.WHITE : PluginColors.listscreen_Headline);
		nameView.paint(c, textPaint, left + padding, iconTop + iconSize + padding, true);
	}

	private void paintPlaceholder(Canvas c, Rect r, float corner) {
		String name = String.valueOf(service.getName());
		// Masking the sign bit keeps the hue within 0..359 even for a negative hash, and equal
		// names always get the same colour; the name "A" (hash 65) gives hue 65.
		float[] hsv = { (name.hashCode() & 0x7fffffff) % 360, 0.55f, 0.75f };
		paint.setColor(Color.HSVToColor(hsv));
		tmpRectF.set(r);
		c.drawRoundRect(tmpRectF, corner, corner, paint);
		// An empty name shows "?".
		String letter = (name.length() > 0) ? name.substring(0, 1).toUpperCase() : "?";
		float size = textPaint.getTextSize();
		// The letter is half as tall as the tile and is centred by its measured width and by its
		// ascent and descent.
		textPaint.setTextSize(r.height() / 2f);
		textPaint.setColor(Color.WHITE);
		c.drawText(letter, r.centerX() - textPaint.measureText(letter) / 2, r.centerY() - (textPaint.ascent()
		    + textPaint.descent()) / 2, textPaint);
		// Restores the shared size so that the badge and the name, drawn after this, use the size
		// set by init.
		textPaint.setTextSize(size);
	}

	private void paintBadge(Canvas c, String count, int right, int top) {
		// With the text size at 12 the radius is 9.6. The circle's centre is half a radius inside
		// the icon's top-right corner, so the badge hangs over the icon's edges.
		float radius = textPaint.getTextSize() * 0.8f;
		paint.setColor(Color.RED);
		c.drawCircle(right - radius / 2, top + radius / 2, radius, paint);
		textPaint.setColor(Color.WHITE);
		c.drawText(count, right - radius / 2 - textPaint.measureText(count) / 2, top + radius / 2
		    - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}

	@Override
	public void cleanUp() {
		if (icon != null) {
			// Stops pictureChanged from firing for a button that is gone; the icon buffer keeps
			// any bitmap it has already stored.
			icon.removePictureChangedListener(this);
		}
		icon = null;
	}
}
