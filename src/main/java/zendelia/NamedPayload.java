/*
 * BinaryPayload whose inherited text and bytes fields are set directly from the constructor
 * arguments.
 */
package zendelia;

public final class NamedPayload extends BinaryPayload {
    public NamedPayload(String text, byte[] bytes) {
        this.text = text;
        this.bytes = bytes;
    }
}
