/*
 * Shows one service's events as a list screen. doOnCreate puts the list view with a
 * ResultListHandler into the layout's content_spacer, and a hideable map footer into
 * vlist_footer_spacer. On every resume onResume looks the service up by the intent's serviceId,
 * closing the screen if there is none. It then marks the service read, refills the list and shows
 * or hides the footer. onPause unhooks the handler from event updates, and onDestroy releases the
 * handler and then the view. The footer button and the menu item both call showOnMap.
 */
package com.valtevo.me.client_modules.android.gui_client.vlist_screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.HideRow;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * The events of one service as a list (extra "serviceId", the service's ID). A footer offers the
 * map when an event has a position.
 */
public class ResultListScreen extends ValtevoActivity {

	/**
	 * Key of the long extra holding the service ID; ResultListHandler.onClicked uses the same
	 * string for DetailScreen.
	 */
	public static final String EXTRA_KEY_SERVICE_ID = "serviceId";

	private DynamicListView listView;
	private ResultListHandler listHandler;
	private HideRow mapFooter;
	/**
	 * Set on each resume. showOnMap checks it for null because it may run before a service was
	 * found.
	 */
	private IService service;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_result_list"));
		ViewListHost host = new ViewListHost(this);
		host.setFocusable(true);
		listView = new DynamicListView(host);
		listView.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
		listView.setFadeColor(PluginColors.shadowColorLight);
		((FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer"))).addView(host);
		// The handler starts with no service; onResume gives it one through repopulate.
		listHandler = new ResultListHandler(this, listView, new EventRowFactory());

		// Inflated without a parent and then wrapped in a HideRow, so the whole footer can appear
		// or hide at once.
		View footerRow = getLayoutInflater().inflate(ResourceTranslator.getLayoutId("aq_list_footer"), null);
		Button toMap = (Button) footerRow.findViewById(ResourceTranslator.getWidgetId("vlist_to_mapview"));
		toMap.setText(StringProvider.instance().getString((short) 92));
		toMap.setTextColor(PluginColors.listscreen_MapButtonText);
		toMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOnMap();
			}
		});
		mapFooter = new HideRow(this);
		mapFooter.setContentView(footerRow);
		((RelativeLayout) findViewById(ResourceTranslator.getWidgetId("vlist_footer_spacer"))).addView(mapFooter);
	}

	@Override
	protected void fillMenu(Menu menu) {
		MenuItem showOnMap = menu.add(StringProvider.instance().getString((short) 29));
		showOnMap.setIcon(android.R.drawable.ic_menu_mapmode);
		showOnMap.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				showOnMap();
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A missing extra gives -1. Whatever the ID, a null result closes the screen before any
		// further use.
		service = PushPluginController.instance().getServiceToId(getIntent().getLongExtra(EXTRA_KEY_SERVICE_ID, -1));
		if (service == null) {
			closeMe();
			return;
		}
		// The title is only set when the screen has a header.
		if (header != null) {
			header.showTitle(service.getName());
		}
		// The service is marked read each time the list is shown.
		PushPluginController.instance().setServiceRead(service);
		listHandler.repopulate(service);
		// The footer shows only when at least one event has a map position. This is checked again
		// on every resume, because the events may have changed.
		if (hasMapEvents()) {
			mapFooter.appear();
		} else {
			mapFooter.hide();
		}
	}

	/**
	 * Stops at the first event with a position. service must be non-null, which onResume ensures
	 * before calling.
	 */
	private boolean hasMapEvents() {
		for (IPushEvent event : service.getEvents()) {
			if (event.getMapPosition() != null) {
				return true;
			}
		}
		return false;
	}

	protected void showOnMap() {
		if (service != null) {
			Intent mapView = MapScreenIntentFactory.createMapScreenIntent(getBaseContext());
			// The map screen gets the service's ID and the flag to show that service.
			mapView.putExtra("service", service.getID());
			mapView.putExtra("showService", true);
			startActivity(mapView);
		}
	}

	@Override
	protected void onPause() {
		// Unhooked while paused, so no list rebuilds run off screen; the next onResume hooks it
		// again through repopulate.
		listHandler.unhook();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The handler is cleaned first, then the view it fills.
		listHandler.cleanUp();
		listView.cleanUp();
		super.onDestroy();
	}
}
