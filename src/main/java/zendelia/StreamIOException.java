/*
 * Wraps a failed stream write's IOException as a ServiceException, keeping its message and its
 * cause.
 */
package zendelia;

import java.io.IOException;

/**
 * Writing to the underlying stream failed.
 */
public class StreamIOException extends ServiceException {

    public StreamIOException(IOException cause) {
        super("write failed: " + cause.getMessage());
        // Set after super so getCause returns the original IOException.
        initCause(cause);
    }
}
