/*
 * Supplies DataReader with bytes from an InputStream, or from a byte array wrapped as a stream. IO
 * errors and end of stream become the reader's own exception types.
 */
package zendelia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamDataReader extends DataReader {
    private InputStream source;

    public StreamDataReader(final InputStream source) {
        this.source = source;
    }

    public StreamDataReader(final byte[] array) {
        this(new ByteArrayInputStream(array));
    }

    @Override
    protected final int readRaw(final byte[] array, final int n, final int n2) throws ServiceException {
        int read = 0;
        try {
            read = this.source.read(array, n, n2);
        }
        catch (IOException ex) {
            throw new IOFailureException(ex);
        }
        if (read == -1) {
            throw new EndOfStreamException();
        }
        return read;
    }

    @Override
    public final void close() {
        try {
            if (this.source != null) {
                this.source.close();
                // The reference is cleared only after a successful close, so a second close does
                // nothing. If close throws, the error is ignored.
                this.source = null;
            }
        }
        catch (IOException ex) {}
    }
}
