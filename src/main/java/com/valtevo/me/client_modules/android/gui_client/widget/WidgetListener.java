/*
 * Bridges event notifications for one widget to WidgetControlService. Every kind of change (new,
 * removed, changed or bulk) makes the same updateWidget call with the widget's ID, so the whole
 * widget view is rebuilt. After cleanUp cuts the link to the service, notifications do nothing.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * Redraws one widget whenever the events of its service change.
 */
public class WidgetListener implements IEventListener {

	private WidgetControlService controlService;
	private final int widgetID;
	/**
	 * Long.MIN_VALUE until setSubscriptionId is called.
	 */
	private long subscriptionId = Long.MIN_VALUE;

	public WidgetListener(WidgetControlService controlService, int widgetID) {
		this.controlService = controlService;
		this.widgetID = widgetID;
	}

	public long getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public void cleanUp() {
		controlService = null;
	}

	private void changed() {
		// Read once into a local, so a cleanUp between the check and the call cannot null it.
		WidgetControlService s = controlService;
		if (s != null) {
			s.updateWidget(widgetID);
		}
	}

	public void handleNewEvent(IPushEvent newEvent, IService inChildService) {
		changed();
	}

	public void handleEventRemoved(IPushEvent removed, IService inChildService) {
		changed();
	}

	public void handleEventChanged(IPushEvent changedEvent, IService inChildService, byte changeType) {
		changed();
	}

	public void handleBulkEventChange(IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
		changed();
	}
}
