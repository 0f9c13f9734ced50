/*
 * Builds string keys by joining a name and a list of strings with NUL separators. The parts come
 * either from the stored fields or from a tree node's name and attribute names. Both paths pass
 * the list through RecordEncoder.enqueueAll before joining.
 */
package zendelia;

import java.util.Enumeration;
import java.util.Vector;

final class NamedVectorKey {
	protected String name;
	protected Vector values;
	protected long id;

	NamedVectorKey(long paramLong, String paramString, Vector paramVector) {
		this.id = paramLong;
		this.name = paramString;
		this.values = paramVector;
		RecordEncoder.enqueueAll(this.values);
	}

	/**
	 * The name is always followed by one NUL, and values are NUL-separated with none trailing.
	 * Thus "poi" with a and b gives "poi\0a\0b", and an empty list gives "poi\0". Elements must be
	 * Strings or the cast fails.
	 */
	private static String joinWithNul(String paramString, Vector paramVector) {
		StringBuffer localStringBuffer = new StringBuffer();
		localStringBuffer.append(paramString);
		localStringBuffer.append('\000');
		int i = 1;
		Enumeration localEnumeration = paramVector.elements();
		while (localEnumeration.hasMoreElements()) {
			String str = (String) localEnumeration.nextElement();
			if (i != 0) {
				i = 0;
			} else {
				localStringBuffer.append('\000');
			}
			localStringBuffer.append(str);
		}
		return localStringBuffer.toString();
	}

	protected static String fromReader(TreeNode paramTreeNode) {
		String str = paramTreeNode.getName();
		// Attribute names are collected into a fresh vector in enumeration order.
		Enumeration localEnumeration = paramTreeNode.getAttributeNames();
		Vector localVector = new Vector();
		while (localEnumeration.hasMoreElements()) localVector.addElement(localEnumeration.nextElement());
		RecordEncoder.enqueueAll(localVector);
		return joinWithNul(str, localVector);
	}

	protected final String toKeyString() {
		return joinWithNul(this.name, this.values);
	}
}
