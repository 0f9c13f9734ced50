/*
 * Holds the events that carry one keep lock value, keeping the event objects themselves so they
 * outlive their source channel. New and changed events from other channels are taken when they
 * carry the lock, a changed event that has lost the lock is dropped, and removals are ignored.
 * Stored events that are loaded again come back through checkLoadedEvents. The serialized form
 * puts the ID and keep lock in front of the para channel's own form.
 */
package com.valtevo.me.client_modules.shared.content_aloqame.para_services;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.DefaultOptions;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;

import java.io.IOException;

/**
 * Keeps the events that carry its keep lock, also after their channel dropped them. It holds the
 * events themselves, so their keep locks get them stored and loaded again.
 */
public class ParaServiceKeepLocked extends ParaService {

    /**
     * A keep lock of 0 keeps nothing, because isKept is false for every event.
     */
    private byte keepLock;

    public ParaServiceKeepLocked(long id, ValtevoMeContentController cc, byte keepLock) {
        super(id, cc);
        this.keepLock = keepLock;
        setServiceState((byte) 1);
        setSortingPriorities(DefaultOptions.PARA_CHANNEL_KEEP_INITIAL_SORTING_PRIORITIES);
    }

    /** to deserialize into */
    public ParaServiceKeepLocked(ValtevoMeContentController cc) {
        // The ID and keep lock stay 0 until deserialize overwrites them.
        this(0, cc, (byte) 0);
    }

    public byte getKeepLock() {
        return this.keepLock;
    }

    protected short getStorageType() {
        return ParaServiceController.STORAGE_TYPE_KEEP;
    }

    protected CoreResult buildLocalEvent(ClientUserEvent toProcess) {
        // Returning the incoming event itself means that, once it is held, processIncomingEvent
        // sees the same object under its ID and does nothing on a repeat delivery.
        return (CoreResult) toProcess;
    }

    /** takes the loaded results that carry this channel's keep lock */
    public void checkLoadedEvents(CoreResult[] loaded) {
        for (int i = 0; loaded != null && i < loaded.length; i++) {
            if (isKept(loaded[i])) {
                acceptNewResult(loaded[i]);
            }
        }
    }

    private boolean isKept(Object event) {
        return this.keepLock != 0 && ((CoreResult) event).hasKeepLocks(this.keepLock);
    }

    public void handleNewEvent(IPushEvent newEvent, IService inChildService) {
        // Events reported for this channel itself are skipped.
        if (inChildService != this && isKept(newEvent)) {
            processIncomingEvent((PushEvent) newEvent);
        }
    }

    public void handleEventChanged(IPushEvent changedEvent, IService inChildService, byte changeType) {
        if (inChildService != this) {
            if (isKept(changedEvent)) {
                processIncomingEvent((PushEvent) changedEvent);
            } else if (getResult(changedEvent.getID()) != null) {
                removeEvent((PushEvent) getResult(changedEvent.getID()));
            }
        }
    }

    /** a kept event stays when its channel drops it */
    public void handleEventRemoved(IPushEvent removed, IService inChildService) {
    }

    public void handleBulkEventChange(IService inChildService, IPushEvent[] removedEvents, IPushEvent[] newEvents) {
        // Only the new events are checked; removed ones stay, as in handleEventRemoved.
        for (int i = 0; i < newEvents.length; i++) {
            handleNewEvent(newEvents[i], inChildService);
        }
    }

    /** type short, ID, keep lock, then as a para channel */
    public void serialize(CoreSerialisor s) throws IOException {
        s.getOut().writeShort(getStorageType());
        s.getOut().writeLong(this.id);
        s.getOut().writeByte(this.keepLock);
        super.serialize(s);
    }

    public void deserialize(CoreSerialisor s) throws IOException {
        this.id = s.getIn().readLong();
        this.keepLock = s.getIn().readByte();
        // The caller has already read the first type short, so the layout from here is ID, keep
        // lock, second type, deck position, count and results; this read skips the second type so
        // that super.deserialize starts at the deck position.
        s.getIn().readShort();
        super.deserialize(s);
    }
}
