/*
 * Fills the comments row from the comment block whenever the view or the block changes. The count
 * picks a plural string that is then formatted with the same count, and the first comment of the
 * array is shown beneath it. The context is kept only for resources and is dropped at clean-up.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.shared.gui.content.ICommentContentBlock;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;

/**
 * The comments row of an event: how many comments there are and the latest one. A click leads
 * to the comment screen (through the row click listener).
 */
public class CommentsBlockRenderer extends ABaseBlockRenderer {

	private Context context;

	public CommentsBlockRenderer(Context c, ViewGroup rootView, ICommentContentBlock commentBlock) {
		context = c;
		block = commentBlock;
		setContentView(createLayout(c), rootView);
	}

	protected View createLayout(Context c) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View result = inflater.inflate(ResourceTranslator.getLayoutId("aq_row_comments"), null);
		result.setOnClickListener(rowClickHandler);
		return result;
	}

	@Override
	public ICommentContentBlock getBlock() {
		return (ICommentContentBlock) block;
	}

	@Override
	protected void doUpdateAppearance() {
		// Both are null after clean-up, so late refreshes draw nothing.
		if (context == null || block == null) {
			return;
		}
		IEventComment[] comments = getBlock().getComments();
		// A null array counts as zero comments.
		int count = comments == null ? 0 : comments.length;
		// The count both picks the plural form and fills it, e.g. 1 gives the singular string with
		// 1 and 4 the plural string with 4.
		String countText = context.getResources().getQuantityString(
				ResourceTranslator.getPluralId("details_row_comments"), count);
		((TextView) view.findViewById(ResourceTranslator.getWidgetId("row_content")))
				.setText(String.format(countText, count));
		TextView latest = (TextView) view.findViewById(ResourceTranslator.getWidgetId("row_comment_latest"));
		if (count > 0) {
			// comments[0] is taken as the latest comment.
			latest.setText(comments[0].getMessage());
			latest.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the empty line takes no room.
			latest.setVisibility(View.GONE);
		}
	}

	@Override
	protected void doCleanUp() {
		context = null;
		super.doCleanUp();
	}
}
