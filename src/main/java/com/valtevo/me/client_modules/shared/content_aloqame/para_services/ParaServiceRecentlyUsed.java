/*
 * Keeps copies of the events handed to it and caps their number by evicting the result with the
 * earliest reception date after each accept. It ignores every channel notification, so its content
 * changes only through processIncomingEvent, acceptNewResult and removeEvent.
 */
package com.valtevo.me.client_modules.shared.content_aloqame.para_services;

import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * Copies of the events whose actions the user ran, newest first, at most
 * {@link DefaultOptions#PARA_CHANNEL_RECENTLY_MAX_SIZE}.
 */
public class ParaServiceRecentlyUsed extends ParaService {

    public ParaServiceRecentlyUsed(long id, ValtevoMeContentController cc) {
        super(id, cc);
        setSortingPriorities(DefaultOptions.PARA_CHANNEL_RECENTLY_INITIAL_SORTING_PRIORITIES);
    }

    protected short getStorageType() {
        return ParaServiceController.STORAGE_TYPE_RECENTLY;
    }

    protected void acceptNewResult(CoreResult nuResult) {
        super.acceptNewResult(nuResult);
        PushEvent oldest = null;
        synchronized (this.results) {
            // One accept adds at most one result, so removing a single oldest one is enough: at
            // the maximum plus one, the earliest goes and the maximum remains.
            if (this.results.size() > DefaultOptions.PARA_CHANNEL_RECENTLY_MAX_SIZE) {
                for (int i = 0; i < this.results.size(); i++) {
                    PushEvent e = (PushEvent) this.results.elementAt(i);
                    // With strict less-than, the first of several results with equal dates is the
                    // one chosen.
                    if (oldest == null || e.getReceptionDate() < oldest.getReceptionDate()) {
                        oldest = e;
                    }
                }
            }
        }
        if (oldest != null) {
            // The removal happens after the lock is left and goes through the notifying removal,
            // so listeners hear of it.
            removeResultAndNotify(oldest);
        }
    }

    /** removes the event with the given ID; false if there was none */
    public boolean removeEvent(String eventID) {
        CoreResult r = getResult(eventID);
        // The && skips the removal and returns false when no result has this ID.
        return r != null && removeEvent((PushEvent) r);
    }

    public void handleNewEvent(IPushEvent newEvent, IService inChildService) {
    }

    public void handleEventRemoved(IPushEvent removed, IService inChildService) {
    }

    public void handleEventChanged(IPushEvent changedEvent, IService inChildService, byte changeType) {
    }

    public void handleBulkEventChange(IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
    }
}
