/*
 * Callbacks for the lifecycle of services: one added, one changed, one deleted, or one swapped for
 * a replacement that takes the old one's place.
 */
package com.valtevo.me.client_modules.shared.gui.content;

public interface IServiceListener {

    public void handleNewService(IService newService);

    public void handleServiceChanged(IService changedService);

    public void handleServiceDeleted(IService deletedService);

    public void handleServiceReplaced(IService oldService, IService replacement);
}
