/*
 * Callbacks for the events of a service subtree: single arrivals, removals and changes, and bulk
 * updates that carry removed and new events together. Each callback names the child service
 * concerned.
 */
package com.valtevo.me.client_modules.shared.gui.content;

/**
 * Hears of events arriving, changing and leaving in a service or its child services.
 * Change types: 0 like, 1 check-in, 2 attend, 3 comments, 4 favorite, 6 ignored, 7 address,
 * other values a change of everything.
 */
public interface IEventListener {

    public void handleNewEvent(IPushEvent newEvent, IService inChildService);

    public void handleEventRemoved(IPushEvent removed, IService inChildService);

    /**
     * changeType tells which part of the event changed, so a screen can redraw only that part.
     */
    public void handleEventChanged(IPushEvent changedEvent, IService inChildService, byte changeType);

    public void handleBulkEventChange(IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents);
}
