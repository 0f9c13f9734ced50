/*
 * Stacks three readers over the compressed source so that reads through FilterStream come out
 * already inflated.
 */
package zendelia;

/**
 * Reads a compressed reply payload: inflates what the wrapped reader gives.
 */
public final class DecodingStream extends FilterStream {

    public DecodingStream(DataReader compressed) {
        super(new StreamDataReader(new InflatingInputStream(new UtilityInputStream(compressed))));
    }
}
