/*
 * Drives java.util.zip.Inflater over a ZStream's input and output buffers and turns its outcome
 * into the integer codes above.
 */
package zendelia;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflates zlib (or raw deflate) data on a ZStream, through the platform's Inflater. inflate
 * returns 0 when it made progress, 1 at the end of the data, -5 when it needs more input and -3
 * on corrupt data.
 */
public final class InflateState {

    private Inflater inflater;

    /** Negative window bits select raw deflate data without the zlib header. */
    public final void init(ZStream z, int windowBits) {
        // A new Inflater replaces any earlier one, so init must run before the first inflate on
        // the stream.
        inflater = new Inflater(windowBits < 0);
    }

    public static int inflate(ZStream z, int flush) {
        Inflater inflater = z.state.inflater;
        // All pending input is handed over at once and marked consumed; the Inflater keeps what it
        // has not yet inflated. For example, availIn 10 at nextInIndex 4 moves nextInIndex to 14
        // and availIn to 0.
        if (z.availIn > 0) {
            inflater.setInput(z.nextIn, z.nextInIndex, z.availIn);
            z.nextInIndex += z.availIn;
            z.availIn = 0;
        }
        try {
            // Output goes in at nextOutIndex: with availOut 100 and 40 bytes produced,
            // nextOutIndex grows by 40, availOut drops to 60, and the call returns 0 unless the
            // data finished.
            int n = inflater.inflate(z.nextOut, z.nextOutIndex, z.availOut);
            z.nextOutIndex += n;
            z.availOut -= n;
            if (inflater.finished()) {
                return 1;
            }
            // No output without finishing gives -5, which is also the result when availOut is
            // already 0.
            return n > 0 ? 0 : -5;
        } catch (DataFormatException e) {
            z.message = e.getMessage();
            return -3;
        }
    }
}
