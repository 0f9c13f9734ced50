/*
 * A ByteSink that writes each byte array straight to a wrapped OutputStream and reports an
 * IOException as StreamIOException.
 */
package zendelia;

import java.io.IOException;
import java.io.OutputStream;

public final class StreamWriter extends ByteSink {
    private OutputStream stream;

    public StreamWriter(OutputStream stream) {
        this.stream = stream;
    }

    @Override
    protected final void writeBytes(byte[] data) throws ServiceException {
        try {
            this.stream.write(data);
        } catch (IOException ex) {
            throw new StreamIOException(ex);
        }

    }

    @Override
    public final void close() {
        // Closing the sink also closes the wrapped stream.
        try {
            this.stream.close();
        } catch (IOException ex) {
            // Errors on close are ignored
        }

    }
}
