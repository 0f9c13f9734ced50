/*
 * Abstract node of a channel tree. Each channel keeps its results in one Vector and its children
 * in another, with a back link to its parent that addChildChannel and removeChildChannel keep in
 * step. Every pass over the results holds the lock of the results Vector, so it sees one
 * consistent list. Child arrays are built by the shared content controller, so they carry its
 * concrete channel type. Subclasses decide activity, resorting and result notification.
 */
package com.valtevo.me.client_modules.shared.content_core;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A channel of results with child channels. The content controller holds the tree; a channel
 * stores its own values, and serialize writes its type short first.
 */
public abstract class CoreChannel implements ICoreSerialisable {

	protected long id;

	protected long feedID;

	/** the CoreResults, in display order */
	protected final Vector results = new Vector();

	protected final Vector childChannels = new Vector();

	protected CoreChannel parentChannel;

	/**
	 * Shared by all channels of one tree; getChildChannels needs it to build arrays of the right
	 * type.
	 */
	protected final AContentController contentController;

	private final ListenerMultiplexer sortingListeners = new ListenerMultiplexer();

	protected CoreChannel(long id, AContentController contentController) {
		this.id = id;
		this.contentController = contentController;
	}

	public long getID() {
		return this.id;
	}

	public long getFeedID() {
		return this.feedID;
	}

	public void setFeedID(long feedID) {
		this.feedID = feedID;
	}

	public CoreChannel getParentChannel() {
		return this.parentChannel;
	}

	/**
	 * The parent link is set even if the child is already listed, so adding twice is harmless.
	 * Only the link is overwritten, so a child moving between parents should first be removed from
	 * the old one.
	 */
	public void addChildChannel(CoreChannel child) {
		child.parentChannel = this;
		synchronized (this.childChannels) {
			if (!this.childChannels.contains(child)) {
				this.childChannels.addElement(child);
			}
		}
	}

	/**
	 * The parent link is cleared only when the child was really in the list, so removing a
	 * stranger leaves its parent untouched.
	 */
	public void removeChildChannel(CoreChannel child) {
		if (this.childChannels.removeElement(child)) {
			child.parentChannel = null;
		}
	}

	/** the child channels, in an array of the controller's channel type */
	public CoreChannel[] getChildChannels() {
		synchronized (this.childChannels) {
			// Sizing and copying under one lock keeps them consistent, since copyInto needs an
			// array at least as long as the Vector.
			CoreChannel[] ret = this.contentController.buildChannelArray(this.childChannels.size());
			this.childChannels.copyInto(ret);
			return ret;
		}
	}

	/** the result with the given event ID, or null */
	public CoreResult getResult(String id) {
		synchronized (this.results) {
			// Scans from the end backwards, so if two results share an ID the later one wins.
			// Results with a null ID never match, and a null argument matches nothing because
			// equals(null) is false by contract.
			for (int i = this.results.size() - 1; i >= 0; i--) {
				CoreResult r = (CoreResult) this.results.elementAt(i);
				if (r.getId() != null && r.getId().equals(id)) {
					return r;
				}
			}
		}
		return null;
	}

	/** the results one of whose keep locks is set */
	public Vector getResultsToStore() {
		// A fresh Vector is returned, so the caller can use it outside the lock; it is empty when
		// no result asks to be kept.
		Vector ret = new Vector();
		synchronized (this.results) {
			for (int i = 0; i < this.results.size(); i++) {
				CoreResult r = (CoreResult) this.results.elementAt(i);
				if (r.isToBeStored()) {
					ret.addElement(r);
				}
			}
		}
		return ret;
	}

	/** adds to collector the results whose event ID is a key of ids */
	public void getResultsWithIds(Hashtable ids, Vector collector) {
		synchronized (this.results) {
			for (int i = 0; i < this.results.size(); i++) {
				CoreResult r = (CoreResult) this.results.elementAt(i);
				// Only the keys of ids are tested and its values are ignored; matches are
				// appended, so one collector can gather results over many channels.
				if (r.getId() != null && ids.containsKey(r.getId())) {
					collector.addElement(r);
				}
			}
		}
	}

	/** drops the results' cached texts for a longer sleep */
	public void emptyCashes() {
		// Each result frees its own memory, but the results themselves stay in the list.
		synchronized (this.results) {
			for (int i = 0; i < this.results.size(); i++) {
				((CoreResult) this.results.elementAt(i)).freeMemoryForSleepMode();
			}
		}
	}

	public ListenerMultiplexer getSortingListenerMultiplexer() {
		return this.sortingListeners;
	}

	/** whether the channel must stay active, in sleep mode or awake */
	public abstract boolean isCurrentlyRequired(boolean sleeping);

	public abstract ListenerMultiplexer getResultListenerMultiplexer();

	/** sorts the results again, e.g. after the position changed, and tells the sorting listeners */
	public abstract void triggerResorting();

	/** tells the listeners of this channel and its parents that a result changed */
	public abstract void notifyListeners_changed(CoreResult changed, byte changeType);
}
