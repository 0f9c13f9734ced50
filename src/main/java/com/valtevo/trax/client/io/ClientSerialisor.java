/*
 * Writes and reads integer wrappers, LRU queues, channels and geographic channels field by field
 * on the streams of the Serialisor it wraps. That Serialisor also writes channel items and the
 * trailing extension blocks. The stream carries no field tags, so each read method must consume
 * fields in exactly the order its write method produced them. Reads fill an existing object rather
 * than returning a new one.
 */
package com.valtevo.trax.client.io;

import com.valtevo.trax.client.content.Channel;
import com.valtevo.trax.client.content.GeographicChannel;
import com.valtevo.trax.client.lruqueue.LruQueue;
import com.valtevo.trax.client.lruqueue.SerialisableLruQueue;
import com.valtevo.trax.shared.content.ChannelItem;
import com.valtevo.trax.shared.io.Serialisor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The read/write pairs of the client-only classes, over a shared Serialisor on the same streams.
 */
public class ClientSerialisor {

	private final Serialisor serialisor;

	public ClientSerialisor(DataInputStream in, DataOutputStream out) {
		serialisor = new Serialisor(in, out);
	}

	public Serialisor getSerialisor() {
		return serialisor;
	}

	public void writeSerialisableInteger(SerialisableInteger i) throws IOException {
		serialisor.getOut().writeInt(i.getIntValue());
	}

	public void readSerialisableInteger(SerialisableInteger i) throws IOException {
		i.setIntValue(serialisor.getIn().readInt());
	}

	/**
	 * The queue's size limit, then its entries from least to most recently added: the object,
	 * its validUntil minute (int) and its store time (long ms).
	 */
	public void writeSerialisableLruQueue(SerialisableLruQueue q) throws IOException {
		DataOutputStream out = serialisor.getOut();
		out.writeInt(q.getMaxSize());
		LruQueue.Entry[] items = q.getItems();
		// The entry count comes next, so the reader knows how many entries follow.
		out.writeInt(items.length);
		for (int i = 0; i < items.length; i++) {
			((ClientSerialisable) items[i].getObj()).serialize(this);
			out.writeInt(items[i].getTimestamp());
			out.writeLong(items[i].getStoreTime());
		}
	}

	public void readSerialisableLruQueue(SerialisableLruQueue q) throws IOException {
		DataInputStream in = serialisor.getIn();
		// The stored limit replaces the one the queue was built with.
		q.setMaxSize(in.readInt());
		LruQueue.Entry[] items = new LruQueue.Entry[in.readInt()];
		for (int i = 0; i < items.length; i++) {
			items[i] = new LruQueue.Entry();
			// Each entry is read into a blank object from the queue's factory, so entries come
			// back as SerialisableIntegers.
			ClientSerialisable obj = q.getFactory().createInstance();
			obj.deserialize(this);
			items[i].setObj(obj);
			items[i].setTimestamp(in.readInt());
			items[i].setStoreTime(in.readLong());
		}
		// Entries are replaced in one call after all of them are read. A failing read leaves them
		// as they were, though the limit has already been set.
		q.setContent(items);
	}

	/**
	 * The id, the transaction id, the content (int length, -1 for none) and the items.
	 */
	public void writeChannel(Channel c) throws IOException {
		DataOutputStream out = serialisor.getOut();
		out.writeInt(c.getId());
		out.writeInt(c.getTransactionId());
		byte[] content = c.getContent();
		// Example: id 7, transaction 3, no content and no items take four ints, 16 bytes. A length
		// of 0 marks empty content, which is distinct from none.
		out.writeInt(content == null ? -1 : content.length);
		if (content != null)
			out.write(content);
		ChannelItem[] items = c.getItems();
		out.writeInt(items.length);
		for (int i = 0; i < items.length; i++)
			serialisor.writeChannelItem(items[i]);
	}

	public void readChannel(Channel c) throws IOException {
		DataInputStream in = serialisor.getIn();
		c.setId(in.readInt());
		int transactionId = in.readInt();
		int len = in.readInt();
		// A length of -1 leaves the channel's content as it was; 0 sets an empty array.
		if (len >= 0) {
			byte[] content = new byte[len];
			in.readFully(content);
			c.setContent(content);
		}
		ChannelItem[] items = new ChannelItem[in.readInt()];
		for (int i = 0; i < items.length; i++)
			items[i] = serialisor.readChannelItem();
		// Items go through a merge with no listener, so items already in the channel stay and
		// those with the same id are merged. The transaction id is set there too.
		c.mergeUpdate(items, null, transactionId);
	}

	/**
	 * The scope, then each cell's last transaction id.
	 */
	public void writeGeographicChannel(GeographicChannel c) throws IOException {
		DataOutputStream out = serialisor.getOut();
		out.writeByte(c.getScope());
		Hashtable cells = c.getCellIdToTransactions();
		out.writeInt(cells.size());
		// Each pair is written as cell id, then transaction id, in the table's enumeration order.
		for (Enumeration en = cells.keys(); en.hasMoreElements();) {
			Integer cell = (Integer) en.nextElement();
			out.writeInt(cell.intValue());
			out.writeInt(((Integer) cells.get(cell)).intValue());
		}
	}

	public void readGeographicChannel(GeographicChannel c) throws IOException {
		DataInputStream in = serialisor.getIn();
		c.setScope(in.readByte());
		Hashtable cells = new Hashtable();
		for (int n = in.readInt(); n > 0; n--)
			cells.put(new Integer(in.readInt()), new Integer(in.readInt()));
		// The freshly built table is handed to the channel in a single call.
		c.setCellIdToTransactions(cells);
	}
}
