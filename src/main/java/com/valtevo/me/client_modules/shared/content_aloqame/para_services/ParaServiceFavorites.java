package com.valtevo.me.client_modules.shared.content_aloqame.para_services;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.StringProvider;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeContentController;
import com.valtevo.me.client_modules.shared.content_aloqame.ValtevoMeResultListMultiplexer;
import com.valtevo.me.client_modules.shared.content_aloqame.PushEvent;
import com.valtevo.me.client_modules.shared.content_aloqame.Service;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.trax.shared.io.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Channel which holds all events which are marked as favored.
 */
public class ParaServiceFavorites extends ParaService {

    /**
     * This maps an event ID (String) to the subscription ID (Long) of the channel the event came
     * from. buildLocalEvent fills it. removeFavorite and the listener callbacks use it to reach
     * the origin channel.
     */
    private Hashtable originalOwners = new Hashtable();

    public ParaServiceFavorites(final long ID, final ValtevoMeContentController cc) {
        super(ID, cc);

        setIconUrl("");
        setName(StringProvider.instance().getString((short) 203));
        setAutoSuspendInSleepMode(true);
        setServiceState((byte) 1);
        setTags(new String[]{"favs"});
        // The channel registers itself on the content controller, so it hears about events from
        // every channel, not only its own.
        cc.addEventListener(this, null);

        addDebugListener();
    }

    private void addDebugListener() {
        ((ValtevoMeResultListMultiplexer) getResultListenerMultiplexer()).addEventListener(new IEventListener() {
            public void handleNewEvent(final IPushEvent newEvent, final IService inService) {
                CoreLog.v("[ParaServiceFavorites] new event: " + newEvent.getHeadline());
                CoreLog.v("[ParaServiceFavorites] .. now overall events: " + results.size());
            }

            public void handleEventRemoved(final IPushEvent removed, final IService inService) {
                CoreLog.v("[ParaServiceFavorites] event removed: " + removed.getHeadline());
                CoreLog.v("[ParaServiceFavorites] .. now overall events: " + results.size());
            }

            public void handleEventChanged(final IPushEvent changedEvent, final IService inService, final byte changeType) {
                CoreLog.v("[ParaServiceFavorites] event changed: " + changedEvent.getHeadline());
                CoreLog.v("[ParaServiceFavorites] .. now overall events: " + results.size());
            }

            public void handleBulkEventChange(final IService inService, final IPushEvent[] removedEvents, final IPushEvent[] newEvents) {
                CoreLog.v("[ParaServiceFavorites] bulk change, " + removedEvents.length + " removed, " + newEvents.length + " new");
                CoreLog.v("[ParaServiceFavorites] .. now overall events: " + results.size());
            }
        });
    }

    /** IEventListener **/

    public void handleNewEvent(final IPushEvent newEvent, final IService inService) {
        // Events from this channel are skipped, so a favorite does not re-trigger itself. Foreign
        // events whose ID is still mapped are flagged favorite again at their origin.
        if (inService != this) {
            // not caused by own favoring - so it could be some fresh re-new-in of a favored recently used previously.
            if (originalOwners.containsKey(newEvent.getID())) {
                ((PushEvent) newEvent).setIsFavorite(true);
                ((Service) inService).notifyListeners_changed((CoreResult) newEvent, (byte) 4);
            }
        }
    }

    public void handleEventRemoved(final IPushEvent removed, final IService inService) {
    }

    public void handleEventChanged(final IPushEvent changedEvent, final IService inService, final byte changeType) {
        if (inService != this) {
            // not caused by own favoring - so it could be some fresh re-new-in of a favored recently used previously.
            if (originalOwners.containsKey(changedEvent.getID())) {
                // The copy here is refreshed from the changed original.
                processIncomingEvent((PushEvent) changedEvent);
            }
        }
    }

    public void handleBulkEventChange(final IService inService, final IPushEvent[] removedEvents, final IPushEvent[] newEvents) {
        // Only new events are considered. Removals elsewhere never touch favorites, just as
        // handleEventRemoved ignores them.
        for (int i = newEvents.length -1; i >= 0; i--) {
            handleNewEvent(newEvents[i], inService);
        }
    }

    /**
     * Takes care the given event is marked as favored, notifies its origin channel
     * and adds it to this channel.
     * @param nuFavorite The event to mark as favored.
     */
    public void addFavorite(final PushEvent nuFavorite) {
        // A null event is ignored.
        if (nuFavorite != null) {
            nuFavorite.setIsFavorite(true);

            // The origin is notified first. processIncomingEvent then builds the local copy, and
            // buildLocalEvent records the owner mapping.
            final CoreChannel channelToId = contentController.getChannelToId(nuFavorite.getSubscriptionId());

            if (channelToId != null) {
                // expecting the instant update will run through the proper channel of the event
                channelToId.notifyListeners_changed(nuFavorite, (byte) 4);
            }

            // to let the favorite channel forward the event
            processIncomingEvent(nuFavorite);
        }
    }

    /**
     * Takes care the given event is un-marked as favored, also at the origin
     * subscription it originally came by, same happens with the copy here in the favors channel, which
     * is removed after 2 secs.
     * @param unfavorited The event to un-mark.
     */
    public void removeFavorite(final PushEvent unfavorited) {
        unfavorited.setIsFavorite(false);

        // Without a mapping, only the copy in this channel is updated; the origin channel is left
        // as it is.
        if (!originalOwners.containsKey(unfavorited.getID())) {
            if (CoreLog.canLogW()) CoreLog.w("[ParaServiceFavorites] Original channel info missing! " + unfavorited);
        } else {
            final CoreChannel channelToId = contentController.getChannelToId((Long) originalOwners.get(unfavorited.getID()));

            if (channelToId != null) {
                // getResult of a channel returns null if event not existing
                final CoreResult result = channelToId.getResult(unfavorited.getID());
                if (result != null) {
                    ((PushEvent) result).setIsFavorite(false);
                    // to notify the "real" data object referenced at the origin channel that their result has been changed
                    channelToId.notifyListeners_changed(result, (byte) 4);
                }
            }
        }

        // mark the copy in this channel for delayed removal, so a quick re-favoring can still keep it
        final PushEvent event = (PushEvent) getEvent(unfavorited.getID());
        event.setIsFavorite(false);
        // This sets the removal deadline 2000 ms ahead. Remover compares against it, so
        // re-favoring within that time keeps the entry.
        event.setTimeToRemoveFromFavList(System.currentTimeMillis() +2000l);
        notifyListeners_changed(event, (byte) 4);
        ((ValtevoMeContentController) contentController).getTraXThread().executeLater(new Remover(event), 2000);
    }

    @Override
    public void serialize(final CoreSerialisor s) throws IOException {
        final DataOutputStream outStream = s.getOut();
        outStream.writeShort(ParaServiceController.STORAGE_TYPE_FAVORITE);
        // The layout is: type short, deck position, result count, results, mapping count, then
        // key/long pairs. Counts are cast to short, so more than 32767 entries would wrap.
        outStream.writeShort(getDeckPosition());
        synchronized(results) {
            final int l = results.size();
            Util.writeShort(outStream, (short) l);
            for (int i = 0; i < l; i ++) {
                ((PushEvent) results.elementAt(i)).serialize(s);
            }

            final Enumeration keys = originalOwners.keys(); // care about str < - > long here

            Util.writeShort(outStream, (short) originalOwners.size());

            String nowKey;
            while(keys.hasMoreElements()) {
                nowKey = (String) keys.nextElement();
                Util.writeShortLenString(outStream, nowKey);
                Util.writeLong(outStream, (Long) originalOwners.get(nowKey));
            }
        }
    }

    @Override
    public void deserialize(final CoreSerialisor s) throws IOException {
        final DataInputStream inStream = s.getIn();
        // This reads no type short, so whoever chose this channel type must already have consumed
        // the one serialize writes first.
        deckPosition = inStream.readShort();

        final int l = Util.readShort(inStream);
        synchronized (results) {
            results.removeAllElements();
            CoreResult nuResult;
            int i;
            for (i = 0; i < l; i ++) {
                // Each result starts with a short that picks the result type, so
                // PushEvent.serialize must write that short first.
                nuResult = contentController.buildNewEmptyCoreResult(Util.readShort(inStream));
                nuResult.deserialize(s);
                ((PushEvent) nuResult).setIsFavorite(true);
                results.addElement(nuResult);
            }

            // deserialize original owner mappings
            short originalOwnerMappings = Util.readShort(inStream);
            if (originalOwnerMappings != results.size()) {
                CoreLog.e("[ParaServiceFavorites] Error! Deserialized " + results.size() + " results and " + originalOwnerMappings + " mappings");
            }

            // Java evaluates arguments left to right, so the key is read before its long, matching
            // serialize. Mappings already in memory are kept, and same IDs are overwritten.
            for (i = originalOwnerMappings-1; i >= 0; i --) {
                originalOwners.put(Util.readShortLenString(inStream), Util.readLong(inStream));
            }
        }

        // Listeners get an empty removed array and all loaded events as new.
        notifyListeners_bulkInSubtree(this, contentController.buildResultArray(0), (PushEvent[]) getEvents());
    }

    /**
     * Handles event originals mapping.
     */
    @Override
    protected CoreResult buildLocalEvent(final ClientUserEvent toProcess) {
        final PushEvent ret = (PushEvent) super.buildLocalEvent(toProcess);
        final Service channelToId = (Service) contentController.getChannelToId(((CoreResult) toProcess).getSubscriptionId());
        if (channelToId != null) {
            ret.setCustomServicePic(((Service) channelToId).getIconUrl());
        }
        // The mapping is recorded for every copy built, whether or not the origin channel still
        // exists.
        originalOwners.put(toProcess.getId(), ((PushEvent) toProcess).getSubscriptionId());
        return ret;
    }

    /**
     * Notifies favorite listener and also the event object originally tied to the given event as well.
     */
    @Override
    protected void acceptNewResult(final CoreResult copyOfNuResult) {
        ((PushEvent) copyOfNuResult).setIsFavorite(true);
        // The flag is set before super so that listeners notified there already see the event as
        // favored.
        super.acceptNewResult(copyOfNuResult);

        // referenced event of subscription
        final CoreChannel owner = contentController.getChannelToIDobject(copyOfNuResult.getSubscriptionIDobject());
        if (owner != null) {
            owner.notifyListeners_changed(copyOfNuResult, (byte) 4);
        }
        // my own notifications here
        this.notifyListeners_changed(copyOfNuResult, (byte) 4);
    }

    /**
     * Removes unfavored event if not re-favored so far at the time this has been called.
     */
    private class Remover implements Runnable {

        private final PushEvent toDelete;

        public Remover(final PushEvent unfavorited) {
            toDelete = unfavorited;
        }

        public void run() {
            // The event handed in is removed only if it is still unfavored and its deadline has
            // passed, with 20 ms slack for early runs. For example, with a deadline of 12000, a
            // run at 11985 removes it, since 11985 + 20 > 12000.
            if ( !toDelete.isFavorite() && (System.currentTimeMillis() +20l > toDelete.getTimeToRemoveFromFavList())) {
                removeResultAndNotify(toDelete);
            } else {
                if (CoreLog.canLogV()) CoreLog.v("[ParaServiceFavorites] not removing event, seems re-favorited: " + toDelete);
            }
            // The mapping is dropped once this channel holds no copy of the event; a re-favored
            // event keeps it.
            if (getEvent(toDelete.getID()) == null) {
                originalOwners.remove(toDelete.getID());
            }
        }

    }

}
