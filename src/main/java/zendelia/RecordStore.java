/*
 * Stores byte arrays under int ids. addRecord returns the id that readRecord, writeRecord and
 * deleteRecord take, and openCursor lists records in the order its comparator gives.
 */
package zendelia;

/**
 * A store of byte records addressed by id.
 */
public interface RecordStore {

    int addRecord(byte[] data) throws StoreException;

    void deleteRecord(int id) throws StoreException;

    byte[] readRecord(int id) throws StoreException;

    void writeRecord(int id, byte[] data, int offset, int length) throws StoreException;

    StatusSource openCursor(ItemComparator comparator) throws StoreException;

    int getRecordCount();

    void close() throws StoreException;

    void clear();
}
