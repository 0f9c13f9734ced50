/*
 * Callbacks the screens call to report use: opened help, channel entry and exit, and page views.
 * Action, button and widget clicks, shop navigation and free-form JSON events are reported as
 * well.
 */
package com.valtevo.me.client_modules.shared.gui;

import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.shop.IShopChannel;
import com.valtevo.me.client_modules.shared.gui.shop.IShopList;
import com.valtevo.me.shared.events.Action;

/**
 * What the screens report about their use; the reports go to the server as analytics events.
 */
public interface IAnalyticsReporter {

	public void reportHelpOpened(String screen);

	public void reportChannelEntered(IService service);

	public void reportChannelClosed(IPushEvent lastShownEvent);

	/**
	 * Carries how long the event was shown, in milliseconds, and its position in the list it was
	 * shown in.
	 */
	public void reportPageView(IPushEvent event, long watchTimeMillis, int positionInList);

	public void reportActionActivated(IPushEvent event, Action action);

	public void reportButtonClicked(String button);

	public void reportWidgetClick(long serviceID, int widgetID);

	public void reportShopEntered();

	public void reportShopLeft();

	public void reportShopListView(IShopList list);

	public void reportShopChannelView(IShopChannel channel);

	/** A report of the caller's own, as JSON with its event id under "evId". */
	public void reportCustomAnalyticsEvent(String json);
}
