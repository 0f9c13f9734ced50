/*
 * Mirrors zlib's z_stream: input is read from nextIn at nextInIndex with availIn bytes left, and
 * output is written to nextOut in the same way.
 */
package zendelia;

/**
 * The state of one inflation: the input and output windows and the inflater's state.
 */
public final class ZStream {

    public byte[] nextIn;
    public int nextInIndex;
    public int availIn;
    public byte[] nextOut;
    public int nextOutIndex;
    public int availOut;
    public String message;
    public InflateState state;
}
