/*
 * Base for channels that live only on the device and fill themselves from other channels' events.
 * An incoming event goes through processIncomingEvent, which asks buildLocalEvent for the result
 * to hold and hands that result to acceptNewResult. acceptNewResult swaps the result in or appends
 * it under the results lock, re-sorts, and only after leaving the lock tells listeners whether it
 * was a change or a new event. serialize and deserialize store the deck position and the held
 * results under the same lock.
 */
package com.valtevo.me.client_modules.shared.content_aloqame.para_services;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.content_core.IPositionCache;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A channel kept on the device, holding events of other channels (copies unless a subclass
 * decides otherwise). Copies keep the subscription ID of the channel they came from.
 */
public abstract class ParaService extends Service implements IEventListener {

    public ParaService(long id, ValtevoMeContentController cc) {
        super(id, cc);
    }

    /**
     * takes the event in: its copy replaces one with the same ID, or is added. An event this
     * channel holds itself is already in.
     */
    public void processIncomingEvent(PushEvent event) {
        // The check compares objects, not IDs: if the object held under this ID is the very event
        // passed in, nothing is rebuilt or announced again.
        if (getResult(event.getID()) != event) {
            acceptNewResult(buildLocalEvent(event));
        }
    }

    /** the result this channel holds for the given event */
    protected CoreResult buildLocalEvent(ClientUserEvent toProcess) {
        // The copy keeps the source's subscription ID and uses the content controller as its
        // position cache.
        return new PushEvent(toProcess, ((CoreResult) toProcess).getSubscriptionId(), (IPositionCache) this.contentController);
    }

    /** puts the result in place of the one with the same ID, or adds it, and tells the listeners */
    protected void acceptNewResult(CoreResult nuResult) {
        boolean replaced = false;
        synchronized (this.results) {
            CoreResult old = getResult(nuResult.getId());
            if (old != null) {
                // indexOf finds the slot by identity, so the old object is overwritten where it
                // stood before sort reorders the list.
                this.results.setElementAt(nuResult, indexOf(old));
                replaced = true;
            } else {
                this.results.addElement(nuResult);
            }
            sort();
        }
        // Listeners are called outside the synchronized block, so their callbacks never run while
        // the results are locked.
        if (replaced) {
            notifyListeners_changed(nuResult, ValtevoMeContentController.CHANGE_CONTENT);
        } else {
            // Because of this cast, every result that is added rather than replaced must be a
            // PushEvent.
            notifyListeners_new((PushEvent) nuResult);
        }
    }

    private int indexOf(CoreResult result) {
        for (int i = this.results.size() - 1; i >= 0; i--) {
            if (this.results.elementAt(i) == result) {
                return i;
            }
        }
        return -1;
    }

    /** removes just this result object, and tells the listeners if it was here */
    protected void removeResultAndNotify(PushEvent toRemove) {
        removeEvent(toRemove);
    }

    /** para channels are not the server's subscriptions */
    public boolean isCurrentlyRequired(boolean sleeping) {
        return false;
    }

    /** type short, deck position, result count, the results */
    public void serialize(CoreSerialisor s) throws IOException {
        DataOutputStream out = s.getOut();
        out.writeShort(getStorageType());
        out.writeShort(getDeckPosition());
        synchronized (this.results) {
            out.writeShort(this.results.size());
            for (int i = 0; i < this.results.size(); i++) {
                ((CoreResult) this.results.elementAt(i)).serialize(s);
            }
        }
    }

    /** reads what serialize wrote after the type short */
    public void deserialize(CoreSerialisor s) throws IOException {
        DataInputStream in = s.getIn();
        this.deckPosition = in.readShort();
        // The count is read as a short, which matches the writeShort in serialize.
        int n = in.readShort();
        synchronized (this.results) {
            this.results.removeAllElements();
            for (int i = 0; i < n; i++) {
                // A short before each result picks the kind of empty result the controller builds;
                // the result then reads its own fields, and the controller is told it is filled
                // before it is listed.
                CoreResult r = this.contentController.buildNewEmptyCoreResult(in.readShort());
                r.deserialize(s);
                this.contentController.emptyCoreResultFilled(r);
                this.results.addElement(r);
            }
        }
    }
}
