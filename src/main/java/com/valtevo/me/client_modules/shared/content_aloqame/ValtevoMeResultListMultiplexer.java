/*
 * Fans the four event callbacks out to every registered listener: each handler takes the listener
 * array from the inherited multiplexer and calls the same method, with the same arguments, on each
 * entry in array order. Because it is an event listener itself, it can be registered wherever a
 * single listener is expected.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.content_core.ListenerMultiplexer;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

/**
 * Hands the event notifications of a channel on to each of its listeners.
 */
public class ValtevoMeResultListMultiplexer extends ListenerMultiplexer implements IEventListener {

    /**
     * The handlers cast every entry to IEventListener when they forward an event, so only event
     * listeners should be added here.
     */
    public void addEventListener(IEventListener listener) {
        addListener(listener);
    }

    public void handleNewEvent(IPushEvent newEvent, IService inChildService) {
        Object[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            ((IEventListener) l[i]).handleNewEvent(newEvent, inChildService);
        }
    }

    public void handleEventRemoved(IPushEvent removed, IService inChildService) {
        Object[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            ((IEventListener) l[i]).handleEventRemoved(removed, inChildService);
        }
    }

    public void handleEventChanged(IPushEvent changedEvent, IService inChildService, byte changeType) {
        Object[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            ((IEventListener) l[i]).handleEventChanged(changedEvent, inChildService, changeType);
        }
    }

    /**
     * The removed and new arrays are passed on unchanged, so every listener gets the same two
     * arrays.
     */
    public void handleBulkEventChange(IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
        Object[] l = getListeners();
        for (int i = 0; i < l.length; i++) {
            ((IEventListener) l[i]).handleBulkEventChange(inChildService, removedEvents, newEvents);
        }
    }
}
