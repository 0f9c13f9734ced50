/*
 * Shows the checkins for one push event, with an optional block for the user's own checkin above
 * the friends' checkins. doOnCreate builds the views and a CheckinListHandler over a
 * DynamicListView. onResume resolves the service and event from the intent, registers for event
 * changes and fills the list. Two flags, showCheckins and the event's checked-in state, decide
 * between showing the user's own row group and showing the checkin button. Event changes are
 * routed back through the same updateMyRow and updateCheckinRow pair on the UI thread, and the
 * listener is removed again in onPause.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.overview_screen.friends_page.FriendCheckinRow;
import com.valtevo.me.client_modules.android.gui_client.social.FacebookUtils;
import com.valtevo.me.client_modules.android.plugin.options.PluginColors;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.tools.AqLog;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.HeaderListRow;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.android.widgets.ViewListHost;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

public class CheckinsListScreen extends ValtevoActivity implements IEventListener {

	/**
	 * The checkins extra is only tested for presence in onResume, so any value turns the checkin
	 * sections on; the event extra carries an event name and the service extra a long service id.
	 */
	public final static String EXTRA_KEY_CHECKINS = "checkins";
	public final static String EXTRA_KEY_EVENT = "event";
	public final static String EXTRA_KEY_SERVICE = "service";

	private IPushEvent event;
	private IService service;
	private CheckinListHandler listHandler;
	private DynamicListView listView;
	private boolean showCheckins;
	private HeaderListRow myCheckinHeadlineRow;
	private FriendCheckinRow myCheckinRow;
	private HeaderListRow friendCheckinsHeadlineRow;
	/**
	 * Records whether the three pre-rows are currently in the list, so updateMyRow adds or removes
	 * them only when the wanted state differs and never inserts them twice.
	 */
	private boolean myCheckinRowsAdded = false;
	private FrameLayout checkinRow;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setTitle(getString(ResourceTranslator.getStringId("checkins_screen")));
		// Must run before setContentView, because Android rejects window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_checkins_list"));
		getWindow().setBackgroundDrawable(new ColorDrawable(PluginColors.background));
		findViewById(ResourceTranslator.getWidgetId("content")).setBackgroundColor(PluginColors.background);
		ViewListHost host = new ViewListHost(this);
		listView = new DynamicListView(host);
		listView.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
		host.setFocusable(true);
		ViewGroup spacer = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer"));
		spacer.addView(host);
		// The handler fills listView, but only in onResume, because the event is first resolved
		// there.
		listHandler = new CheckinListHandler(this, listView);

		spacer = (RelativeLayout) findViewById(ResourceTranslator.getWidgetId("back_spacer"));
		spacer.setWillNotDraw(true);

		myCheckinHeadlineRow = new HeaderListRow(this, ResourceTranslator.getString(this, "my_checkin"));
		myCheckinRow = new FriendCheckinRow(this, listView);
		myCheckinRow.showMessageInsteadOfPlace(true);
		myCheckinRow.setBackground(new com.valtevo.me.client_modules.android.widgets.ColorDrawable(PluginColors.background));
		// Tapping the user's own checkin row opens the user's own Facebook page through
		// myRowClicked.
		myCheckinRow.setRowClickListener(new ADynamicListRow.IRowClickListener() {
			@Override
			public void onClicked(IDynamicListRow clickedRow) {
				myRowClicked();
			}
		});
		friendCheckinsHeadlineRow = new HeaderListRow(this, ResourceTranslator.getString(this, "friend_checkins"));

		checkinRow = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("checkin_row"));
		checkinRow.setBackgroundColor(PluginColors.background);
		Button checkinButton = (Button) findViewById(ResourceTranslator.getWidgetId("checkin_button"));
		checkinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until onResume has resolved an event the button does nothing; otherwise it hands
				// the event's subscription id and event id to the checkin screen.
				if (event != null) {
					Intent checkinIntent = new Intent(CheckinsListScreen.this, CheckinScreen.class);
					checkinIntent.putExtra("serviceId", event.getSubscriptionId());
					checkinIntent.putExtra("startEvent", event.getID());
					CheckinsListScreen.this.startActivity(checkinIntent);
				}
			}
		});
	}

	/**
	 * Adds or removes the headline, the own row and the friends headline as one group, in that
	 * order, so the own block always sits above the friends' checkins. Example: showCheckins true
	 * and isCheckedIn() returning 1 with the rows absent adds all three; a later change to any
	 * other value removes them. The own row's data is read fresh from the social status each time
	 * it is added.
	 */
	private void updateMyRow() {
		boolean shouldShowMyRow = shouldShowMyRow();
		if (shouldShowMyRow != myCheckinRowsAdded && listHandler != null) {
			if (shouldShowMyRow) {
				myCheckinRow.setData(PushPluginController.instance().getSocialController().getStatus()
						.getUserCheckinAttendInfo());
				listHandler.addPreRow(myCheckinHeadlineRow);
				listHandler.addPreRow(myCheckinRow);
				listHandler.addPreRow(friendCheckinsHeadlineRow);
				myCheckinRowsAdded = true;
			} else {
				listHandler.removePreRow(myCheckinHeadlineRow);
				listHandler.removePreRow(myCheckinRow);
				listHandler.removePreRow(friendCheckinsHeadlineRow);
				myCheckinRowsAdded = false;
			}
			listView.postInvalidate();
		}
	}

	private void updateCheckinRow() {
		// Visible only when checkins are on and isCheckedIn() is not 1, the opposite of
		// shouldShowMyRow, so the button and the own row group never show together; with checkins
		// off both are hidden.
		boolean showCheckinRow = showCheckins && event.getSocialInfo().isCheckedIn() != 1;
		checkinRow.setVisibility(showCheckinRow ? View.VISIBLE : View.GONE);
	}

	private boolean shouldShowMyRow() {
		return showCheckins && event.getSocialInfo().isCheckedIn() == 1;
	}

	protected void myRowClicked() {
		FacebookUtils.showFacebookUserPage(this, PushPluginController.instance().getSocialController()
				.getLocalFbContact().getID());

	}

	@Override
	protected void fillMenu(Menu toEnrich) {
		// no menu needed

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resolved again on every resume; a missing service extra gives -1, and an unknown id or
		// event name leaves event null.
		long serviceID = getIntent().getLongExtra(EXTRA_KEY_SERVICE, -1l);
		service = PushPluginController.instance().getServiceToId(serviceID);
		String eventName = getIntent().getStringExtra(EXTRA_KEY_EVENT);
		event = (service == null) ? null : service.getEvent(eventName);
		// An unknown service, or one without an event of that name, closes the screen before the
		// list is touched.
		if (event == null) {
			AqLog.e(this, "Missing event. Aborted!");
			closeMe();
			return;
		}
		// Registered here and removed in onPause, so change callbacks arrive only while the screen
		// is in the foreground.
		PushPluginController.instance().requestPushEventCompletion(event);
		PushPluginController.instance().addEventListener(this, service);

		showCheckins = getIntent().hasExtra(EXTRA_KEY_CHECKINS);
		listHandler.setShowCheckins(showCheckins);

		header.showTitle("Checkins for: " + event.getHeadline());
		listHandler.repopulate(event);

		// Runs after repopulate so the own row group and the button reflect the freshly loaded
		// event.
		updateMyRow();
		updateCheckinRow();
	}

	@Override
	protected void onPause() {
		PushPluginController.instance().removeEventListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Fields are nulled after cleanUp so later calls see no list or handler; updateMyRow
		// checks listHandler for this.
		super.onDestroy();
		if (listView != null)
			listView.cleanUp();
		listView = null;
		if (listHandler != null)
			listHandler.cleanUp();
		listHandler = null;
	}

	@Override
	public void handleNewEvent(IPushEvent newEvent, IService inService) {

	}

	@Override
	public void handleEventRemoved(IPushEvent removed, IService inService) {

	}

	@Override
	public void handleEventChanged(IPushEvent changedEvent, IService inService, byte changeType) {
		// Matches by identity, and only change types 0, 1 and 2 refresh the view. back_spacer
		// serves only as a handle whose post() queues the update on the UI thread, where the rows
		// and views may be changed.
		if (changedEvent == event) {
			if (changeType == 1 || changeType == 2 || changeType == 0) {
				View view = findViewById(ResourceTranslator.getWidgetId("back_spacer"));
				if (view != null)
					view.post(new Runnable() {

						@Override
						public void run() {
							updateMyRow();
							updateCheckinRow();
						}
					});
			}
		}
	}

	@Override
	public void handleBulkEventChange(IService inService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {

	}

}
