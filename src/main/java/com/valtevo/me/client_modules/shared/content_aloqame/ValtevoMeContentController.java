/*
 * Keeps all services as a tree under a root Service with ID 0 and routes everything through it.
 * Server data arrives via handleChannelUpdate: the channel content is parsed into a Service and
 * merged by ID or feed ID, and each channel item into a PushEvent that is added, updated or
 * removed. Read and notified state live in two size-bounded LRU queues keyed by event ID hash
 * codes, kept apart from the events so a new PushEvent with a known ID starts out read. load and
 * store hand the queues, services, results and para channels to the storage adapter in a fixed
 * order.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.ClientUserEvent;
import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.IDashboardFieldListener;
import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.me.client_modules.shared.content_aloqame.para_services.ParaServiceController;
import com.valtevo.me.client_modules.shared.content_core.AContentController;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.content_core.IPositionCache;
import com.valtevo.me.client_modules.shared.gui.content.IEventListener;
import com.valtevo.me.client_modules.shared.gui.content.IEventSortingListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.client_modules.shared.gui.content.IServiceListener;
import com.valtevo.me.shared.io.PBSerialisor;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.lruqueue.IntLruQueue;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.fields.Field;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the services (a tree under a root channel) and their events: it takes them from the
 * server, hands changes to the listeners, keeps the read and notified state, runs the para
 * channels and stores it all.
 */
public class ValtevoMeContentController extends AContentController implements IPositionCache {

    /** change type of an event whose content changed */
    public static final byte CHANGE_CONTENT = 5;

    /** change type of an event that was read */
    public static final byte CHANGE_READ = 6;

    /**
     * Size given to each of the two queues.
     */
    private static final int QUEUE_SIZE = 500;

    /** a week */
    private static final int QUEUE_TTL_MINUTES = 7 * 24 * 60;

    private final SingleCPUThread traxThread;
    private final ValtevoMeContentStorageAdapter storageAdapter;
    private final ParaServiceController paraServiceController;
    private final Service root;
    private final Vector serviceListeners = new Vector();
    /**
     * Both queues key their entries by the event ID's hashCode, with a week-long time to live.
     */
    private final IntLruQueue readQueue = new IntLruQueue(QUEUE_SIZE);
    private final IntLruQueue notifiedQueue = new IntLruQueue(QUEUE_SIZE);
    /**
     * Only set by load, and never null there, since an empty array replaces a missing load.
     */
    private CoreResult[] keptResults = new CoreResult[0];
    private final Hashtable dashboardListeners = new Hashtable();
    /**
     * Latest value per dashboard field ID, kept so a listener added later hears it at once.
     */
    private final Hashtable dashboardFields = new Hashtable();
    /** TraX channel ID to its service, and to the content last taken */
    private final Hashtable channelServices = new Hashtable();
    /**
     * Content bytes last parsed per channel, so an unchanged resend is not parsed again.
     */
    private final Hashtable channelContents = new Hashtable();
    /** "channel ID/item ID" to the ID of the event the item carries */
    private final Hashtable itemEvents = new Hashtable();

    private Coord latestPosition;
    private float latestPositionAccuracy;
    /**
     * Counts setPosition calls; getLastPositionID hands it out.
     */
    private int positionID;

    public ValtevoMeContentController(PushPluginController ppc, IStorageHandler storageHandler, SingleCPUThread traxThread) {
        this.traxThread = traxThread;
        // The root is a plain Service with ID 0; it is never in getAllChildChannels, so lookups by
        // ID do not see it.
        this.root = new Service(0, this);
        this.storageAdapter = new ValtevoMeContentStorageAdapter(this, storageHandler);
        this.paraServiceController = new ParaServiceController(this, ppc);
    }

    /* ----- start and end ----- */

    /** loads the queues, the services, the kept results and then the para channels */
    public void load() {
        // Loading the queues first gives emptyCoreResultFilled, which reads the read queue, its
        // entries before any result is loaded.
        this.storageAdapter.loadReadQueue(this.readQueue);
        this.storageAdapter.loadNotifyQueue(this.notifiedQueue);
        CoreChannel[] channels = this.storageAdapter.loadChannels();
        if (channels != null) {
            for (int i = 0; i < channels.length; i++) {
                // Services are injected in stored order, which store makes parents first, so a
                // bundle is already in the tree when attach looks for it; a service whose bundle
                // is not found goes to the top. Listeners hear handleNewService for each.
                injectService((Service) channels[i]);
            }
        }
        CoreResult[] kept = this.storageAdapter.loadResults();
        // Falls back to an empty PushEvent array when nothing was stored.
        this.keptResults = (kept == null) ? buildResultArray(0) : kept;
        this.paraServiceController.load(this.storageAdapter);
    }

    /** stores the services (parents first), the results to keep, the queues and the para channels */
    public void store() {
        Vector all = this.root.getAllChildChannels();
        CoreChannel[] channels = buildChannelArray(all.size());
        all.copyInto(channels);
        this.storageAdapter.storeChannels(channels);
        Vector toStore = new Vector();
        for (int i = 0; i < channels.length; i++) {
            Vector r = channels[i].getResultsToStore();
            for (int j = 0; j < r.size(); j++) {
                // An event held by several services is stored once: results are deduplicated by ID
                // with a linear search of those taken so far.
                if (getResultIn(toStore, ((CoreResult) r.elementAt(j)).getId()) == null) {
                    toStore.addElement(r.elementAt(j));
                }
            }
        }
        CoreResult[] results = buildResultArray(toStore.size());
        toStore.copyInto(results);
        this.storageAdapter.storeResults(results);
        this.storageAdapter.storeReadQueue(this.readQueue);
        this.storageAdapter.storeNotifyQueue(this.notifiedQueue);
        this.paraServiceController.store(this.storageAdapter);
    }

    private static CoreResult getResultIn(Vector results, String id) {
        for (int i = 0; i < results.size(); i++) {
            if (((CoreResult) results.elementAt(i)).getId().equals(id)) {
                return (CoreResult) results.elementAt(i);
            }
        }
        return null;
    }

    /* ----- from the server ----- */

    /**
     * A TraX channel (a service) or a change of its items (its events), as the session hands them
     * on. The channel's content is the service, as {@link Service#serialize} writes it; empty
     * content means the service is gone. A known service takes the new values, a new one replaces
     * the placeholder with its feed ID. Each item's content is an event, as
     * {@link ClientUserEvent#serialize} writes it: a known event takes the new content, a new one
     * is added (read if it was read before); a removed item removes its event.
     *
     * @return the service of the channel, null if there is none (any more)
     */
    public Service handleChannelUpdate(Channel channel, ChannelItem[] delta) {
        try {
            Integer channelKey = new Integer(channel.getId());
            byte[] content = channel.getContent();
            Service service = (Service) this.channelServices.get(channelKey);
            // Empty but not null content means the service is gone: it is detached and both
            // channel maps forget it; null content leaves the service as it was.
            if (content != null && content.length == 0) {
                if (service != null) {
                    removeChannel(service);
                    this.channelServices.remove(channelKey);
                    this.channelContents.remove(channelKey);
                }
                return null;
            }
            // Arrays.equals is true for identical bytes and false while nothing is cached, so only
            // new or changed content is parsed: first the type short, then the rest by the class
            // it chose.
            if (content != null && !Arrays.equals(content, (byte[]) this.channelContents.get(channelKey))) {
                this.channelContents.put(channelKey, content);
                CoreSerialisor s = CoreSerialisor.getByteArraySerialisor(content);
                Service sent = (Service) buildEmptyChannel(s.getIn().readShort());
                sent.deserialize(s);
                service = takeService(sent);
                this.channelServices.put(channelKey, service);
            }
            // Items are only taken when the channel has a service, from this update or an earlier
            // one; items of a channel never described are dropped.
            for (int i = 0; service != null && i < delta.length; i++) {
                takeItem(service, channel.getId(), delta[i]);
            }
            return service;
        } catch (IOException e) {
            // On a read error the whole update is given up: it is logged when error logging is on,
            // and null is returned.
            if (CoreLog.canLogE()) {
                CoreLog.e("[ValtevoMeContentController] bad channel " + channel.getId() + ": " + e);
            }
            return null;
        }
    }

    private Service takeService(Service sent) {
        // A known ID keeps the existing object, so listeners and events stay on it; the parsed
        // copy only lends its values.
        Service old = (Service) getChannelToId(sent.getID());
        if (old != null) {
            old.adoptValues(sent);
            notifyServiceChanged(old);
            return old;
        }
        Service placeholder = findPlaceholder(sent.getFeedID());
        if (placeholder == null) {
            injectService(sent);
        } else {
            // The new service takes the placeholder's place: it is attached, the placeholder is
            // detached, and listeners get handleServiceReplaced instead of handleNewService.
            attach(sent);
            placeholder.getParentChannel().removeChildChannel(placeholder);
            Object[] l = getServiceListeners();
            for (int k = 0; k < l.length; k++) {
                ((IServiceListener) l[k]).handleServiceReplaced(placeholder, sent);
            }
        }
        return sent;
    }

    private Service findPlaceholder(long feedID) {
        Vector all = this.root.getAllChildChannels();
        for (int i = 0; i < all.size(); i++) {
            // The first placeholder with that feed ID anywhere in the tree wins.
            if (all.elementAt(i) instanceof PlaceholderService && ((Service) all.elementAt(i)).getFeedID() == feedID) {
                return (Service) all.elementAt(i);
            }
        }
        return null;
    }

    private void takeItem(Service service, int channelId, ChannelItem item) throws IOException {
        // Example: item 7 of channel 12 has the key 12/7, mapped to the ID of the event it
        // carries, so a later removal, which has no content, can find that event.
        String itemKey = channelId + "/" + item.getId();
        // An item that is neither removed nor carries content changes nothing.
        if (item.isRemoved()) {
            String id = (String) this.itemEvents.remove(itemKey);
            // The mapping is dropped even when the event is no longer in the service.
            PushEvent gone = (id == null) ? null : (PushEvent) service.getResult(id);
            if (gone != null) {
                service.removeEvent(gone);
            }
        } else if (item.getContent() != null) {
            ClientUserEvent ue = new ClientUserEvent();
            ue.deserialize(CoreSerialisor.getByteArraySerialisor(item.getContent()).getPBSerialisor());
            this.itemEvents.put(itemKey, ue.getId());
            PushEvent known = (PushEvent) service.getResult(ue.getId());
            if (known == null) {
                PushEvent event = new PushEvent(ue, service.getID(), this);
                // The read flag is set from the read queue before addEvent, so listeners already
                // see whether the event was read.
                emptyCoreResultFilled(event);
                service.addEvent(event);
            } else if (!known.contentEquals(ue)) {
                // Unchanged content does nothing; changed content is adopted in place, reported as
                // CHANGE_CONTENT, and the service resorts because its sort keys may have moved.
                known.adoptValues(ue);
                service.notifyListeners_changed(known, CHANGE_CONTENT);
                service.triggerResorting();
            }
        }
    }

    /** the content of a channel item for the event (the server's side) */
    public static byte[] encodeEvent(ClientUserEvent event) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The serialiser gets no input stream, only the output; the stream is flushed before its
        // bytes are taken.
        event.serialize(new PBSerialisor(null, out));
        out.flush();
        return bytes.toByteArray();
    }

    /** a dashboard field of the server; its listeners hear of it on the TraX thread */
    public void handleDashboardField(final short id, final Field field) {
        final Short key = new Short(id);
        // Replaces any earlier value of this ID, then calls the listeners registered for it in
        // their order of registration.
        this.dashboardFields.put(key, field);
        Vector l = (Vector) this.dashboardListeners.get(key);
        for (int i = 0; l != null && i < l.size(); i++) {
            ((IDashboardFieldListener) l.elementAt(i)).handleDashboardField(id, field);
        }
    }

    /** registers the listener for the given field IDs on the TraX thread; it hears the known values */
    public void addDashboardFieldListenerAsynch(final short[] ids, final IDashboardFieldListener listener) {
        // The work is queued on the TraX thread, so the registration and the replay of a known
        // value happen there and not in the caller. A listener registered twice for an ID is
        // stored twice and hears each value twice.
        this.traxThread.execute(new Runnable() {
            public void run() {
                for (int i = 0; i < ids.length; i++) {
                    Short key = new Short(ids[i]);
                    Vector l = (Vector) ValtevoMeContentController.this.dashboardListeners.get(key);
                    if (l == null) {
                        l = new Vector();
                        ValtevoMeContentController.this.dashboardListeners.put(key, l);
                    }
                    l.addElement(listener);
                    Field known = (Field) ValtevoMeContentController.this.dashboardFields.get(key);
                    if (known != null) {
                        listener.handleDashboardField(ids[i], known);
                    }
                }
            }
        });
    }

    /* ----- position ----- */

    /** a new position (accuracy in metres); the services sort their events again */
    public void setPosition(Coord position, float accuracy) {
        this.latestPosition = position;
        this.latestPositionAccuracy = accuracy;
        // Every call gets a new position ID; then each channel below the root is asked to resort.
        this.positionID++;
        Vector all = this.root.getAllChildChannels();
        for (int i = 0; i < all.size(); i++) {
            ((CoreChannel) all.elementAt(i)).triggerResorting();
        }
    }

    public int getLastPositionID() {
        return this.positionID;
    }

    public Coord getLatestPosition() {
        return this.latestPosition;
    }

    public float getLatestPositionAccuracy() {
        return this.latestPositionAccuracy;
    }

    /* ----- services ----- */

    /** the root channel; the top-level services are its children */
    public CoreChannel getRootChannel() {
        return this.root;
    }

    /** the top-level services */
    public IService[] getServicesCopy() {
        return this.root.getChildServices();
    }

    public IService[] getServicesWithTag(String tag) {
        Vector all = this.root.getAllChildChannels();
        Vector ret = new Vector();
        for (int i = 0; i < all.size(); i++) {
            if (((Service) all.elementAt(i)).hasTag(tag)) {
                ret.addElement(all.elementAt(i));
            }
        }
        IService[] arr = new IService[ret.size()];
        ret.copyInto(arr);
        return arr;
    }

    /**
     * Linear breadth-first search of all services below the root; the root itself is not found
     * this way, and the first match wins.
     */
    public CoreChannel getChannelToId(long id) {
        Vector all = this.root.getAllChildChannels();
        for (int i = 0; i < all.size(); i++) {
            if (((CoreChannel) all.elementAt(i)).getID() == id) {
                return (CoreChannel) all.elementAt(i);
            }
        }
        return null;
    }

    /** adds the service below its bundle (or at the top) and tells the service listeners */
    public void injectService(Service service) {
        attach(service);
        Object[] l = getServiceListeners();
        for (int i = 0; i < l.length; i++) {
            ((IServiceListener) l[i]).handleNewService(service);
        }
    }

    private void attach(Service service) {
        // A bundle ID of 0, or one not found in the tree, puts the service at the top level.
        CoreChannel bundle = (service.getBundleID() == 0) ? null : getChannelToId(service.getBundleID());
        ((bundle == null) ? this.root : bundle).addChildChannel(service);
    }

    public void removeChannel(Service service) {
        // A service with no parent is not in the tree, so nothing happens and no listener is told.
        if (service.getParentChannel() != null) {
            service.getParentChannel().removeChildChannel(service);
            Object[] l = getServiceListeners();
            for (int i = 0; i < l.length; i++) {
                ((IServiceListener) l[i]).handleServiceDeleted(service);
            }
        }
    }

    private void notifyServiceChanged(Service service) {
        Object[] l = getServiceListeners();
        for (int i = 0; i < l.length; i++) {
            ((IServiceListener) l[i]).handleServiceChanged(service);
        }
    }

    /* ----- listeners ----- */

    public void addServiceListener(IServiceListener listener) {
        // No duplicates: a listener added twice is held once, so one removeElement takes it out.
        if (!this.serviceListeners.contains(listener)) {
            this.serviceListeners.addElement(listener);
        }
    }

    public void removeServiceListener(IServiceListener listener) {
        this.serviceListeners.removeElement(listener);
    }

    private Object[] getServiceListeners() {
        // A snapshot taken under the vector's lock, so a listener may add or remove listeners from
        // inside its callback.
        synchronized (this.serviceListeners) {
            Object[] l = new Object[this.serviceListeners.size()];
            this.serviceListeners.copyInto(l);
            return l;
        }
    }

    /** the listener hears of the events of the service and its children, of all with null */
    public void addEventListener(IEventListener listener, IService parentOrNull) {
        ((parentOrNull == null) ? this.root : (Service) parentOrNull).getResultListenerMultiplexer().addListener(listener);
    }

    public void removeEventListener(IEventListener listener) {
        // The caller does not say where the listener was added, so it is removed from the root and
        // from every service.
        this.root.getResultListenerMultiplexer().removeListener(listener);
        Vector all = this.root.getAllChildChannels();
        for (int i = 0; i < all.size(); i++) {
            ((CoreChannel) all.elementAt(i)).getResultListenerMultiplexer().removeListener(listener);
        }
    }

    public void addEventSortingListener(IEventSortingListener listener, IService parentOrNull) {
        ((parentOrNull == null) ? this.root : (Service) parentOrNull).getSortingListenerMultiplexer().addListener(listener);
    }

    public void removeEventSortingListener(IEventSortingListener listener) {
        this.root.getSortingListenerMultiplexer().removeListener(listener);
        Vector all = this.root.getAllChildChannels();
        for (int i = 0; i < all.size(); i++) {
            ((CoreChannel) all.elementAt(i)).getSortingListenerMultiplexer().removeListener(listener);
        }
    }

    /* ----- event state ----- */

    public void setEventRead(IPushEvent event) {
        PushEvent e = (PushEvent) event;
        // Only the first call per event counts: it sets the flag, records the ID hash in the read
        // queue and tells the owning service's listeners; a later call does nothing.
        if (!e.getRead()) {
            e.setRead(true);
            this.readQueue.add(e.getID().hashCode(), QUEUE_TTL_MINUTES);
            // The owner is found by the event's subscription ID; if that service is gone, the
            // event is still marked read but nobody is told.
            CoreChannel owner = getChannelToId(e.getSubscriptionId());
            if (owner != null) {
                owner.notifyListeners_changed(e, CHANGE_READ);
            }
        }
    }

    /** marks the events of the service and its children read */
    public void setServiceRead(IService service) {
        IPushEvent[] events = service.getEvents();
        for (int i = 0; i < events.length; i++) {
            setEventRead(events[i]);
        }
        IService[] children = service.getChildServices();
        // Recurses through all descendants; each event goes through setEventRead, so events
        // already read cause no notification.
        for (int i = 0; i < children.length; i++) {
            setServiceRead(children[i]);
        }
    }

    /** whether a notification was shown for the event before; remembers that one is shown now */
    public boolean wasAlreadyNotified(PushEvent event) {
        int key = event.getID().hashCode();
        // A test-and-set: the first call for an event returns false and records it, and a second
        // one returns true while the entry is still in the queue.
        if (this.notifiedQueue.contains(key)) {
            return true;
        }
        this.notifiedQueue.add(key, QUEUE_TTL_MINUTES);
        return false;
    }

    /** the results loaded with a keep lock */
    public CoreResult[] getKeptResults() {
        return this.keptResults;
    }

    public ParaServiceController getParaServiceController() {
        return this.paraServiceController;
    }

    public SingleCPUThread getTraXThread() {
        return this.traxThread;
    }

    /* ----- AContentController ----- */

    public CoreChannel[] buildChannelArray(int length) {
        return new Service[length];
    }

    /** negative types are para channels; a stored placeholder is one again */
    public CoreChannel buildEmptyChannel(short type) {
        if (type == PlaceholderService.STORAGE_TYPE_PLACEHOLDER) {
            return new PlaceholderService(this, 0);
        }
        // Any other type, zero included, gives a plain Service with ID 0, which deserialize then
        // overwrites.
        return (type < 0) ? (CoreChannel) this.paraServiceController.buildEmptyChannel(type) : new Service(0, this);
    }

    public CoreResult[] buildResultArray(int length) {
        return new PushEvent[length];
    }

    public CoreResult buildNewEmptyCoreResult(short type) {
        // The type is ignored; every result is a PushEvent.
        return new PushEvent(this);
    }

    /** a loaded or new event is read if it was read before */
    public void emptyCoreResultFilled(CoreResult filled) {
        ((PushEvent) filled).setRead(this.readQueue.contains(filled.getId().hashCode()));
    }

    public void getResultsWithIds(Hashtable ids, Vector collector) {
        Vector all = this.root.getAllChildChannels();
        // Asks every service below the root; the root's own results are not searched.
        for (int i = 0; i < all.size(); i++) {
            ((CoreChannel) all.elementAt(i)).getResultsWithIds(ids, collector);
        }
    }
}
