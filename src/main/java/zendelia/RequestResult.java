package zendelia;

/**
 * A reply being read from the server.
 */
public abstract class RequestResult {

    /** How much of the reply has been read, 0 to 1. */
    public abstract float getProgress();

    /** The reply's length in bytes. */
    public abstract int getCode();

    /** Reads the reply from its frame. */
    protected abstract void process(LengthLimitedStream source) throws ServiceException;
}
