/*
 * Signals a read that ran out of data, with a fixed message and no cause.
 */
package zendelia;

/**
 * The stream ended before the reader got what it asked for.
 */
public class EndOfStreamException extends ServiceException {

    public EndOfStreamException() {
        super("end of stream");
    }
}
