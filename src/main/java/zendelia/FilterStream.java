/*
 * Wraps another DataReader and forwards every raw read and every close to it unchanged, so
 * subclasses can override readRaw to change how reads behave.
 */
package zendelia;

public class FilterStream extends DataReader {
    private DataReader delegate;

    public FilterStream(DataReader in) {
        this.delegate = in;
    }

    @Override
    protected int readRaw(byte[] buf, int offset, int len) throws ServiceException {
        return this.delegate.readRaw(buf, offset, len);
    }

    @Override
    public void close() {
        this.delegate.close();
    }
}
