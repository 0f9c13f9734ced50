/*
 * Names the service whose events were put in a new order, so its list can be redrawn.
 */
package com.valtevo.me.client_modules.shared.gui.content;

public interface IEventSortingListener {

    /** the events of the service have a new order */
    public void handleResorting(IService changedService);
}
