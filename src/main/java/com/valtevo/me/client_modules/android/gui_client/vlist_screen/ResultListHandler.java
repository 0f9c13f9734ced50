/*
 * Feeds a DynamicListView with one service's events and keeps it current. repopulate swaps the
 * service, registers with PushPluginController as its event listener and rebuilds the list;
 * getCurrentData supplies the rows. New, removed and bulk changes rebuild the list, while a change
 * to one event only repaints it. unhook and cleanUp end the listening, and the list never loads
 * more elements.
 */
package com.valtevo.me.client_modules.android.gui_client.vlist_screen;

import android.content.Context;
import android.content.Intent;

import com.valtevo.me.client_modules.android.gui_client.detail_screen.DetailScreen;
import com.valtevo.me.client_modules.android.widgets.AListHandler;
import com.valtevo.me.client_modules.android.widgets.DynamicListView;
import com.valtevo.me.client_modules.android.widgets.IDynamicListRow;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.util.ArrayList;

/**
 * Lists the events of one service, one row each, and follows the service's changes while it is
 * hooked (between repopulate and unhook). A tap on a row opens the event's detail screen.
 */
public class ResultListHandler extends AListHandler implements IEventListener {

	/**
	 * Read by getCurrentData on each rebuild; null yields an empty list.
	 */
	protected IService service;

	public ResultListHandler(Context context, DynamicListView listView, IRowFactory rowFactory) {
		// Starts without a service, so the list stays empty until repopulate.
		this(context, listView, null, rowFactory);
	}

	public ResultListHandler(Context context, DynamicListView listView, IService service, IRowFactory rowFactory) {
		super(context, listView, rowFactory);
		this.service = service;
	}

	/**
	 * Shows the events of the given service (none for null) and listens to its changes.
	 */
	public void repopulate(IService nuService) {
		// Removed first, so a service from an earlier call stops feeding this handler before the
		// new one is registered.
		PushPluginController.instance().removeEventListener(this);
		service = nuService;
		if (nuService != null) {
			PushPluginController.instance().addEventListener(this, nuService);
		}
		repopulateView(false);
	}

	/**
	 * Stops following the service's changes, until the next repopulate.
	 */
	public void unhook() {
		PushPluginController.instance().removeEventListener(this);
	}

	/**
	 * The overview pages call this with true. The GUI model of the first commit has no persistent
	 * events, so there is nothing to leave out.
	 */
	public void hidePersistentEvent(boolean hide) {
	}

	@Override
	public void cleanUp() {
		// Listener removed before the base cleanup, so no event callback reaches a handler that is
		// being torn down.
		unhook();
		super.cleanUp();
		// A getCurrentData after this returns an empty list.
		service = null;
	}

	@Override
	public void onClicked(IDynamicListRow clickedRow) {
		// Rows come from the IRowFactory, so they are IHandledRows. The cast to IPushEvent relies
		// on the factory being given events.
		IPushEvent event = (IPushEvent) ((IRowFactory.IHandledRow) clickedRow).getData();
		// A cleaned-up row has no event, so there is nothing to open.
		if (event == null || context == null) {
			return;
		}
		Intent intent = new Intent(context, DetailScreen.class);
		// The detail screen gets the event's subscription ID as serviceId and the event's own ID
		// as the start event.
		intent.putExtra("serviceId", event.getSubscriptionId());
		intent.putExtra("startEvent", event.getID());
		context.startActivity(intent);
	}

	@Override
	protected ArrayList<Object> getCurrentData() {
		ArrayList<Object> events = new ArrayList<Object>();
		// Read once into a local, so the null check and the loop see the same service.
		IService s = service;
		if (s != null) {
			for (IPushEvent event : s.getEvents()) {
				events.add(event);
			}
		}
		return events;
	}

	@Override
	protected String getEmptyMessage() {
		return StringProvider.instance().getString((short) 23);
	}

	@Override
	protected boolean canLoadMoreElements() {
		return false;
	}

	@Override
	protected Object getMoreElementsTriggerTag() {
		return null;
	}

	@Override
	protected void loadMoreElements(Object tag) {
	}

	@Override
	public void handleNewEvent(IPushEvent newEvent, IService inService) {
		// Adding or removing an event changes the row count, so the whole list is rebuilt.
		repopulateView(true);
	}

	@Override
	public void handleEventRemoved(IPushEvent removed, IService inService) {
		repopulateView(true);
	}

	@Override
	public void handleEventChanged(IPushEvent changedEvent, IService inService, byte changeType) {
		// The rows stay the same, so a repaint is enough to show changed content such as the
		// unread bar.
		postInvalidate();
	}

	@Override
	public void handleBulkEventChange(IService inService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
		// One rebuild covers all removed and new events of the bulk change.
		repopulateView(true);
	}
}
