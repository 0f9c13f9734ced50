/*
 * Writes template ids to an output buffer and counts how many have been written.
 */
package zendelia;

final class SequenceField extends OutputBuffer {
    public long sequence;

    public final void addEntry(NamedVectorKey template) {
        // add this ID/seq# pair
        writeLong(template.id);
        sequence++;
    }
}
