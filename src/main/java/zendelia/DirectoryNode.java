package zendelia;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/*
 * A node of a TemplateLibrary; its children are stored in the library's node
 * table and its attribute values in the library's string table.
 */
final class DirectoryNode extends TreeNode {
    
    /**
     * A node's first child sits directly after it at index + 1, and further children follow
     * through nextSibling. -1 means no parent or no next sibling.
     */
    private NamedVectorKey info;
    /**
     * offset is the position of this node's first attribute value in archive.strings.
     */
    int index, parentIndex, nextSibling, offset;
    TemplateLibrary archive;
    /**
     * Stays -1 until getChildCount first counts the children.
     */
    private int cachedChildCount = -1;
    private Vector childList;

    DirectoryNode(TemplateLibrary archive, NamedVectorKey info, int index) {
        this.archive = archive;
        this.info = info;
        this.index = index;
    }

    /*
     * Returns the child node of a given index
     */
    @Override
    public final TreeNode getChild(int ix) throws IndexOutOfBoundsException {
        // Built once and kept until clear().
        if (childList == null) {
            childList = new Vector();
            Enumeration e = getChildren();
            while (e.hasMoreElements()) {
                childList.addElement(e.nextElement());
            }
        }
        return (TreeNode) childList.elementAt(ix);
    }

    /*
     * Returns parent of the current node
     */
    @Override
    public final TreeNode getParent() {
        // Only the root has parentIndex -1.
        return parentIndex == -1 ? null : archive.nodes[parentIndex];
    }
    
    /**
     * Returns the number of attribute names of this node
     */
    public final int getSize()
    {
        return info.values.size();
    }

    /*
     * Resets the children and drops the references to the library and the
     * node info; the root node also clears the library's tables
     */
    @Override
    public final void reset() {
        super.reset();
        try {
            Enumeration e = getChildren();
            while (e.hasMoreElements()) {
                ( (DirectoryNode) e.nextElement() ).reset();
            }
            // The root clears the tables last, because enumerating the children above reads
            // archive.nodes.
            if (parentIndex == -1) {
                archive.nodes = null;
                archive.strings = null;
            }
        } catch (Exception e) {
        }
        archive = null;
        info = null;
    }

    /*
     * Returns an enumeration of the attribute names of this node
     */
    @Override
    public final Enumeration getAttributeNames() {
        return info.values.elements();
    }

    /**
     * Returns an enumeration object of all the children of the current node
     */
    @Override
    public final Enumeration getChildren() {
        return new ChildEnumerator(); // inner class
    }

    /**
     * Drops the cached child list
     */
    @Override
    public final void clear() {
        // Does not reset cachedChildCount.
        if (childList != null) {
            childList.removeAllElements();
            childList = null;
        }
    }

    /*
     * Returns an array of bytes representing the specified attribute value
     */
    @Override
    public final byte[] getAttribute(String key) {
        for (int i = 0; i < info.values.size(); i++) {
            if (key.equals(info.values.elementAt(i))) {
                // Value i of this node is at strings[offset + i]. An unknown key throws
                // EntryNotFoundException.
                return archive.strings[i + offset];
            }
        }
        throw new EntryNotFoundException(key);
    }

    /*
     * Returns the number of the current node children
     */
    @Override
    public final int getChildCount() {
        if (cachedChildCount == -1) {
            Enumeration e = getChildren();
            cachedChildCount = 0;
            while (e.hasMoreElements()) {
                e.nextElement();
                cachedChildCount++;
            }
        }
        return cachedChildCount;
    }

    /*
     * Returns the name of the current node
     */
    @Override
    public final String getName() {
        return info.name;
    }

    /*
     * Enumeration object to be used by the getChildren() method to enumeration
     * the current node's children
     */
    final class ChildEnumerator implements Enumeration {
        private DirectoryNode owner;
        private int nextIndex;

        ChildEnumerator() {
            owner = DirectoryNode.this;
            nextIndex = owner.index + 1;
            // A node has children only when the next table entry names it as parent. The last
            // entry never has children.
            if (nextIndex == owner.archive.nodes.length
                    || owner.archive.nodes[nextIndex].parentIndex != owner.index) {
                nextIndex = -1;
            }
        }

        /*
         * Returns true if there are more elements left
         */
        @Override
        public final boolean hasMoreElements() {
            return nextIndex != -1;
        }

        /*
         * Returns the element which is pointed to by the index
         */
        @Override
        public final Object nextElement() {
            if (!hasMoreElements()) {
                throw new NoSuchElementException();
            }
            DirectoryNode tmp = owner.archive.nodes[ nextIndex ];
            // Follows the sibling chain, so only direct children are returned.
            nextIndex = tmp.nextSibling;
            return tmp;
        }
    }
}
