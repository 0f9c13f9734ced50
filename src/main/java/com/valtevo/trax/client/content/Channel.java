/*
 * Holds a channel's id, its encoded description and its items, and folds item deltas into them
 * under the channel's lock. mergeUpdate is the only path that changes the items.
 * ClientSerialisor.readChannel goes through it too, so listeners and the itemsChanged hook see the
 * same steps on load as on a live update.
 */
package com.valtevo.trax.client.content;

import com.valtevo.trax.client.io.ClientSerialisable;
import com.valtevo.trax.client.io.ClientSerialisor;
import com.valtevo.trax.shared.content.ChannelItem;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A channel's items as the client holds them, kept up to date by merging the deltas the server
 * sends; the transaction id is that of the last merged delta.
 */
public class Channel implements ClientSerialisable {

	private int id;
	private int transactionId;
	private byte[] content;
	/**
	 * Keyed by Integer item id, so the channel holds at most one item per id.
	 */
	private final Hashtable items = new Hashtable();

	public Channel() {
	}

	public Channel(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * @return the channel's description as the app encodes it, or null
	 */
	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * 0 for a plain channel; subclasses tell their own type.
	 */
	public byte getChannelType() {
		return 0;
	}

	public synchronized ChannelItem[] getItems() {
		// Built under the lock, so later merges don't change the returned array. The order is
		// whatever the table enumerates.
		ChannelItem[] res = new ChannelItem[items.size()];
		Enumeration en = items.elements();
		for (int i = 0; i < res.length; i++)
			res[i] = (ChannelItem) en.nextElement();
		return res;
	}

	/**
	 * A removed item deletes the item of its id; an item of a known id adds its fields and
	 * content to it; other items are added.
	 */
	public void mergeUpdate(ChannelItem[] delta, MergeUpdateListener updateListener, int transactionId) {
		synchronized (this) {
			for (int i = 0; i < delta.length; i++) {
				ChannelItem d = delta[i];
				// Example: with items 5 and 9 held, a delta of removed 5, changed 9 and new 12
				// leaves 9 (merged) and 12. The listener hears removed, updated and added, in that
				// order.
				ChannelItem old = (ChannelItem) items.get(new Integer(d.getId()));
				if (d.isRemoved()) {
					if (old != null) {
						items.remove(new Integer(d.getId()));
						if (updateListener != null)
							updateListener.itemRemoved(this, old);
					}
				} else if (old != null) {
					// The held object is changed in place and the delta object is not stored. A
					// delta with null content keeps the old content.
					old.getUpdatedFields().merge(d.getUpdatedFields());
					if (d.getContent() != null)
						old.setContent(d.getContent());
					if (updateListener != null)
						updateListener.itemUpdated(this, old);
				} else {
					items.put(new Integer(d.getId()), d);
					if (updateListener != null)
						updateListener.itemAdded(this, d);
				}
			}
			// Set even when the delta is empty or changes nothing.
			this.transactionId = transactionId;
		}
		// Runs after the lock is released, once per merge however many items changed.
		itemsChanged();
	}

	/**
	 * Called after each merge.
	 */
	protected void itemsChanged() {
	}

	public void serialize(ClientSerialisor s) throws IOException {
		s.writeChannel(this);
		s.getSerialisor().writeZeroShortLenBytesForNewerVersion();
	}

	public void deserialize(ClientSerialisor s) throws IOException {
		s.readChannel(this);
		s.getSerialisor().skipShortLenBytesOfNewerVersion();
		// The hook has already run once, from the merge inside readChannel; this is a second call,
		// made after the trailing bytes are skipped.
		itemsChanged();
	}

	public void v1SkipAware() {
	}
}
