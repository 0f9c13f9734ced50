/*
 * Holds one channel's events in the inherited results vector, guarded by that vector's lock for
 * every add, remove, copy and sort. Each change goes to this service's own listener multiplexer
 * and then up through every parent to the root, so a listener registered on a bundle or on the
 * root hears of all events below it. The server's values arrive through deserialize and
 * adoptValues, and serialize writes the same form for storage, led by a type short that decides
 * which class is rebuilt on loading.
 */
package com.valtevo.me.client_modules.shared.content_aloqame;

import com.valtevo.me.client_modules.shared.Sorter;
import com.valtevo.me.client_modules.shared.content_core.AContentController;
import com.valtevo.me.client_modules.shared.content_core.CoreChannel;
import com.valtevo.me.client_modules.shared.content_core.CoreResult;
import com.valtevo.me.client_modules.shared.content_core.CoreSerialisor;
import com.valtevo.me.client_modules.shared.content_core.ListenerMultiplexer;
import com.valtevo.me.client_modules.shared.gui.content.IEventSortingListener;
import com.valtevo.me.client_modules.shared.gui.content.IPushEvent;
import com.valtevo.me.client_modules.shared.gui.content.IService;
import com.valtevo.me.shared.io.PBSerialisor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A channel the user subscribed to (its ID is the subscription ID, its feed ID the channel's).
 * Its events are PushEvents, sorted by the service's sorting priorities: an index n >= 0 sorts by
 * the events' additional sorting index n (ascending, missing ones last), -1 by distance (nearest
 * first, events without position last), -2 by reception (newest first). Without priorities the
 * events are sorted by distance.
 */
public class Service extends CoreChannel implements IService {

    /** stored type of a plain service */
    public static final short STORAGE_TYPE_SERVICE = 0;

    /**
     * Used by sort whenever sortingPriorities is null or empty.
     */
    private static final byte[] DEFAULT_SORTING_PRIORITIES = {-1};

    private String name;
    private String iconUrl;
    private String[] tags;
    private byte serviceState;
    private byte serviceType;
    /**
     * Neither serialized nor copied by adoptValues, so it stays local.
     */
    private byte synchState;
    private boolean autoSuspendInSleepMode;
    private byte[] sortingPriorities;
    protected short deckPosition;
    private String configurationURL;
    private boolean dashboardChannel;
    /** subscription ID of the bundle this service belongs to, 0 for none; set when loaded */
    private long bundleID;

    /**
     * Every service, the root included, owns one of these; the notifyListeners methods walk up the
     * parents and cast each multiplexer to this type.
     */
    private final ValtevoMeResultListMultiplexer resultListeners = new ValtevoMeResultListMultiplexer();

    public Service(long id, AContentController contentController) {
        super(id, contentController);
    }

    /* ----- IService ----- */

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public byte getServiceType() {
        return this.serviceType;
    }

    public void setServiceType(byte serviceType) {
        this.serviceType = serviceType;
    }

    public byte getServiceState() {
        return this.serviceState;
    }

    public void setServiceState(byte serviceState) {
        this.serviceState = serviceState;
    }

    public byte getSynchState() {
        return this.synchState;
    }

    public void setSynchState(byte synchState) {
        this.synchState = synchState;
    }

    /** the bundle this service belongs to; a top-level service's parent is the controller's root */
    public IService getBundle() {
        CoreChannel parent = getParentChannel();
        // The root has no parent, so a parent that itself has no parent is the root and means no
        // bundle. Example: under the root, A holds B; B's bundle is A, and A's bundle is null.
        return (parent == null || parent.getParentChannel() == null) ? null : (IService) parent;
    }

    public long getBundleID() {
        IService bundle = getBundle();
        // While attached below a bundle the live parent's ID wins; before attaching, as the
        // controller's attach asks, or at the top level, the stored value is used.
        return (bundle == null) ? this.bundleID : bundle.getID();
    }

    public void setBundleID(long bundleID) {
        this.bundleID = bundleID;
    }

    public IService[] getChildServices() {
        return (IService[]) getChildChannels();
    }

    /** all services below this one, breadth first */
    public Vector getAllChildChannels() {
        // The vector is a queue that grows while it is read: each entry's children are appended
        // behind it. Example: this has children A and E, and A has child B, giving [A, E, B]; this
        // service itself is not in it.
        Vector ret = new Vector();
        CoreChannel[] level = getChildChannels();
        for (int i = 0; i < level.length; i++) {
            ret.addElement(level[i]);
        }
        for (int i = 0; i < ret.size(); i++) {
            CoreChannel[] children = ((CoreChannel) ret.elementAt(i)).getChildChannels();
            for (int j = 0; j < children.length; j++) {
                ret.addElement(children[j]);
            }
        }
        return ret;
    }

    /** the events, in a real PushEvent array */
    public IPushEvent[] getEvents() {
        // A copy taken under the results lock, so callers can loop over it while events are added
        // or removed.
        synchronized (this.results) {
            PushEvent[] ret = new PushEvent[this.results.size()];
            this.results.copyInto(ret);
            return ret;
        }
    }

    public IPushEvent getEvent(String id) {
        return (IPushEvent) getResult(id);
    }

    public int getOverallEventCount() {
        // Counts this service's results and, recursively, those of all descendants.
        int count = this.results.size();
        CoreChannel[] children = getChildChannels();
        for (int i = 0; i < children.length; i++) {
            count += ((IService) children[i]).getOverallEventCount();
        }
        return count;
    }

    public String[] getTags() {
        return this.tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public boolean hasTag(String tag) {
        // Null tags give false; the comparison is by equals on each tag in turn.
        for (int i = 0; this.tags != null && i < this.tags.length; i++) {
            if (this.tags[i].equals(tag)) {
                return true;
            }
        }
        return false;
    }

    public String getConfigurationURL() {
        return this.configurationURL;
    }

    public void setConfigurationURL(String configurationURL) {
        this.configurationURL = configurationURL;
    }

    /* ----- further settings ----- */

    public boolean isAutoSuspendInSleepMode() {
        return this.autoSuspendInSleepMode;
    }

    public void setAutoSuspendInSleepMode(boolean autoSuspendInSleepMode) {
        this.autoSuspendInSleepMode = autoSuspendInSleepMode;
    }

    public byte[] getSortingPriorities() {
        return this.sortingPriorities;
    }

    public void setSortingPriorities(byte[] sortingPriorities) {
        this.sortingPriorities = sortingPriorities;
    }

    public short getDeckPosition() {
        return this.deckPosition;
    }

    public void setDeckPosition(short deckPosition) {
        this.deckPosition = deckPosition;
    }

    /** a channel that carries the server's dashboard fields instead of events */
    public boolean isDashboardChannel() {
        return this.dashboardChannel;
    }

    public void setDashboardChannel(boolean dashboardChannel) {
        this.dashboardChannel = dashboardChannel;
    }

    /** takes the values the server sent for this service */
    public void adoptValues(Service other) {
        // Copies the server-sent values but neither the ID, which takeService already matched, nor
        // synchState, the events or the child services.
        this.feedID = other.feedID;
        this.bundleID = other.bundleID;
        this.name = other.name;
        this.iconUrl = other.iconUrl;
        this.tags = other.tags;
        this.serviceState = other.serviceState;
        this.serviceType = other.serviceType;
        this.autoSuspendInSleepMode = other.autoSuspendInSleepMode;
        this.sortingPriorities = other.sortingPriorities;
        this.deckPosition = other.deckPosition;
        this.configurationURL = other.configurationURL;
        this.dashboardChannel = other.dashboardChannel;
    }

    public boolean isCurrentlyRequired(boolean sleeping) {
        // A state of 0 is never required; otherwise sleeping only matters when auto-suspend is on.
        // Example: state 1 with auto-suspend on gives false while sleeping and true while awake.
        return this.serviceState != 0 && !(sleeping && this.autoSuspendInSleepMode);
    }

    /* ----- events and listeners ----- */

    public ListenerMultiplexer getResultListenerMultiplexer() {
        return this.resultListeners;
    }

    /** adds the event, sorted in, and tells the listeners */
    public void addEvent(PushEvent event) {
        // Append and sort happen under one lock so no reader sees the event unsorted; the
        // listeners are called after the lock is released.
        synchronized (this.results) {
            this.results.addElement(event);
            sort();
        }
        notifyListeners_new(event);
    }

    /** removes this very event object and tells the listeners; returns false if it was not here */
    public boolean removeEvent(PushEvent event) {
        boolean removed = false;
        synchronized (this.results) {
            // Compares by identity, not equals, scanning from the end and stopping at the first
            // match; listeners hear only of an actual removal.
            for (int i = this.results.size() - 1; i >= 0 && !removed; i--) {
                if (this.results.elementAt(i) == event) {
                    this.results.removeElementAt(i);
                    removed = true;
                }
            }
        }
        if (removed) {
            notifyListeners_removed(event);
        }
        return removed;
    }

    public void notifyListeners_new(PushEvent event) {
        // Walks from this service up to the root; every level is told, with this service as the
        // place of the change.
        for (CoreChannel c = this; c != null; c = c.getParentChannel()) {
            ((ValtevoMeResultListMultiplexer) c.getResultListenerMultiplexer()).handleNewEvent(event, this);
        }
    }

    public void notifyListeners_removed(PushEvent event) {
        for (CoreChannel c = this; c != null; c = c.getParentChannel()) {
            ((ValtevoMeResultListMultiplexer) c.getResultListenerMultiplexer()).handleEventRemoved(event, this);
        }
    }

    public void notifyListeners_changed(CoreResult changed, byte changeType) {
        for (CoreChannel c = this; c != null; c = c.getParentChannel()) {
            ((ValtevoMeResultListMultiplexer) c.getResultListenerMultiplexer())
                    .handleEventChanged((IPushEvent) changed, this, changeType);
        }
    }

    /** tells this channel's and its parents' listeners of events removed and added in inService */
    public void notifyListeners_bulkInSubtree(Service inService, CoreResult[] removed, PushEvent[] added) {
        for (CoreChannel c = this; c != null; c = c.getParentChannel()) {
            ((ValtevoMeResultListMultiplexer) c.getResultListenerMultiplexer())
                    .handleBulkEventChange(inService, (IPushEvent[]) removed, added);
        }
    }

    public void triggerResorting() {
        boolean changed;
        synchronized (this.results) {
            // Sorting listeners are called only when sort reports a changed order, on this service
            // and every ancestor, each time naming this service.
            changed = sort();
        }
        if (changed) {
            for (CoreChannel c = this; c != null; c = c.getParentChannel()) {
                Object[] l = c.getSortingListenerMultiplexer().getListeners();
                for (int i = 0; i < l.length; i++) {
                    ((IEventSortingListener) l[i]).handleResorting(this);
                }
            }
        }
    }

    /** sorts the results by the sorting priorities; returns whether the order changed */
    protected boolean sort() {
        // One comparator per priority, handed to Sorter.bubbleSort in the priorities' order; the
        // sort works in place on the results vector.
        byte[] priorities = (this.sortingPriorities == null || this.sortingPriorities.length == 0)
                ? DEFAULT_SORTING_PRIORITIES : this.sortingPriorities;
        Sorter.IComparator[] comparators = new Sorter.IComparator[priorities.length];
        for (int i = 0; i < priorities.length; i++) {
            comparators[i] = new PriorityComparator(priorities[i]);
        }
        return Sorter.bubbleSort(this.results, comparators);
    }

    private static class PriorityComparator implements Sorter.IComparator {

        private final byte priority;

        PriorityComparator(byte priority) {
            this.priority = priority;
        }

        public byte aLargerB(Object a, Object b) {
            PushEvent ea = (PushEvent) a;
            PushEvent eb = (PushEvent) b;
            if (this.priority == -2) {
                // The arguments are swapped so the later reception date gives -1. Example: a
                // received at 2000 and b at 1000 compares 1000 with 2000, giving -1.
                return compare(eb.getReceptionDate(), ea.getReceptionDate());
            } else if (this.priority == -1) {
                // An event with an anchor gives -1 against one without; two without tie at 0, and
                // two with compare by current distance.
                boolean pa = ea.getAnchor() != null;
                boolean pb = eb.getAnchor() != null;
                if (pa != pb) {
                    return pa ? (byte) -1 : (byte) 1;
                }
                return pa ? compare(ea.getCurrentDistance(), eb.getCurrentDistance()) : 0;
            } else {
                short[] ia = ea.getAdditionalSortingIndices();
                short[] ib = eb.getAdditionalSortingIndices();
                // Index n counts as present only when the array is longer than n. Example:
                // priority 1, a has {5, 3} and b has {7}: only a has index 1, so the result is -1.
                boolean ha = ia != null && ia.length > this.priority;
                boolean hb = ib != null && ib.length > this.priority;
                if (ha != hb) {
                    return ha ? (byte) -1 : (byte) 1;
                }
                return ha ? compare(ia[this.priority], ib[this.priority]) : 0;
            }
        }

        private static byte compare(double a, double b) {
            // Takes doubles so short indices and long dates both widen to one type.
            return (a < b) ? (byte) -1 : ((a > b) ? (byte) 1 : 0);
        }
    }

    /* ----- storage and wire form ----- */

    /** the type short written first */
    protected short getStorageType() {
        return STORAGE_TYPE_SERVICE;
    }

    /**
     * The type short, then the values; the events are not part of it. The server sends services
     * in the same form.
     */
    public void serialize(CoreSerialisor s) throws IOException {
        DataOutputStream out = s.getOut();
        PBSerialisor pb = s.getPBSerialisor();
        // The type short comes first so a reader can choose the class before calling deserialize,
        // which starts right after it.
        out.writeShort(getStorageType());
        out.writeLong(this.id);
        out.writeLong(this.feedID);
        // getBundleID rather than the field, so an attached service stores its live bundle's ID.
        out.writeLong(getBundleID());
        pb.writeString(this.name);
        pb.writeString(this.iconUrl);
        // A length of -1 stands for a null array, so null and empty arrays both survive the round
        // trip; the same holds for the priorities below.
        out.writeShort(this.tags == null ? -1 : this.tags.length);
        for (int i = 0; this.tags != null && i < this.tags.length; i++) {
            pb.writeString(this.tags[i]);
        }
        out.writeByte(this.serviceState);
        out.writeByte(this.serviceType);
        out.writeBoolean(this.autoSuspendInSleepMode);
        out.writeShort(this.sortingPriorities == null ? -1 : this.sortingPriorities.length);
        for (int i = 0; this.sortingPriorities != null && i < this.sortingPriorities.length; i++) {
            out.writeByte(this.sortingPriorities[i]);
        }
        out.writeShort(this.deckPosition);
        pb.writeString(this.configurationURL);
        out.writeBoolean(this.dashboardChannel);
        // Ends the record with the block that deserialize passes over with
        // skipShortLenBytesOfNewerVersion; the two calls must stay paired.
        pb.getSerialisor().writeZeroShortLenBytesForNewerVersion();
    }

    /** reads what serialize wrote after the type short */
    public void deserialize(CoreSerialisor s) throws IOException {
        DataInputStream in = s.getIn();
        PBSerialisor pb = s.getPBSerialisor();
        // Reads every field in exactly the order serialize wrote them; changing one side without
        // the other misreads every later field.
        this.id = in.readLong();
        this.feedID = in.readLong();
        this.bundleID = in.readLong();
        this.name = pb.readString();
        this.iconUrl = pb.readString();
        short n = in.readShort();
        // A negative count gives null, and the loop below then does not run.
        this.tags = (n < 0) ? null : new String[n];
        for (int i = 0; i < n; i++) {
            this.tags[i] = pb.readString();
        }
        this.serviceState = in.readByte();
        this.serviceType = in.readByte();
        this.autoSuspendInSleepMode = in.readBoolean();
        n = in.readShort();
        this.sortingPriorities = (n < 0) ? null : new byte[n];
        for (int i = 0; i < n; i++) {
            this.sortingPriorities[i] = in.readByte();
        }
        this.deckPosition = in.readShort();
        this.configurationURL = pb.readString();
        this.dashboardChannel = in.readBoolean();
        pb.getSerialisor().skipShortLenBytesOfNewerVersion();
    }

    public String toString() {
        return "Service (" + this.id + ", " + this.name + ")";
    }
}
