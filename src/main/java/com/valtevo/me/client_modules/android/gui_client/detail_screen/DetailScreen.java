/*
 * Lets the user flip through all events of one service. onResume resolves the service, registers
 * for its event changes and builds the pages. pageFocusChanged marks the centred event read,
 * requests its completion and writes its ID back into the intent. Because repopulate always
 * centres the ID held in the intent, a rebuild after an event change or a later resume keeps the
 * same event in view. onPause unhooks the listener and pauses the pages, and onDestroy releases
 * them.
 */
package com.valtevo.me.client_modules.android.gui_client.detail_screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;

import com.valtevo.me.client_modules.android.gui_client.ResourceTranslator;
import com.valtevo.me.client_modules.android.gui_client.ValtevoActivity;
import com.valtevo.me.client_modules.android.gui_client.comment_screen.CommentScreen;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.AddressBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.CheckinBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.CommentsBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.detail_screen.blocks.EventBlockRenderer;
import com.valtevo.me.client_modules.android.gui_client.map_screen.MapScreenIntentFactory;
import com.valtevo.me.client_modules.android.plugin.options.PluginLayout;
import com.valtevo.me.client_modules.android.widgets.ADynamicListRow;
import com.valtevo.me.client_modules.android.widgets.FlipView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.gui.IPluginController;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.ArrayList;

/**
 * The events of one service (extra "serviceId"), one {@link ContentBlockPage} each, flipped
 * sideways; it opens on the event named by "startEvent". The rows of the pages lead on: comments
 * to the comment screen, check-in and attend to the check-ins list, the address to the map, and
 * the attend button to the attend dialog (657).
 */
public class DetailScreen extends ValtevoActivity implements ADynamicListRow.IRowClickListener,
		IEventListener, FlipView.IPageFocusListener {

	public static final String EXTRA_KEY_SERVICE_ID = "serviceId";
	public static final String EXTRA_KEY_START_EVENT = "startEvent";
	/**
	 * Dialog ID answered by createDialog; any other ID goes to the base class.
	 */
	public static final int DIALOG_ID_ATTEND = 657;

	private FlipView flipView;
	private ViewGroup root;
	private IService service;
	/**
	 * Parallel to pageEvents: the page at index i shows the event at index i, which
	 * getDisplayedEvent and pageFocusChanged rely on.
	 */
	private final ArrayList<ContentBlockPage> pages = new ArrayList<ContentBlockPage>();
	private final ArrayList<IPushEvent> pageEvents = new ArrayList<IPushEvent>();

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setTitle(getString(ResourceTranslator.getStringId("detail_screen")));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceTranslator.getLayoutId("aq_detail"));
		// The flip view fills the spacer frame of the layout.
		root = (FrameLayout) findViewById(ResourceTranslator.getWidgetId("content_spacer"));
		flipView = new FlipView(this);
		flipView.setBackground(PluginLayout.backgroundFactory.createDrawable(this));
		flipView.setHeaderHeight((int) ResourceTranslator.getDimension(this, "detail_screen_header_height"));
		root.addView(flipView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		flipView.addPageFocusListener(this);
	}

	@Override
	protected void fillMenu(Menu menu) {
		// no menu needed
	}

	@Override
	protected void onResume() {
		super.onResume();
		IPluginController ppc = PushPluginController.instance();
		// The service is resolved anew on each resume; a missing or unknown ID closes the screen
		// before any listener is added.
		service = ppc.getServiceToId(getIntent().getLongExtra(EXTRA_KEY_SERVICE_ID, -1));
		if (service == null) {
			closeMe();
			return;
		}
		header.showService(service);
		// Paired with removeEventListener in onPause, so changes reach this screen only while it
		// is resumed.
		ppc.addEventListener(this, service);
		repopulate(getIntent().getStringExtra(EXTRA_KEY_START_EVENT));
		flipView.requestFocus();
	}

	/**
	 * Builds one page per event of the service and centres the one with the given ID.
	 */
	private void repopulate(String focusEventId) {
		// Old pages are paused and cleaned up before new ones are built, so a rebuild never leaves
		// stale pages in the flip view.
		cleanUpPages();
		IPushEvent[] events = service.getEvents();
		// Falls back to the first page when no event has the wanted ID, e.g. a null ID or an event
		// that has since been removed.
		int focusIndex = 0;
		for (int i = 0; i < events.length; i++) {
			ContentBlockPage page = new ContentBlockPage(this, events[i].getHeadline(), root);
			flipView.addPage(page);
			page.repopulate(service, events[i], false);
			pages.add(page);
			pageEvents.add(events[i]);
			// equals is called on the event's ID, so a null focusEventId simply never matches.
			if (events[i].getID().equals(focusEventId)) {
				focusIndex = i;
			}
		}
		flipView.flipImmediatelyToPageIndex((byte) focusIndex);
		// The centred page is reported explicitly, so every rebuild marks its event read and
		// requests its completion.
		pageFocusChanged(flipView.getCurrentlyCenteredPage());
	}

	private void cleanUpPages() {
		flipView.removeAllPages();
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).onPause();
			pages.get(i).cleanUp();
		}
		pages.clear();
		pageEvents.clear();
	}

	/**
	 * @return the event of the centred page, or null
	 */
	public IPushEvent getDisplayedEvent() {
		// A centred page not found in the list, for instance when there are no pages, yields null.
		int index = pages.indexOf(flipView.getCurrentlyCenteredPage());
		return index < 0 ? null : pageEvents.get(index);
	}

	public void pageFocusChanged(FlipView.IFlipPage focusPage) {
		int index = pages.indexOf(focusPage);
		if (index >= 0) {
			IPushEvent shown = pageEvents.get(index);
			PushPluginController.instance().setEventRead(shown);
			PushPluginController.instance().requestPushEventCompletion(shown);
			// Storing the ID in the intent lets repopulate and the next resume return to this
			// event.
			getIntent().putExtra(EXTRA_KEY_START_EVENT, shown.getID());
		}
	}

	@Override
	protected void onPause() {
		IPluginController ppc = PushPluginController.instance();
		ppc.removeEventListener(this);
		if (service != null) {
			// Leaving the screen marks the whole service read.
			ppc.setServiceRead(service);
		}
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		cleanUpPages();
		flipView.removePageFocusListener(this);
		flipView.cleanUp();
		super.onDestroy();
	}

	public void onClicked(IDynamicListRow clickedRow) {
		// Clicks lead somewhere only while a page is centred.
		IPushEvent event = getDisplayedEvent();
		if (event == null) {
			return;
		}
		Intent intent = null;
		if (clickedRow instanceof CommentsBlockRenderer) {
			intent = new Intent(this, CommentScreen.class);
			intent.putExtra(CommentScreen.EXTRA_KEY_EVENT, event.getID());
			intent.putExtra(CommentScreen.EXTRA_KEY_SERVICE, event.getSubscriptionId());
		} else if (clickedRow instanceof CheckinBlockRenderer || clickedRow instanceof EventBlockRenderer) {
			intent = new Intent(this, CheckinsListScreen.class);
			intent.putExtra(CheckinsListScreen.EXTRA_KEY_EVENT, event.getID());
			intent.putExtra(CheckinsListScreen.EXTRA_KEY_SERVICE, event.getSubscriptionId());
			// Only the check-in row sets the check-ins flag; the event row opens the same screen
			// without it.
			if (clickedRow instanceof CheckinBlockRenderer) {
				intent.putExtra(CheckinsListScreen.EXTRA_KEY_CHECKINS, true);
			}
		} else if (clickedRow instanceof AddressBlockRenderer) {
			intent = MapScreenIntentFactory.createMapScreenIntent(getBaseContext());
			// Service, event and the event to show go to the map screen under plain string keys.
			intent.putExtra("service", event.getSubscriptionId());
			intent.putExtra("pushEvent", event.getID());
			intent.putExtra("showEvent", event.getID());
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected Dialog createDialog(int id) {
		if (id != DIALOG_ID_ATTEND) {
			return super.createDialog(id);
		}
		// The event is captured when the dialog is built; because the dismiss listener removes the
		// dialog, the next showing captures the event centred at that time.
		final IPushEvent event = getDisplayedEvent();
		// The order of these choices must match the attend type codes in the click handler: list
		// position 0 becomes type 1, 1 becomes 2, 2 becomes 3.
		String[] choices = new String[] { ResourceTranslator.getString(this, "details_row_attend_type_yes"),
				ResourceTranslator.getString(this, "details_row_attend_type_no"),
				ResourceTranslator.getString(this, "details_row_attend_type_maybe") };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(event == null ? "" : event.getHeadline());
		builder.setItems(choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// attend types: 1 yes, 2 no, 3 maybe
				PushPluginController.instance().getSocialController().attend(event, (byte) (which + 1));
			}
		});
		Dialog ret = builder.create();
		ret.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// built anew for the event shown next time
				removeDialog(DIALOG_ID_ATTEND);
			}
		});
		return ret;
	}

	public void handleNewEvent(IPushEvent newEvent, IService inService) {
		// Added and removed events change the set of pages, so all pages are rebuilt on the UI
		// thread, because the rebuild touches views.
		repopulateOnUiThread();
	}

	public void handleEventRemoved(IPushEvent removed, IService inService) {
		repopulateOnUiThread();
	}

	public void handleBulkEventChange(IService inService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
		repopulateOnUiThread();
	}

	public void handleEventChanged(IPushEvent changedEvent, IService inService, byte changeType) {
		// each page updates its own event
	}

	private void repopulateOnUiThread() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Skips the rebuild if onResume never found a service.
				if (service != null && flipView != null) {
					repopulate(getIntent().getStringExtra(EXTRA_KEY_START_EVENT));
				}
			}
		});
	}
}
