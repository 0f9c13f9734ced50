/*
 * Reads a template library from a stream and, in the package constructor, lays out a tree of
 * DirectoryNode entries. load reads 20 leading bytes, a 4-byte count of string attribute pairs,
 * and then length-prefixed templates until the stream ends, and wraps them in an AttributeTable.
 * The constructor turns per-node flag bits into parent and next-sibling indexes and running byte
 * offsets.
 */
package zendelia;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class TemplateLibrary {
    byte[][] strings;
    DirectoryNode[] nodes;
    int totalSize;

    public TemplateLibrary() {
    }

    /**
     * flags sets the node count, and names must have at least as many entries.
     */
    TemplateLibrary(int[] flags, NamedVectorKey[] names) throws ServiceException, RetryException {
        Stack<DirectoryNode> branches = new Stack<>();
        this.nodes = new DirectoryNode[flags.length];
        boolean expectingParent = false;
        // The stack holds nodes still waiting for their next sibling.
        for (int i = 0; i < this.nodes.length; i++) {
            boolean startsModule;
            boolean closesBranch;
            // Bit 2 makes the following node the next sibling of the most recent waiting node; bit
            // 1 means this node has no later sibling.
            if ((flags[i] & 2) != 0) {
                startsModule = true;
            } else {
                startsModule = false;
            }
            if ((flags[i] & 1) != 0) {
                closesBranch = true;
            } else {
                closesBranch = false;
            }
            NamedVectorKey entry = names[i];
            DirectoryNode node = new DirectoryNode(this, entry, i);
            this.nodes[i] = node;
            if (expectingParent) {
                expectingParent = false;
                // A node after a bit-2 node with no waiting node to attach to means the input is
                // malformed.
                if (branches.empty()) {
                    throw new MalformedTemplateException();
                }
                DirectoryNode parent = branches.pop();
                parent.nextSibling = i;
                // Takes the sibling's parent. For example, flags {0, 3, 1}: node 1 is a child of
                // node 0, and node 2 pops node 0, becoming its next sibling with parent -1.
                node.parentIndex = parent.parentIndex;
            } else {
                // Without bit 2 on the previous node, a node is a child of the node before it; the
                // first node gets parent -1.
                node.parentIndex = i - 1;
            }
            if (startsModule) {
                expectingParent = true;
            }
            if (closesBranch) {
                node.nextSibling = -1;
            } else {
                branches.push(node);
            }
            // Offsets are cumulative sizes: node sizes 4 and 6 give offsets 0 and 4 and a
            // totalSize of 10.
            node.offset = this.totalSize;
            this.totalSize += node.getSize();
        }
        // Every node lacking bit 1 must have received a next sibling, or the layout is malformed.
        if (!branches.empty()) {
            throw new MalformedTemplateException();
        }
    }

    public static AttributeTable load(InputStream in) {
        DataReader stream = new StreamDataReader(in);
        // All reads go through a ChecksumReader layered over the stream reader, and the finally
        // block closes it on success or failure.
        DataReader in2 = new ChecksumReader(stream);
        byte[] bArr;
        Hashtable attributes;
        Vector templates;
        try {
            try {
                bArr = in2.readBytes(20);
                attributes = new Hashtable();
                // A 4-byte count of key/value string pairs; a duplicate key keeps the last value
                // because Hashtable.put replaces it.
                long n = in2.readLong(4);
                long j = 0;
                while (j < n) {
                    attributes.put(in2.readString(), in2.readString());
                    j++;
                }
                templates = readTemplates(in2);
            } finally {
                in2.close();
            }
        } catch (ServiceException e) {
            // A ServiceException becomes an unchecked IllegalArgumentException carrying the
            // cause's text.
            throw new IllegalArgumentException("malformed template library: " + e);
        }
        return new AttributeTable(bArr, attributes, templates);
    }

    /**
     * Reads templates, each preceded by a 4-byte length, until EndOfStreamException; the running
     * index n becomes each template's scope.
     */
    private static Vector readTemplates(DataReader s) throws ServiceException {
        long n = 0;
        Vector res = new Vector();
        try {
            while (true) {
                res.addElement(readTemplate(n, s, s.readLong(4)));
                n++;
            }
        } catch (EndOfStreamException e) {
            res.trimToSize();
            return res;
        }
    }

    /**
     * The length limit confines reads to this template, so the member loop ends when its bytes are
     * used up and the outer stream is left at the next template. The first string is the name and
     * every later string is a member.
     */
    private static NamedVectorKey readTemplate(long scope, DataReader s, long length) throws ServiceException {
        LengthLimitedStream datastream = new LengthLimitedStream(s, (int) length);
        String name = datastream.readString();
        Vector members = new Vector();
        try {
            while (true) {
                members.addElement(datastream.readString());
            }
        } catch (EndOfStreamException e) {
            members.trimToSize();
            return new NamedVectorKey(scope, name, members);
        }
    }
}
