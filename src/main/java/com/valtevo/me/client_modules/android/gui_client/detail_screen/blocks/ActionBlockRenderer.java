/*
 * Renders a tappable row for a content block's action. The private constructor reads the action
 * from the block and builds its Intent once through ActionRenderingHelperFactory. Each public
 * constructor then sets the label, inflates the layout that the factory picks for the action type,
 * and installs a click listener that starts the prebuilt Intent. doUpdateAppearance fills in the
 * label, falling back to a string resource, and sets the icon when the action type has one.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.gui.content.IAction;
import com.valtevo.me.client_modules.shared.gui.content.ICallContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IContentBlock;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.ITextContentBlock;

public class ActionBlockRenderer extends ABaseBlockRenderer {
	
	private IAction action;

	private String contentText;

	private Context context;

	/**
	 * Null when the factory has no Intent for the action type, or when building the web Intent
	 * threw; a tap then does nothing.
	 */
	private Intent actionIntent;
	
	protected ADynamicListRow.IRowClickListener rowClickHandler = new ADynamicListRow.IRowClickListener() {

		@Override
		public void onClicked(IDynamicListRow clickedRow) {
			// The Intent was built with the application context, but it is started with the
			// renderer's own context, which doCleanUp sets to null.
			if (actionIntent != null)
				context.startActivity(actionIntent);
		}
	};

	/**
	 * a Button like view to click links based on the action type
	 * 
	 * @param context
	 * @param list
	 * @param rootView
	 * @param event
	 *            event the action belongs to
	 * @param block
	 *            block holding the action
	 */
	private ActionBlockRenderer(Context context, DynamicListView list, ViewGroup rootView, IPushEvent event, IContentBlock block) {
		this.block = block;
		// This must run before getIntent below and before getLabel and createLayout in the public
		// constructors, because all of them read the action.
		this.action = block.getAction();
		this.context = context;
		this.actionIntent = ActionRenderingHelperFactory.getIntent(action, context.getApplicationContext(), event);
	}
	
	/**
	 * Both public constructors do the same work; only the static block type that selects them
	 * differs.
	 */
	public ActionBlockRenderer(Context context, DynamicListView list, ViewGroup rootView, ITextContentBlock block, IPushEvent event) {
		this(context, list, rootView, event, block);
		this.contentText = ActionRenderingHelperFactory.getLabel(action);
		// The layout is chosen by action type, so the action must already be set when this runs.
		setContentView(createLayout(context), rootView);
		setRowClickListener(rowClickHandler);
	}

	public ActionBlockRenderer(Context context, DynamicListView list, ViewGroup rootView, ICallContentBlock block, IPushEvent event) {
		this(context, list, rootView, event, block);
		this.contentText = ActionRenderingHelperFactory.getLabel(action);
		setContentView(createLayout(context), rootView);
		setRowClickListener(rowClickHandler);
	}

	protected View createLayout(Context c) {
		LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent; rootView is passed to setContentView separately.
		View result = inflater.inflate(ActionRenderingHelperFactory.getLayoutId(action), null);
		return result;
	}

	@Override
	protected void doUpdateAppearance() {
		TextView content = (TextView) view.findViewById(ResourceTranslator.getWidgetId("row_content"));

		// A null or empty label, such as the "" that getLabel returns for a type 8 action, is
		// replaced by the string resource. The replacement is stored back in contentText, so later
		// updates skip the lookup.
		if (contentText == null || contentText.equals("")) {
			this.contentText = context.getString(ResourceTranslator.getStringId("details_row_action_web_content"));
		}
		content.setText(contentText);

		int iconId = ActionRenderingHelperFactory.getIcon(action);
		// Zero means the factory has no icon for this action type, so whatever image the layout
		// already has is left in place.
		if (iconId != 0) {
			Drawable drawable = context.getResources().getDrawable(iconId);
			if (drawable != null) {
				ImageView actionImage = (ImageView) view.findViewById(ResourceTranslator.getWidgetId("row_image"));
				actionImage.setImageDrawable(drawable);
			}
		}
	}
	
	@Override
	protected void doCleanUp() {
		this.context = null;
		super.doCleanUp();
	}
}
