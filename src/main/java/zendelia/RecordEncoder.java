package zendelia;

import java.util.Enumeration;
import java.util.Vector;

/** An encoder that can take a set of nodes and encode them. */
public class RecordEncoder {
    private AttributeTable schema;
    private PairPacker flags;
    private SequenceField sequenceField;
    private LengthPrefixedWriter payload;

    /**
     * Leaves every field null; only the AttributeTable constructor prepares the encoder for
     * encode.
     */
    public RecordEncoder() {
    }

    public RecordEncoder(AttributeTable encoding) {
        this.schema = encoding;
        flags = new PairPacker();
        sequenceField = new SequenceField();
        // With the obsecurity flag set, attribute bytes go through a ByteInverter instead of a
        // plain LengthPrefixedWriter.
        if (this.schema.isFlagSet("obsecurity")) {
            payload = new ByteInverter();
        } else {
            payload = new LengthPrefixedWriter();
        }
    }

    /**
     * siblings is true when n is the last of its siblings; the root is passed as last.
     */
    private void encodeNode(TreeNode n, boolean siblings) {
        NamedVectorKey template = schema.findEntry(n);
        if (template == null) {
            // Every node needs a schema entry; a node without one stops the encoding.
            throw new TemplateException(n);
        } else {
            // add this node's flags: whether it is the last sibling, and whether
            // it has no children
            flags.writePair(siblings, n.getChildren().hasMoreElements() == false);
            // add this ID/seq# pair
            sequenceField.addEntry(template);
            // ... then all the attributes
            Enumeration e = template.values.elements();
            // Attributes are written in the template's order, each with its length prefix.
            while (e.hasMoreElements()) {
                String attr = (String) e.nextElement();
                byte[] attrval = n.getAttribute(attr);
                if (attrval == null) {
                    throw new TemplateException(template);
                } else {
                    payload.writeWithLength(attrval);
                }
            }
            // then all the children
            Enumeration children = n.getChildren();
            while (children.hasMoreElements()) {
                // The check runs after nextElement, so an exhausted enumeration marks this child
                // as the last.
                encodeNode((TreeNode) children.nextElement(), !children
                        .hasMoreElements());
            }
        }
    }

    /**
     * Sorts the given nodes.
     */
    public static void enqueueAll(Vector nodes) {
        NodeComparator sc = new NodeComparator();
        ShellSorter.sort(new VectorWrapper(nodes), sc);
    }

    /** Close the encoder. */
    public final void close() {
        flags.close();
        sequenceField.close();
        payload.close();
    }

    /**
     * Write the complete packet into an array, starting at the given offset. At least encodedSize() bytes must be
     * available from there.
     */
    public final void encodeInto(byte[] into, int offset) {
        ByteSink2 out = new ByteSink2(into, offset);
        // The size check runs before any byte is written, so a short array is left untouched.
        int need = encodedSize();
        if (into.length - offset < need) {
            throw new IllegalArgumentException("array too short");
        }
        // The order is fixed: node count, flags, IDs, then attributes.
        out.writeBytes(PacketCodec.packVarint(sequenceField.sequence));
        out.writeStream(flags.getBuffer());
        out.writeStream(sequenceField.getBuffer());
        out.writeStream(payload.getBuffer());
    }

    /**
     * How long the complete packet is expected to be, which encodeInto(byte[], int) requires be available.
     */
    public final int encodedSize() {
        // A count up to 127 takes one byte; for example, 5 nodes add 1 to the sum of the three
        // buffer sizes.
        return ((sequenceField.sequence <= 127) ? 1 : PacketCodec
                .packVarint(sequenceField.sequence).length)
                + flags.size() + sequenceField.size() + payload.size();
    }

    public final void encode(TreeNode node) {
        encodeNode(node, true);
    }
}
