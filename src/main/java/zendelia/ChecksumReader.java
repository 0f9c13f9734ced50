/*
 * Wraps a DataReader so each chunk returned by readRaw first goes through
 * IndexedCache.CacheEntry.invert with the count just read.
 */
package zendelia;

public final class ChecksumReader extends FilterStream {
    public ChecksumReader(DataReader r) {
        super(r);
    }

    @Override
    protected final int readRaw(byte[] data, int offset, int length) throws ServiceException {
        length = super.readRaw(data, offset, length);
        IndexedCache.CacheEntry.invert(data, length);
        return length;
    }
}
