/*
 * The one facade through which the screens reach the plugin engine. It registers listeners for
 * status, position, service, event, sorting and synching changes, and looks up services. It marks
 * events read or favorite, and provides form, mail and URL helpers. It also hands out the helper
 * caches and controllers. Most listener kinds come with a matching remove call.
 */
package com.valtevo.me.client_modules.shared.gui;

import com.valtevo.me.client_modules.shared.IGeoCoder;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.IReverseGeocodeCache;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IEventSortingListener;
import com.valtevo.me.client_modules.shared.gui.content.IPartneringProgram;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;
import com.valtevo.me.client_modules.shared.gui.shop.IShopController;
import com.valtevo.me.client_modules.shared.gui.social.ISocialController;
import com.valtevo.me.shared.events.Action;
import com.valtevo.me.shared.events.EMailAction;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.shared.io.logging.TraXLogListener;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.me.client_modules.shared.gui.input_form.IInputForm;
import com.valtevo.me.shared.events.UrlAction;

/**
 * What the screens ask of the plugin's engine (PushPluginController.instance()). It may be used
 * before the engine runs: listeners are kept and the status reads "not connected".
 */
public interface IPluginController {

	public void addPluginStatusListener(IPluginStatusListener listener);

	public void removePluginStatusListener(IPluginStatusListener listener);

	public IPluginStatus getCurrentStatus();

	public void addPositionUpdateListener(IPositionUpdateListener listener);

	/**
	 * Removes a listener added with addPositionUpdateListener; the single listener of
	 * setPositionUpdateListener is cleared by setting null instead.
	 */
	public void removePositionUpdateListener(IPositionUpdateListener listener);

	/**
	 * Sets the one listener that hears of position updates besides the added ones; null removes
	 * it.
	 */
	public void setPositionUpdateListener(IPositionUpdateListener listener);

	/** @return the position the plugin works with: the manual one while positioning manually. */
	public Coord getLatestPosition();

	/** @return the latest position of the device itself. */
	public Coord getLatestRealPosition();

	/**
	 * Turns manual positioning on (at the given position) or off.
	 */
	public void toggleManualPositioning(boolean on);

	public void addServiceListener(IServiceListener listener);

	public void removeServiceListener(IServiceListener listener);

	/**
	 * @param parentOrNull the service whose events the listener hears of; null for all
	 */
	public void addEventListener(IEventListener listener, IService parentOrNull);

	/**
	 * Takes no service argument, unlike addEventListener.
	 */
	public void removeEventListener(IEventListener listener);

	/**
	 * As with addEventListener, a null parent covers all services; the listener hears of new event
	 * orders, not of content changes.
	 */
	public void addEventSortingListener(IEventSortingListener listener, IService parentOrNull);

	public void removeEventSortingListener(IEventSortingListener listener);

	/** @return the top-level services. */
	public IService[] getServicesCopy();

	/**
	 * Looks up a service by id, whereas getServicesCopy lists only the top level.
	 */
	public IService getServiceToId(long id);

	public IService[] getServicesWithTag(String tag);

	/** Keeps the order of the deck's buttons (top level, or of the given bundle). */
	public void setServicesSorting(IService parentOrNull, long[] serviceIDs, short[] positions);

	/**
	 * Marks a single event read; setServiceRead does the same for a whole service.
	 */
	public void setEventRead(IPushEvent event);

	public void setServiceRead(IService service);

	/**
	 * Passing false takes the favorite mark off again.
	 */
	public void setEventAsFavorite(IPushEvent event, boolean favorite);

	public void addEventToRecentEventChannel(IPushEvent event);

	/**
	 * The returned form is meant to be filled and then passed to submitInputForm together with the
	 * same event and action.
	 */
	public IInputForm getInputFormForUrlAction(IPushEvent event, UrlAction action);

	/** @return {message} on success, else {message, detail} */
	public String[] submitInputForm(IInputForm form, IPushEvent event, UrlAction action);

	/** 0 = no alert ... 3 = alert with sound */
	public byte getMaximumAlertAllowance(IPushEvent event);

	/**
	 * Text for an event's notification, as shown within the given service.
	 */
	public String getNotificationString(IPushEvent event, IService inService);

	/**
	 * Resolves the URL that the given action of the event leads to.
	 */
	public String getUrlToUrlAction(IPushEvent event, Action action);

	public String getReactiveQueryURL(IService service);

	/** Completes the parts of an event that come apart (its social info). */
	public void requestPushEventCompletion(IPushEvent event);

	/** @return {subject, text} of a mail recommending the event. */
	public String[] createEmailSubjectAndText(IPushEvent event, EMailAction mail);

	/** @return the partner program with the id, or null. */
	public IPartneringProgram getPartneringProgram(short programID);

	/**
	 * The social, shop and analytics parts each have their own controller, reached through these
	 * getters.
	 */
	public ISocialController getSocialController();

	public IShopController getShopController();

	public IAnalyticsReporter getAnalyticsReporter();

	/**
	 * Takes the same service and lock byte as clearAwakeLocks, so a screen can clear exactly the
	 * lock it set.
	 */
	public void setAwakeLocks(IService service, byte lock);

	public void clearAwakeLocks(IService service, byte lock);

	/**
	 * Added synching listeners stay registered until removeSynchingListener is called with the
	 * same listener.
	 */
	public void addSynchingListener(ISynchingListener listener);

	/** Adds a preview code to the account; the listener hears the result. */
	public void addPreviewCode(String name, String code, IRegistrationListener listener);

	/** Registers the account with the app hosting the plugin. */
	public void registerAlienAccount(String accountName);

	public void removeSynchingListener(ISynchingListener listener);

	public IPictureController getPictureController();

	/** The addresses of positions, looked up in the background. */
	public ILocationStringCache getLocationStringCache();

	public IStringCache getStringCache();

	public IGeoCoder getGeoCoder();

	/** Finds the positions of addresses. */
	public IReverseGeocodeCache getReverseGeocodeCache();

	/**
	 * Turns long URLs into short ones in the background, see IShortUrlCache.
	 */
	public IShortUrlCache getShortUrlCache();

	public IStorageHandler getStorageHandler();

	/** The position the user picked, used while positioning manually. */
	public void setManualPosition(Coord position);

	/**
	 * Icons for event actions, by index or by action.
	 */
	public IActionIconProvider getActionIconProvider();

	/** 0 = awake, 1 = standby, 2 = hibernate */
	public void setAwakeMode(byte awakeMode);

	public void useGps(boolean useGps);

	/**
	 * Log output of the engine goes to the given listener.
	 */
	public void setLogger(TraXLogListener logger);

	public void lowOnMemory();

	/**
	 * While the engine shuts down, getBusyState reads 4.
	 */
	public void shutDown();
}
