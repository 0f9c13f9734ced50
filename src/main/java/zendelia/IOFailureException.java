/*
 * Wraps an IOException, putting its message after "read failed: " and keeping it as the cause.
 */
package zendelia;

import java.io.IOException;

/**
 * Reading from the underlying stream failed.
 */
public class IOFailureException extends ServiceException {

    public IOFailureException(IOException cause) {
        super("read failed: " + cause.getMessage());
        initCause(cause);
    }
}
