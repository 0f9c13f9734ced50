package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a basic node in an XML tree.
 */
public final class XmlNode extends TreeNode {
    private String name;
    private Hashtable attributes;
    private Vector children;
    private XmlNode parent;

    public XmlNode(String name) {
        this(name, null);
    }

    /**
     * A non-null parent attaches this node through addChild, which also sets this node's parent
     * field.
     */
    public XmlNode(String name, XmlNode parent) {
        this.name = name;
        if (parent != null) {
            parent.addChild(this);
        }
    }

    @Override
    public final TreeNode getChild(int n) throws IndexOutOfBoundsException {
        // No child was ever added, so every index is out of range.
        if (children == null) {
            throw new IndexOutOfBoundsException();
        }
        return (TreeNode) children.elementAt(n);
    }

    @Override
    public final boolean hasAttribute(String attrname) {
        return attributes == null ? false : attributes.containsKey(attrname);
    }

    @Override
    public final TreeNode getParent() {
        return parent;
    }

    /** Return an enumerator which will traverse all the attributes of this node. */
    @Override
    public final Enumeration getAttributeNames() {
        return attributes == null ? new EmptyEnumeration() : attributes.keys();
    }

    /** Return an enumerator which will traverse all the sub-nodes of this node. */
    @Override
    public final Enumeration getChildren() {
        return children == null ? new EmptyEnumeration() : children.elements();
    }

    /** Trims the child list of this node and all its descendants. */
    @Override
    public final void clear() {
        // Trims this list, then recurses so every descendant is trimmed too.
        if (children != null) {
            children.trimToSize();
        }
        Enumeration e = getChildren();
        while (e.hasMoreElements()) {
            ((TreeNode)e.nextElement()).clear();
        }
    }

    /**
     * Utility function for storing a String attribute.
     */
    public final void setStringAttribute(String name, String value) {
        // A null value is turned into an empty string before it is converted to bytes.
        setAttribute(name, FormatUtil.getBytes(FormatUtil.nullToEmpty(value)));
    }

    /**
     * Store an attribute on this node (by-reference), or replace a previous attribute.
     */
    public final void setAttribute(String name, byte[] value) {
        if (attributes == null) {
            // Created lazily; a node that is never given an attribute allocates no table.
            attributes = new Hashtable(3);
        }
        attributes.put(name, value); // this is by reference, not a copy!
    }

    /** Adds a child, which may be returned by {@link #getChildren()}. */
    public final void addChild(XmlNode child) {
        // A node that already has a parent is rejected, so a node sits under at most one parent.
        if (child.parent != null) {
            throw new IllegalStateException("attaching a child with a parent");
        } else if (children == null) {
            children = new Vector(); // default initial size 10
        }
        children.addElement(child);
        child.parent = this;
    }

    /** Retrieves an attribute, by-reference, or EntryNotFoundException. */
    @Override
    public final byte[] getAttribute(String name) {
        byte[] result = (attributes == null ? null : (byte[]) attributes.get(name));
        // A missing attribute throws instead of returning null, so callers never receive null
        // here.
        if (result == null) {
            throw new EntryNotFoundException(name);
        }
        return result;
    }

    /** The number of children of this node. */
    @Override
    public final int getChildCount() {
        return (children == null) ? 0 : children.size();
    }

    /** The name of this node. */
    @Override
    public final String getName() {
        return name;
    }
}
