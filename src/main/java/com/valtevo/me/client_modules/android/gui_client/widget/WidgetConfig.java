/*
 * Holds one widget's state as plain fields: the chosen service, the event index, and the texts and
 * picture URL of the last drawn view, so the widget can be redrawn without the engine. Every
 * string setter turns null into an empty string, so string getters never return null and callers
 * such as WidgetViewFactory can test length() directly. Clone copies every field and keeps the
 * widget ID.
 */
package com.valtevo.me.client_modules.android.gui_client.widget;

/**
 * The state of one home-screen widget: the service it shows, the event it is at, and what it
 * showed last (kept for the time the engine is down). Stored by WidgetPersistentData.
 */
public class WidgetConfig {

	/**
	 * Fixed at construction; Clone keeps it.
	 */
	private final int widgetID;
	/** 0 or less: no service chosen */
	private long serviceID = 0;
	/**
	 * Picks the shown event. WidgetViewFactory takes its absolute value modulo the event count, so
	 * with 3 events both 7 and -4 select index 1.
	 */
	private int currentEventIndex = 0;
	private String serviceIconUrl = "";
	/**
	 * Raised by one on every draw in WidgetViewFactory that gets past the no-service and
	 * missing-service cases.
	 */
	private int updateCounter = 0;
	/**
	 * Empty when the last view showed no event; then no details intent is built and a tap opens
	 * the overview.
	 */
	private String lastUpdateEventID = "";
	private String lastUpdateHeadline = "";
	private String lastUpdateSnippet = "";
	/**
	 * Kept as ready-formatted text; empty when either position was unknown.
	 */
	private String lastUpdateDistance = "";
	private String lastUpdatePosFrom = "";
	/**
	 * Empty means the service icon is shown instead.
	 */
	private String lastUpdatePicUrl = "";
	private long lastInteractionTime = 0;
	/** null until the widget was drawn */
	private Orientation lastOrientation = null;

	public WidgetConfig(int widgetID) {
		this.widgetID = widgetID;
	}

	/** @return a copy of this config. */
	public WidgetConfig Clone() {
		// Strings are immutable and Orientation is an enum, so the shared references leave the
		// copy independent of the original.
		WidgetConfig c = new WidgetConfig(widgetID);
		c.serviceID = serviceID;
		c.currentEventIndex = currentEventIndex;
		c.serviceIconUrl = serviceIconUrl;
		c.updateCounter = updateCounter;
		c.lastUpdateEventID = lastUpdateEventID;
		c.lastUpdateHeadline = lastUpdateHeadline;
		c.lastUpdateSnippet = lastUpdateSnippet;
		c.lastUpdateDistance = lastUpdateDistance;
		c.lastUpdatePosFrom = lastUpdatePosFrom;
		c.lastUpdatePicUrl = lastUpdatePicUrl;
		c.lastInteractionTime = lastInteractionTime;
		c.lastOrientation = lastOrientation;
		return c;
	}

	private static String notNull(String s) {
		// Keeps every string field non-null.
		return s == null ? "" : s;
	}

	public int getWidgetID() {
		return widgetID;
	}

	public long getServiceID() {
		return serviceID;
	}

	public void setServiceID(long serviceID) {
		this.serviceID = serviceID;
	}

	public int getCurrentEventIndex() {
		return currentEventIndex;
	}

	public void setCurrentEventIndex(int currentEventIndex) {
		this.currentEventIndex = currentEventIndex;
	}

	public String getServiceIconUrl() {
		return serviceIconUrl;
	}

	public void setServiceIconUrl(String serviceIconUrl) {
		this.serviceIconUrl = notNull(serviceIconUrl);
	}

	public int getUpdateCounter() {
		return updateCounter;
	}

	public void setUpdateCounter(int updateCounter) {
		this.updateCounter = updateCounter;
	}

	public String getLastUpdateEventID() {
		return lastUpdateEventID;
	}

	public void setLastUpdateEventID(String lastUpdateEventID) {
		this.lastUpdateEventID = notNull(lastUpdateEventID);
	}

	public String getLastUpdateHeadline() {
		return lastUpdateHeadline;
	}

	public void setLastUpdateHeadline(String lastUpdateHeadline) {
		this.lastUpdateHeadline = notNull(lastUpdateHeadline);
	}

	public String getLastUpdateSnippet() {
		return lastUpdateSnippet;
	}

	public void setLastUpdateSnippet(String lastUpdateSnippet) {
		this.lastUpdateSnippet = notNull(lastUpdateSnippet);
	}

	public String getLastUpdateDistance() {
		return lastUpdateDistance;
	}

	public void setLastUpdateDistance(String lastUpdateDistance) {
		this.lastUpdateDistance = notNull(lastUpdateDistance);
	}

	public String getLastUpdatePosFrom() {
		return lastUpdatePosFrom;
	}

	public void setLastUpdatePosFrom(String lastUpdatePosFrom) {
		this.lastUpdatePosFrom = notNull(lastUpdatePosFrom);
	}

	public String getLastUpdatePicUrl() {
		return lastUpdatePicUrl;
	}

	public void setLastUpdatePicUrl(String lastUpdatePicUrl) {
		this.lastUpdatePicUrl = notNull(lastUpdatePicUrl);
	}

	public long getLastInteractionTime() {
		return lastInteractionTime;
	}

	public void setLastInteractionTime(long lastInteractionTime) {
		this.lastInteractionTime = lastInteractionTime;
	}

	public Orientation getLastOrientation() {
		return lastOrientation;
	}

	public void setLastOrientation(Orientation lastOrientation) {
		this.lastOrientation = lastOrientation;
	}

	@Override
	public String toString() {
		// Only the identifying fields are shown; the stored texts are left out.
		return "WidgetConfig[" + widgetID + ": service " + serviceID + ", event " + currentEventIndex + ", "
				+ lastOrientation + "]";
	}
}
