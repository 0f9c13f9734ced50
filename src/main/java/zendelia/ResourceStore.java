/*
 * Contract to open a named record store, optionally creating it, or to remove one.
 */
package zendelia;

public interface ResourceStore
{
    RecordStore open(String name, boolean create) throws StoreException;
    void remove(String name) throws StoreException;
}
