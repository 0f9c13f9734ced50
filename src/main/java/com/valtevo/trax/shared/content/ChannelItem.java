/*
 * Carries one item of a channel update: a fixed id, removed flag and field container, content that
 * can be replaced, and equality keyed on the id alone.
 */
package com.valtevo.trax.shared.content;

import com.valtevo.trax.shared.fields.FieldContainer;

/**
 * An item of a channel as the server sends it: its id, the fields that changed (key 0 latitude
 * and key 1 longitude as DoubleFields) and the item's content as the app encodes it. An item
 * marked removed deletes the item of that id. Items are equal by id.
 */
public class ChannelItem {

	private final int id;
	private final FieldContainer updatedFields;
	/**
	 * The only mutable field; arrays passed in are stored as given, not copied.
	 */
	private byte[] content;
	private final boolean removed;

	public ChannelItem(int id, FieldContainer updatedFields, byte[] content, boolean removed) {
		this.id = id;
		this.updatedFields = updatedFields;
		this.content = content;
		this.removed = removed;
	}

	public int getId() {
		return id;
	}

	public FieldContainer getUpdatedFields() {
		return updatedFields;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public boolean isRemoved() {
		return removed;
	}

	public boolean equals(Object o) {
		// Only the id counts, so a removal marker equals the live item it deletes; hashCode
		// returns the id to stay consistent with this.
		return o instanceof ChannelItem && ((ChannelItem) o).id == id;
	}

	public int hashCode() {
		return id;
	}

	public String toString() {
		return "ChannelItem(" + id + (removed ? ", removed)" : ")");
	}
}
