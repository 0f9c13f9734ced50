/*
 * Wraps an InputStream and returns its contents decompressed, driving a ZStream with an
 * InflateState. Compressed input is pulled in chunks of up to 512 bytes into buf. The ZStream
 * reads from buf and writes directly into the caller's array. The array read keeps looping until
 * it produces output or the input ends; single-byte read and skip both go through it.
 */
package zendelia;

import java.io.IOException;
import java.io.InputStream;

/**
 * InflatingInputStream - inflates the zlib data read from the wrapped stream.
 */
public final class InflatingInputStream extends BaseInputStream {

    /**
     * Holds both ends of the decompression: nextIn and availIn point into buf, nextOut and
     * availOut into the caller's array.
     */
    private ZStream zstream = new ZStream();
    private int bufferSize = 512;
    private int offset = 0;
    private byte[] buf = new byte[bufferSize];
    private byte[] singleByte = new byte[1];
    private InputStream in = null;
    private boolean inputEnded = false;

    public InflatingInputStream(InputStream in) {

        this(in, false);
    }

    private InflatingInputStream(InputStream in, boolean nowrap) {

        super(in);

        this.in = in;
        zstream.state = new InflateState();
        // Window bits 15 expects zlib-wrapped data; -15 (nowrap) means raw deflate data. The
        // public constructor always uses the wrapped form.
        zstream.state.init(zstream, nowrap ? -15 : 15);

        zstream.nextIn = buf;
        zstream.nextInIndex = 0;
        zstream.availIn = 0;
    }

    @Override
    public final void close() throws IOException {

        in.close();
    }

    @Override
    public final int read() throws IOException {

        // & 0xFF maps the signed byte to 0..255, so a data byte can never be mistaken for the -1
        // end marker.
        return read(singleByte, 0, 1) == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {

        if (len == 0) {
            return 0;
        }
        int err;
        zstream.nextOut = b;
        zstream.nextOutIndex = off;
        zstream.availOut = len;

        do {
            // Refill only once inflate has used all buffered input. nextInIndex is reset because
            // the new bytes start at buf[0].
            if ((zstream.availIn == 0) && (!inputEnded)) {
                zstream.nextInIndex = 0;
                zstream.availIn = in.read(buf, 0, bufferSize);
                if (zstream.availIn == -1) {
                    zstream.availIn = 0;
                    inputEnded = true;
                }
            }
            if (zstream.state == null) {
                err = -2;
            } else {
                err = InflateState.inflate(zstream, 0);
            }

            // -5: no progress possible, 0: ok, 1: end of stream
            if (inputEnded && err == -5) {
                return -1;
            }

            if ((err != 0) && (err != 1)) {
                throw new ZStreamException("inflating: " + zstream.message);
            }

            // -1 is returned only when nothing was written during this call; if some bytes were
            // written, the loop exits and their count is returned.
            if ((inputEnded || err == 1) && zstream.availOut == len) {
                return -1;
            }

        } while (zstream.availOut == len && err == 0);

        // Bytes written equal the space asked for minus the space left: with len 100 and availOut
        // 40, this returns 60.
        return len - zstream.availOut;
    }

    @Override
    public final long skip(long n) throws IOException {
        // At most 512 bytes are read into a scratch buffer per call, so fewer than n bytes may be
        // skipped. The result is whatever that read returns, including -1 at the end.
        int len = 512;
        if (n < len) {
            len = (int) n;
        }
        byte[] tmp = new byte[len];
        return read(tmp);
    }
}
