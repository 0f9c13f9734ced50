/*
 * Reads length-prefixed blocks: readNextBlock takes a varint length from the reader, then
 * readBlock fetches that many bytes, a step subclasses may override.
 */
package zendelia;

class BlockReader
{
    BlockReader(DataReader datareader)
    {
        source = datareader;
    }

    protected byte[] readBlock(long numBytes)
        throws ServiceException
    {
        return source.readBytes((int)numBytes);
    }

    public final byte[] readNextBlock()
        throws ServiceException
    {
        return readBlock(PacketCodec.readVarint(source));
    }


    private DataReader source;
}
