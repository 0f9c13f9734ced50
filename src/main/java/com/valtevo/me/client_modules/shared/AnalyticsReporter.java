/*
 * Builds analytics events from screen and controller reports and passes them to send. send stamps
 * the current time and hands each event to the PushPluginController's TraX client, but only when
 * analytics are switched on and a client exists. Reports with a typed event class use it. The rest
 * go through sendJSON, which builds a JSON object from the evId and the given key-value pairs and
 * wraps its text in a generic JSON event. Nothing is queued, so a report made while analytics are
 * off or no client exists is dropped.
 */
package com.valtevo.me.client_modules.shared;

import com.valtevo.me.client_modules.shared.gui.IAnalyticsReporter;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;
import com.valtevo.me.shared.events.Action;
import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.shared.analytics.ActionClientEvent;
import com.valtevo.trax.shared.analytics.ChannelCloseEvent;
import com.valtevo.trax.shared.analytics.ChannelOpenClientEvent;
import com.valtevo.trax.shared.analytics.ClientEvent;
import com.valtevo.trax.shared.analytics.GenericJSONClientEvent;
import com.valtevo.trax.shared.analytics.HelpClientEvent;
import com.valtevo.trax.shared.analytics.PageViewClientEvent;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.json.JSONObject;
import com.valtevo.trax.shared.shape.Coord;

/**
 * Turns the reports of the screens and controllers into TraX analytics events and sends them
 * through the engine's TraX client, if analytics are on (DefaultOptions.ACTIVATE_ANALYTICS).
 * Reports without an event type of their own go as generic JSON events with an "evId".
 */
public class AnalyticsReporter implements IAnalyticsReporter {

	/** evIds of the generic JSON events (the location picker uses 100). */
	public static final byte EV_BUTTON = 101, EV_WIDGET_CLICK = 102, EV_SHOP_ENTERED = 103, EV_SHOP_LEFT = 104,
			EV_SHOP_LIST_VIEW = 105, EV_SHOP_CHANNEL_VIEW = 106, EV_SHOP_SEARCH = 107,
			EV_SHOP_SUBSCRIBED = 108, EV_SHOP_RATED = 109, EV_COMMENT = 110, EV_FAVORED = 111;

	/**
	 * Supplies the current position for distances and the TraX client; both are read on every
	 * call, so a client set up later is used from then on.
	 */
	private final PushPluginController ppc;

	public AnalyticsReporter(PushPluginController ppc) {
		this.ppc = ppc;
	}

	public void reportHelpOpened(String screen) {
		send(new HelpClientEvent(screen));
	}

	public void reportChannelEntered(IService service) {
		send(new ChannelOpenClientEvent(service.getID()));
	}

	public void reportChannelClosed(IPushEvent lastShownEvent) {
		// A channel closed before any event was shown is not reported.
		if (lastShownEvent != null) {
			send(new ChannelCloseEvent(lastShownEvent.getSubscriptionId()));
		}
	}

	public void reportPageView(IPushEvent event, long watchTimeMillis, int positionInList) {
		PageViewClientEvent e = new PageViewClientEvent(event.getSubscriptionId());
		e.setEventId(event.getID());
		// Clamped before the int cast, so a very long watch time reports Integer.MAX_VALUE instead
		// of wrapping to a negative number.
		e.setTimeReadInMillis((int) Math.min(Integer.MAX_VALUE, watchTimeMillis));
		// Positions beyond 127 are reported as 127; for example, position 300 becomes 127.
		e.setPosInList((byte) Math.min(Byte.MAX_VALUE, positionInList));
		send(e);
	}

	public void reportActionActivated(IPushEvent event, Action action) {
		// -1 is sent when the current position or the event's map position is missing.
		short distance = -1;
		Coord here = ppc.getLatestPosition();
		if (here != null && event.getMapPosition() != null) {
			// The distance is capped at Short.MAX_VALUE (32767) before the cast, so a far-away
			// event does not wrap to a negative value.
			distance = (short) Math.min(Short.MAX_VALUE, WGS84.getInstance().getDistance(here, event.getMapPosition()));
		}
		send(new ActionClientEvent(event.getSubscriptionId(), distance, action.getActionType(), event.getID()));
	}

	public void reportButtonClicked(String button) {
		sendJSON(EV_BUTTON, "button", button);
	}

	public void reportWidgetClick(long serviceID, int widgetID) {
		sendJSON(EV_WIDGET_CLICK, "service", new Long(serviceID), "widget", new Integer(widgetID));
	}

	public void reportShopEntered() {
		sendJSON(EV_SHOP_ENTERED);
	}

	public void reportShopLeft() {
		sendJSON(EV_SHOP_LEFT);
	}

	public void reportShopListView(IShopList list) {
		sendJSON(EV_SHOP_LIST_VIEW, "list", new Long(list.getID()));
	}

	public void reportShopChannelView(IShopChannel channel) {
		sendJSON(EV_SHOP_CHANNEL_VIEW, "channel", new Long(channel.getID()));
	}

	public void reportShopSearch(String query) {
		sendJSON(EV_SHOP_SEARCH, "query", query);
	}

	public void reportShopChannelSubscribed(long feedID, boolean subscribed) {
		sendJSON(EV_SHOP_SUBSCRIBED, "channel", new Long(feedID), "subscribed", Boolean.valueOf(subscribed));
	}

	public void reportShopChannelRated(IShopChannel channel, byte rating, String comment) {
		// The rating byte is boxed as an Integer, so it appears as a plain number in the JSON.
		sendJSON(EV_SHOP_RATED, "channel", new Long(channel.getID()), "rating", new Integer(rating), "comment", comment);
	}

	public void reportComment(IPushEvent event, String message) {
		sendJSON(EV_COMMENT, "subscription", new Long(event.getSubscriptionId()), "event", event.getID());
	}

	public void reportEventUnFavored(IPushEvent event, boolean favored) {
		sendJSON(EV_FAVORED, "subscription", new Long(event.getSubscriptionId()), "event", event.getID(),
				"favored", Boolean.valueOf(favored));
	}

	public void reportCustomAnalyticsEvent(String json) {
		send(new GenericJSONClientEvent(json));
	}

	private void sendJSON(byte evId, Object... keysAndValues) {
		JSONObject jo = new JSONObject();
		jo.put("evId", new Integer(evId));
		// Arguments are read as key, value pairs. A trailing key without a value is skipped by the
		// i + 1 bound, and every key must be a String or the cast throws.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			jo.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		send(new GenericJSONClientEvent(jo.toString()));
	}

	private void send(ClientEvent event) {
		TraXClient client = ppc.getTraXClient();
		if (DefaultOptions.ACTIVATE_ANALYTICS && client != null) {
			// Every event gets the wall-clock time of the report call.
			event.setTime(System.currentTimeMillis());
			client.sendClientEvent(event);
		}
	}
}
