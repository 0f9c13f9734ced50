/*
 * Holds a byte array, a name-to-text attribute map and a vector of NamedVectorKey entries, all set
 * only through the protected constructor. Numeric attributes are parsed each time they are asked
 * for. Entries are found either by position or by a key string built from a TreeNode, using a name
 * index that is built once, on the first lookup.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AttributeTable
{

	private Hashtable entriesByName;
	private byte[] data;
	private Hashtable attributes;
	private Vector entries;

	public AttributeTable() {
	}

	/**
	 * True only when the attribute parses to a nonzero long; a missing name or non-numeric text
	 * gives false.
	 */
	public boolean isFlagSet(String name) {
		Long value = this.getLongAttribute(name);
		return value != null && value.longValue() != 0L;
	}

	/**
	 * Returns null both for a missing name and for text that Long.parseLong rejects, such as
	 * "12a".
	 */
	public Long getLongAttribute(String name) {
		String text = (String)this.attributes.get(name);
		Long value;
		if(text == null) {
			value = null;
		} else {
			value = null;

			try {
				value = new Long(Long.parseLong(text));
			} catch (NumberFormatException e) {
				// not a number: no value
			}
		}

		return value;
	}

	/**
	 * Returns null instead of throwing when the index falls outside the vector.
	 */
	protected NamedVectorKey getEntry(int index) {
		NamedVectorKey entry = null;

		try {
			entry = (NamedVectorKey)this.entries.elementAt(index);
		} catch (ArrayIndexOutOfBoundsException e) {
			// out of range: no entry
		}

		return entry;
	}

	public byte[] getData() {
		return this.data;
	}

	/**
	 * On the first call, indexes every entry by its key string; later calls reuse that index.
	 */
	protected NamedVectorKey findEntry(TreeNode node) {
		if(this.entriesByName == null && this.entriesByName == null) {
			this.entriesByName = new Hashtable();
			Enumeration elements = this.entries.elements();

			while(elements.hasMoreElements()) {
				NamedVectorKey entry = (NamedVectorKey)elements.nextElement();
				String key = entry.toKeyString();
				// When two entries share a key, the first one in vector order wins and later ones
				// are ignored.
				if(!this.entriesByName.containsKey(key)) {
					this.entriesByName.put(key, entry);
				}
			}
		}

		// The node is turned into the same key form that toKeyString gives for entries, so the two
		// can match.
		String key = NamedVectorKey.fromReader(node);
		return (NamedVectorKey)this.entriesByName.get(key);
	}

	protected AttributeTable(byte[] data, Hashtable attributes, Vector entries) {
		this();
		this.data = data;
		this.attributes = attributes;
		this.entries = entries;
	}
}
