/*
 * A BlockReader whose blocks are each passed in place through IndexedCache.CacheEntry.invert over
 * their full length before being returned.
 */
package zendelia;

final class DecryptingStream extends BlockReader
{

    DecryptingStream(DataReader datareader)
    {
		super(datareader);
    }

    @Override
    protected final byte[] readBlock(long time) throws ServiceException {
        byte[] bytes = super.readBlock(time);
        IndexedCache.CacheEntry.invert(bytes, bytes.length);
        return bytes;
    }

}
