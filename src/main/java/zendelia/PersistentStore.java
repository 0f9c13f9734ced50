package zendelia;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents a persistent data store, a thin wrapper around a
 * RecordStore; all opened stores are tracked so that they can be closed
 * together.
 */
public final class PersistentStore {

    private RecordStore delegate;
    /**
     * Keyed by qualified name. It is null until init and again after close() has closed any store.
     */
    private static Hashtable openStores;
    private static ResourceStore factory;

    /**
     * Constructor.
     * 
     * @param delegate the reference to the record store implementing this
     *            persistent store
     */
    private PersistentStore( final RecordStore delegate )
    {
        this.delegate = delegate;
    }

    /**
     * Initializes the registry of open stores.
     * 
     * @param factory the object used to open and remove record stores
     */
    static void init( final ResourceStore factory )
    {
    	// Replaces any earlier registry without closing the stores in it.
    	openStores = new Hashtable();
        PersistentStore.factory = factory;
    }

    /**
     * Returns a reference to the data store specified by the name given as an
     * argument.
     * 
     * @param name
     * @param createIfNeccessary
     * @return a reference to the data store specified by the name given as an
     *         argument.
     * @throws StoreException
     */
    public static PersistentStore open( final String name, final boolean createIfNeccessary )
            throws StoreException
    {
    	// init must have run first, or factory and openStores are null.
    	String qualifiedName = qualifyName(name);
    	RecordStore store = factory.open( qualifiedName, createIfNeccessary );
    	// Opening the same name again replaces the registry entry, so close() no longer reaches
    	// the earlier store. Each call returns a new wrapper.
    	openStores.put(qualifiedName, store);
        return new PersistentStore( store );
    }

    /**
     * Closes all open stores.
     */
    public static void close()
    {
    	// If any store was open, the registry becomes null afterwards, so open and delete need
    	// another init.
    	if (openStores != null && openStores.size() > 0) {
    		Enumeration enumeration = openStores.elements();
    		while (enumeration.hasMoreElements()) {
    			RecordStore store = (RecordStore) enumeration.nextElement();
    			store.close();
			}
    		openStores.clear();
    		openStores = null;
    	}
    }
    
    private final static String qualifyName(final String name) {
    	// Every public name passes through here, so registry keys and factory names always carry
    	// Debug.storePrefix.
    	return Debug.storePrefix + name;
    }

    /**
     * Removes the named store and clears it if it is open.
     * 
     * @param name
     * @throws StoreException
     */
    public static void delete( final String name ) throws StoreException
    {
    	String qualifiedName = qualifyName(name);
    	// The store is removed from the factory first. If remove throws, the registry is left
    	// unchanged.
    	factory.remove( qualifiedName );
    	RecordStore store = (RecordStore) openStores.get(qualifiedName);
    	if (store != null) {
    		store.clear();
    		openStores.remove(qualifiedName);
    	}
    }

    /**
     * Returns the data of the record specified in the argument.
     * 
     * @param id record number.
     * @return data of the record.
     * @throws StoreException
     */
    public final byte[] readRecord( final int id ) throws StoreException
    {
        return delegate.readRecord( id );
    }

    /**
     * Removes the record specified by the argument.
     * 
     * @param id of the record to be removed.
     * @throws StoreException
     */
    public final void removeRecord( final int id ) throws StoreException
    {
        delegate.deleteRecord( id );        
    }

    /**
     * Calls the RecordStore's addRecord method.
     * 
     * @param data
     * @param offset
     * @param numBytes
     * @return
     * @throws StoreException
     */
    public final int readInto( final byte[] data, final int offset, final int numBytes ) throws StoreException
    {
        return delegate.addRecord( java.util.Arrays.copyOfRange( data, offset, offset + numBytes ) );
    }

    /**
     * Calls the RecordStore's addRecord method.
     * 
     * @param data
     * @param id
     * @param offset
     * @param dontToggleBit
     * @return
     * @throws StoreException
     */
    public final int readIntoFully( final byte[] data, final int id, final int offset, final boolean dontToggleBit )
            throws StoreException
    {
        return delegate.addRecord( data );
    }

    /**
     * Returns calling the RecordStore's openCursor method.
     * 
     * @param indexComparator
     * @return
     * @throws StoreException
     */
    public final StatusSource openInputStream( final ItemComparator indexComparator ) throws StoreException
    {
        return delegate.openCursor( indexComparator );
    }

    /**
     * Calls the RecordStore's writeRecord method.
     * 
     * @param id
     * @param data
     * @param offset
     * @param length
     * @throws StoreException
     */
    public final void writeRecord( final int id, final byte[] data, final int offset, final int length )
            throws StoreException
    {
        delegate.writeRecord( id, data, offset, length );
    }

    /**
     * Calls the RecordStore's writeRecord method.
     * 
     * @param id
     * @param data
     * @param offset
     * @param length
     * @param force
     * @throws StoreException
     */
    public final void writeRecordSync( final int id, final byte[] data, final int offset, final int length,
            final boolean force ) throws StoreException
    {
        delegate.writeRecord( id, data, offset, length );
    }

    /**
     * Calls the RecordStore's close method.
     * 
     * @throws StoreException
     */
    public final void closeStore() throws StoreException
    {
        // The registry entry stays, so a later close() calls close on this store again.
        delegate.close();
    }

    /**
     * Returns the number of records in this data store.
     * 
     * @return the number of records in this data store.
     */
    public final int getRecordCount()
    {
        return delegate.getRecordCount();
    }

    /**
     * Returns the RecordStore implementation.
     * 
     * @return the RecordStore implementation
     */
    public final RecordStore getDelegate()
    {
        return delegate;
    }
}
