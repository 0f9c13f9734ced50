/*
 * Paints one comment row straight onto a Canvas inside a DynamicListView. setData resolves the
 * name, avatar and spam flag through the social and picture controllers and marks the layout
 * dirty. doLayout then sets the height from the wrapped text, and doPaint draws everything and
 * records the width that spamButtonClicked tests against. pictureChanged repaints once the avatar
 * arrives, and doCleanUp detaches from the picture and drops the comment.
 */
package com.valtevo.me.client_modules.android.gui_client.comment_screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.valtevo.me.client_modules.android.gui_client.GuiSettings;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.vlist_screen.IRowFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginOptions;
import com.valtevo.me.client_modules.android.tools.Utilities;
import com.valtevo.me.client_modules.android.widgets.AAnimatedRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.TickerTextView;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.ILoadedPicture;
import com.valtevo.me.client_modules.shared.gui.IPictureChangedListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.social.IContact;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;

/**
 * One comment of an event: the author's picture and name, how long ago, and the text. Comments of
 * other users carry a spam button at the right edge when marking spam is enabled.
 */
public class CommentRow extends AAnimatedRow implements IRowFactory.IHandledRow, IPictureChangedListener {

	private static final int PADDING = 8;
	private static final int AVATAR_SIZE = 40;

	private final Context context;
	private final IPushEvent event;
	private final Paint namePaint = new Paint();
	private final Paint textPaint = new Paint();
	private final Paint bitmapPaint = new Paint();
	private final TickerTextView text = new TickerTextView("");
	private IEventComment comment;
	private String name = "";
	private ILoadedPicture avatar;
	private boolean showSpamButton;
	private int height;
	/**
	 * The content width seen by the last doPaint; spamButtonClicked measures against it.
	 */
	private int lastContentWidth;

	public CommentRow(Context context, DynamicListView list, Object data, IPushEvent event) {
		this.context = context;
		this.event = event;
		containerList = list;
		namePaint.setAntiAlias(true);
		namePaint.setTypeface(Typeface.DEFAULT_BOLD);
		namePaint.setTextSize(ResourceTranslator.getDimension(context, "result_list_headline_text_size"));
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ResourceTranslator.getDimension(context, "result_list_snippet_text_size"));
		text.setPaint(textPaint);
		text.allowTicking(false);
		setData(data);
	}

	public Object getData() {
		return comment;
	}

	public void setData(Object nuData) {
		comment = (IEventComment) nuData;
		ISocialController sc = PushPluginController.instance().getSocialController();
		// With no comment the social controller is not asked, and an unknown author leaves an
		// empty name.
		IContact author = comment == null ? null : sc.getContact(comment);
		name = author == null || author.getName() == null ? "" : author.getName();
		text.setText(comment == null ? "" : comment.getMessage());
		// The short-circuit order matters: isCommentFromLocalUser is only called for a non-null
		// comment when the option is on.
		showSpamButton = PluginOptions.ENABLE_MARK_COMMENT_AS_SPAM && comment != null
				&& !sc.isCommentFromLocalUser(comment);
		// Detaches from the previous author's picture before requesting a new one, so its later
		// updates no longer reach this row.
		if (avatar != null) {
			avatar.removePictureChangedListener(this);
			avatar = null;
		}
		if (author != null && author.getPictureUrl() != null) {
			avatar = PushPluginController.instance().getPictureController().getPicture(author.getPictureUrl(), this);
		}
		// The height depends on the text and on whether the spam column is shown, so layout must
		// run again.
		layoutDirty = true;
		postInvalidate();
	}

	/**
	 * @return true if the touch that made the last click went down on the spam button
	 */
	public boolean spamButtonClicked() {
		// At density 1 the spam column is 56 px wide; with a last content width of 480, a touch
		// that went down at x 424 or more hits it.
		return showSpamButton && downX >= lastContentWidth - getSpamButtonWidth();
	}

	private int getSpamButtonWidth() {
		// The avatar size plus a padding on each side: 40 + 2 x 8 = 56 dp.
		return GuiSettings.getDDP(AVATAR_SIZE + 2 * PADDING);
	}

	@Override
	protected void doLayout(int rowWidth) {
		int padding = GuiSettings.getDDP(PADDING);
		// Three paddings sit left of the avatar, between avatar and text, and after the text; at
		// density 1, a width of 480 with the spam column gives 480 - 40 - 24 - 56 = 360.
		int textWidth = rowWidth - GuiSettings.getDDP(AVATAR_SIZE) - 3 * padding
				- (showSpamButton ? getSpamButtonWidth() : 0);
		text.setMaxWidth(textWidth);
		text.setVisibleWidth(textWidth);
		int textHeight = (int) (namePaint.getFontSpacing() + text.computeRealLineCount() * textPaint.getFontSpacing());
		// The taller of the avatar and the name line plus all text lines, plus top and bottom
		// padding; with 20 px name spacing and three 17 px lines this is 16 + 71 = 87.
		height = 2 * padding + Math.max(GuiSettings.getDDP(AVATAR_SIZE), textHeight);
	}

	@Override
	protected int getContentHeight() {
		return height;
	}

	@Override
	protected boolean doPaint(Canvas c, int xOffset, int topY, int contentWidth, boolean moving, boolean selected) {
		lastContentWidth = contentWidth;
		drawBackground(c, xOffset, topY, contentWidth, selected || touched);
		int padding = GuiSettings.getDDP(PADDING);
		int avatarSize = GuiSettings.getDDP(AVATAR_SIZE);
		ILoadedPicture pic = avatar;
		// The avatar is drawn only once it has loaded; until then its square stays empty, and
		// pictureChanged repaints the row later.
		if (pic != null && pic.hasFinishedLoading() && pic.picture() != null) {
			c.drawBitmap((Bitmap) pic.picture(), null, new Rect(xOffset + padding, topY + padding,
					xOffset + padding + avatarSize, topY + padding + avatarSize), bitmapPaint);
		}
		int x = xOffset + avatarSize + 2 * padding;
		// ascent is negative, so subtracting it puts the top of the name on the padding line.
		float y = topY + padding - namePaint.ascent();
		namePaint.setColor(PluginColors.listscreen_Headline);
		c.drawText(name, x, y, namePaint);
		// There is no age text for a missing comment or a timestamp of zero or less; the event's
		// time zone is used when there is an event.
		String ago = comment == null || comment.getTimeStamp() <= 0 ? ""
				: Utilities.getDateToTimeAgo(context, comment.getTimeStamp(), event == null ? null : event.getTimeZone());
		textPaint.setColor(PluginColors.listscreen_Distance);
		int right = xOffset + contentWidth - padding - (showSpamButton ? getSpamButtonWidth() : 0);
		// Right-aligned on the name's baseline, ending before the spam column when that column is
		// shown.
		c.drawText(ago, right - textPaint.measureText(ago), y, textPaint);
		textPaint.setColor(PluginColors.listscreen_Snippet);
		text.paint(c, textPaint, x, (int) (topY + padding + namePaint.getFontSpacing()), false);
		if (showSpamButton) {
			int spamId = ResourceTranslator.getDrawableId("aq_comment_spam");
			android.graphics.drawable.Drawable spam = context.getResources().getDrawable(spamId);
			// The icon is centered in the 56 dp column, with a padding on each side of an
			// avatar-sized square.
			int left = xOffset + contentWidth - getSpamButtonWidth() + padding;
			spam.setBounds(left, topY + padding, left + avatarSize, topY + padding + avatarSize);
			spam.draw(c);
		}
		drawSeparator(c, xOffset, topY, contentWidth);
		return false;
	}

	public void pictureChanged(ILoadedPicture picture) {
		postInvalidate();
	}

	@Override
	protected void doCleanUp() {
		if (avatar != null) {
			avatar.removePictureChangedListener(this);
			avatar = null;
		}
		comment = null;
	}
}
