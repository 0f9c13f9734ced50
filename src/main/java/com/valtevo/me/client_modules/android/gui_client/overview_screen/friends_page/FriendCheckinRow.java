/*
 * Draws one check-in as a list row: the name in bold on the first line, the time since the
 * check-in right-aligned on the same baseline, and below them up to two lines with the place or
 * the message. setData takes the name, place, message and time from whichever of three data types
 * it is given and marks the layout dirty. doLayout then fills the place view and works out the
 * height, and doPaint draws in that same order, so both must use the same spacing.
 * showMessageInsteadOfPlace changes which text is the second line, and therefore the height as
 * well.
 */
package com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.AAnimatedRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.TickerTextView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinAttendInfo;
import com.valtevo.me.client_modules.shared.gui.social.ICheckinInfo;
import com.valtevo.me.client_modules.shared.gui.social.IContact;
import com.valtevo.me.shared.events.AContentSnippet;
import com.valtevo.me.shared.events.TextContentSnippet;

/**
 * A row showing one check-in: who checked in, where (or the message left with it) and when. The
 * data is an event of the friends' channel (its headline names the friend, its text snippet the
 * place), the user's own check-in (ICheckinAttendInfo) or a friend's check-in at an event
 * (ICheckinInfo).
 */
public class FriendCheckinRow extends AAnimatedRow implements IRowFactory.IHandledRow {

	/**
	 * In density-independent units; it is converted with GuiSettings.getDDP wherever it is used.
	 */
	private static final int PADDING = 8;

	private final Activity activity;
	private final Paint namePaint = new Paint();
	private final Paint placePaint = new Paint();
	/**
	 * Wraps the second line to at most two lines.
	 */
	private final TickerTextView place = new TickerTextView("");
	private Object data;
	private String name = "";
	private String placeText = "";
	private String message = "";
	/**
	 * Zero means the time is unknown, and doPaint then draws no time-ago text.
	 */
	private long time = 0;
	private String timeZone = null;
	private boolean showMessageInsteadOfPlace = false;
	private int height = 0;

	public FriendCheckinRow(Activity activity, DynamicListView list) {
		this.activity = activity;
		containerList = list;
		namePaint.setAntiAlias(true);
		namePaint.setTypeface(Typeface.DEFAULT_BOLD);
		namePaint.setTextSize(ResourceTranslator.getDimension(activity, "result_list_headline_text_size"));
		placePaint.setAntiAlias(true);
		placePaint.setTextSize(ResourceTranslator.getDimension(activity, "result_list_snippet_text_size"));
		place.setMaxLines(2);
		place.allowTicking(false);
	}

	/**
	 * Shows the message left with the check-in instead of the place.
	 */
	public void showMessageInsteadOfPlace(boolean show) {
		showMessageInsteadOfPlace = show;
		// The second line's text decides the row height, so the layout must be worked out again.
		layoutDirty = true;
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setData(Object nuData) {
		data = nuData;
		if (nuData instanceof IPushEvent) {
			IPushEvent checkin = (IPushEvent) nuData;
			name = String.valueOf(checkin.getHeadline());
			AContentSnippet snippet = checkin.getContentSnippet();
			// A missing or non-text snippet gives no second line, which makes the row shorter.
			placeText = (snippet instanceof TextContentSnippet) ? ((TextContentSnippet) snippet).getText() : "";
			time = checkin.getReceptionDate();
			timeZone = checkin.getTimeZone();
		} else if (nuData instanceof ICheckinAttendInfo) {
			// The user's own check-in.
			ICheckinAttendInfo own = (ICheckinAttendInfo) nuData;
			name = getName(PushPluginController.instance().getSocialController().getLocalFbContact());
			placeText = own.getUserCheckinPlaceName();
			message = own.getUserCheckinComment();
			time = own.getUserCheckinTimeStamp();
			timeZone = null;
		} else if (nuData instanceof ICheckinInfo) {
			// A friend's check-in at the event shown.
			name = getName(PushPluginController.instance().getSocialController().getContactByID(
			    ((ICheckinInfo) nuData).getUserId()));
		}
		// Whatever the type, layout is redone before the next paint.
		layoutDirty = true;
		postInvalidate();
	}

	private static String getName(IContact contact) {
		// A missing contact or name becomes "", so drawText is never given null.
		return (contact == null || contact.getName() == null) ? "" : contact.getName();
	}

	private String getSecondLine() {
		String line = showMessageInsteadOfPlace ? message : placeText;
		// Null becomes "", so the length checks in doLayout and doPaint need no null test.
		return (line == null) ? "" : line;
	}

	@Override
	protected void doLayout(int rowWidth) {
		int padding = GuiSettings.getDDP(PADDING);
		place.setText(getSecondLine());
		place.setMaxWidth(rowWidth - 2 * padding);
		place.setVisibleWidth(rowWidth - 2 * padding);
		// Padding above and below, plus one name line, plus the wrapped lines of the second line
		// when there are any. With padding 8, name spacing 20 and two place lines of 16: 16+20+32
		// = 68, or 36 with no second line.
		height = 2 * padding + (int) namePaint.getFontSpacing();
		if (getSecondLine().length() > 0) {
			height += (int) (place.computeRealLineCount() * placePaint.getFontSpacing());
		}
	}

	@Override
	protected int getContentHeight() {
		return height;
	}

	@Override
	protected boolean doPaint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
		// The row is highlighted while it is selected or touched.
		drawBackground(c, xOffset, topY, contentWidth, selected || touched);
		int padding = GuiSettings.getDDP(PADDING);
		int x = xOffset + padding;
		// Ascent is negative, so the baseline lands low enough for the top of the name to sit at
		// the padding.
		float y = topY + padding - namePaint.ascent();
		namePaint.setColor(PluginColors.listscreen_Headline);
		c.drawText(name, x, y, namePaint);
		String ago = (time > 0) ? Utilities.getDateToTimeAgo(activity, time, timeZone) : "";
		placePaint.setColor(PluginColors.listscreen_Distance);
		// Right-aligned against the padding and sharing the name's baseline.
		c.drawText(ago, xOffset + contentWidth - padding - placePaint.measureText(ago), y, placePaint);
		if (getSecondLine().length() > 0) {
			placePaint.setColor(PluginColors.listscreen_Snippet);
			// Starts one name line below the padding, which matches the height worked out in
			// doLayout.
			place.paint(c, placePaint, x, (int) (topY + padding + namePaint.getFontSpacing()), false);
		}
		drawSeparator(c, xOffset, topY, contentWidth);
		return false;
	}

	@Override
	protected void doCleanUp() {
		// Drops the data reference when the row is cleaned up.
		data = null;
	}
}
