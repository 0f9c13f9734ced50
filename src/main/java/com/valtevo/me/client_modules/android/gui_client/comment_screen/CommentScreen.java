/*
 * Shows the comments of one push event. doOnCreate builds a DynamicListView inside a ViewListHost,
 * puts the host in the content spacer and lets CommentListHandler fill the list. Each onResume
 * looks the service and event up again from the intent and repopulates the list. onDestroy
 * releases the handler and the list view.
 */
package com.valtevo.me.client_modules.android.gui_client.comment_screen;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.social.IEventComment;

/**
 * The comments of one event (extras "event" and "service"), with a box to post one on top.
 */
public class CommentScreen extends ValtevoActivity {

	public final static String EXTRA_KEY_EVENT = "event";
	public final static String EXTRA_KEY_SERVICE = "service";

	private DynamicListView listView;
	private CommentListHandler listHandler;
	private RelativeLayout back;
	private CommentPostRow postRow;
	private IPushEvent event;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setTitle(getString(ResourceTranslator.getStringId("comments_screen")));
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_comments"));
		getWindow().setBackgroundDrawable(new ColorDrawable(PluginColors.background));
		ViewListHost host = new ViewListHost(this);
		listView = new DynamicListView(host);
		listView.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
		host.setFocusable(true);
		ViewGroup spacer = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer"));
		// The list host goes into the layout's content_spacer frame; back_spacer is handed to the
		// post row later.
		spacer.addView(host);
		back = (RelativeLayout) findViewById(ResourceTranslator.getWidgetId("back_spacer"));
		listHandler = new CommentListHandler(this, listView);
	}

	@Override
	protected void fillMenu(Menu menu) {
		// no menu needed
	}

	@Override
	protected void onResume() {
		super.onResume();
		IService service = PushPluginController.instance().getServiceToId(
				getIntent().getLongExtra(EXTRA_KEY_SERVICE, -1l));
		event = service == null ? null : service.getEvent(getIntent().getStringExtra(EXTRA_KEY_EVENT));
		if (event != null) {
			header.showTitle(event.getHeadline());
			// The post row is created once, so later resumes don't add a second one; it keeps the
			// event of the first resume that found one.
			if (postRow == null) {
				postRow = new CommentPostRow(this, back, event);
				listHandler.addPreRow(postRow);
			}
		}
		// a missing event closes the screen
		listHandler.repopulate(event);
	}

	/**
	 * Reports the comment as spam.
	 */
	public void markAsSpam(IPushEvent commented, IEventComment comment) {
		PushPluginController.instance().getSocialController().markCommentAsSpam(commented, comment);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is cleaned up before the list view it fills, and both are nulled so a second
		// call skips them.
		if (listHandler != null) {
			listHandler.cleanUp();
			listHandler = null;
		}
		if (listView != null) {
			listView.cleanUp();
			listView = null;
		}
		postRow = null;
	}
}
