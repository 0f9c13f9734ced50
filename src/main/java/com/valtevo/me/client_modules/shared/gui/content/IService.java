/*
 * Describes a subscribed service as the GUI reads it: its identity, icon, type and alert state,
 * and its place in a bundle tree. A bundle (type 3) lists its child services, and each child
 * points back through getBundle. Events can be read as an array or looked up by ID, and
 * getOverallEventCount counts them across the children as well.
 */
package com.valtevo.me.client_modules.shared.gui.content;

/**
 * A channel (service) the user subscribed to, with its events.
 */
public interface IService {

    public long getID();

    public String getName();

    public String getIconUrl();

    /** 0 web, 3 bundle of child services */
    public byte getServiceType();

    /** 0 off; otherwise the alert level + 1 */
    public byte getServiceState();

    /** 2 while synching */
    public byte getSynchState();

    /** the bundle this service belongs to, or null */
    public IService getBundle();

    public IService[] getChildServices();

    public IPushEvent[] getEvents();

    /** the event with the given ID, or null */
    public IPushEvent getEvent(String id);

    /** number of events, child services' included */
    public int getOverallEventCount();

    public boolean hasTag(String tag);

    /** the URL of the service's configuration page, or null */
    public String getConfigurationURL();
}
