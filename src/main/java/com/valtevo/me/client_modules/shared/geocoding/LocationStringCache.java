/*
 * Caches reverse-geocoded addresses per coordinate by supplying the hooks of ARequestCache:
 * pullData fetches through the geocoder's loadAddressToCoord, getFromCache looks up, addToCache
 * stores and notifyWaiter delivers. Addresses live in a 40-slot ring that is overwritten in turn.
 * A Hashtable maps request coordinates to slot indices, so a repeated coordinate is a direct hit.
 * A coordinate within the requested distance of a cached address's position also counts as a hit
 * and is then added to the map. All ring and map access synchronizes on the cachedAddresses array,
 * and init must run first because it creates both structures.
 */
package com.valtevo.me.client_modules.shared.geocoding;

import com.valtevo.me.client_modules.shared.CoreLog;
import com.valtevo.me.client_modules.shared.IGeoCoder;
import com.valtevo.me.client_modules.shared.gui.geocoder.IAddress;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringCache;
import com.valtevo.me.client_modules.shared.gui.geocoder.ILocationStringWaiter;
import com.valtevo.me.client_modules.shared.request_cache.ARequestCache;
import com.valtevo.trax.shared.coordref.WGS84;
import com.valtevo.trax.shared.shape.Coord;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class LocationStringCache extends ARequestCache implements ILocationStringCache {

    /**
     * The tolerance matters only for range matching in getFromCache, and the map is keyed by the
     * position alone.
     */
    public static class LocationStringRequest {
        private final Coord position;
        
        private final int maxInaccuracy;
        
        public LocationStringRequest(Coord position, int maxInaccuracy) {
            this.position = position;
            this.maxInaccuracy = maxInaccuracy;
        }
    }
    
    /**
     * Ring slot that addToCache writes next; it starts at 0 and wraps back to 0 after 39.
     */
    private int nextOverwriteIndex;
    
    private IAddress[] cachedAddresses;
    
    private Hashtable coordToIndexMap;
    
    /**
     * One shared Integer per slot, so every map value for a slot is the same object and
     * removeHashtableEntriesToIndex can match with ==.
     */
    private Integer[] indices;
        
    private final static int ADDRESS_CACHE_SIZE = 40;
    
    /**
     * Once the map holds more than 150 entries, it is cleared entirely rather than pruned.
     */
    private final static int MAX_HASHTABLE_SIZE = 150;
    
    private static int globalListeners = 0;
    
    public void init(IGeoCoder geoCoder, SingleCPUThread backgroundThread) {
        indices = new Integer[ADDRESS_CACHE_SIZE];
        cachedAddresses = new IAddress[ADDRESS_CACHE_SIZE];
        for(int i = indices.length - 1; i >= 0; i--) {
            indices[i] = new Integer(i);
        }
        
        coordToIndexMap = new Hashtable();
        
        super.init(geoCoder, backgroundThread);
    }
    
    public IAddress getAddress(Coord request, int maxInaccuracy, ILocationStringWaiter waiter) {
        Object result = getData(new LocationStringRequest(request, maxInaccuracy), waiter);
        return (IAddress)result;
    }

    protected void waiterRemoved(Object abortedWaiter) {
    }
    
	public IAddress getCachedAddress(Coord request, int maxInaccuracy) {
		return (IAddress)getCachedData(new LocationStringRequest(request, maxInaccuracy));
	}
	
	public void abortRequest(ILocationStringWaiter toAbort) {
	    super.abortRequest(toAbort);
	}
	
    public Object pullData(Object request) throws IOException {
    	// Only the exact position is sent to the geocoder, and the tolerance plays no part in the
    	// fetch.
    	return ((IGeoCoder)requestor).loadAddressToCoord(((LocationStringRequest)request).position);
    };
	
	protected Object getFromCache(Object request) {	    	  
	    LocationStringRequest req = (LocationStringRequest)request;
	    Coord position = req.position;
	    int maxInaccuracy = req.maxInaccuracy;
	    IAddress cacheEntry = null;
	    
        synchronized(cachedAddresses) {
            if(coordToIndexMap.containsKey(position)) {
            	if (CoreLog.canLogV()) CoreLog.v("[LocationStringCache] direct cache hit!");
            	
                return cachedAddresses[((Integer)coordToIndexMap.get(position)).intValue()];
            }

            // Slots are scanned from the highest index down and the first address in range wins.
            // If slots 3 and 17 both match, slot 17 is returned even when slot 3 is nearer.
            for(int i = cachedAddresses.length - 1; i >= 0; i--) {
                cacheEntry = cachedAddresses[i];
                
                if(cacheEntry != null) {
                	if (isInRange(position, maxInaccuracy, cacheEntry)) {
                		trimHashtableIfNecessary();
                        // Recording the match makes the same coordinate a direct hit on the next
                        // lookup.
                        coordToIndexMap.put(position, indices[i]);
                        
                        if (CoreLog.canLogV()) CoreLog.v("[LocationStringCache] in range cache hit!");
                        
                        return cacheEntry;
                	}
                }
            }
        }
        
        return null;
	}

	private boolean isInRange(Coord request, int maxInaccuracy, IAddress cacheEntry) {
		// Addresses without a position never match. The comparison is strict, so a tolerance of 0
		// can hit only through the map.
		return cacheEntry.getPosition() != null
				&& WGS84.getInstance().getDistanceFast(request, cacheEntry.getPosition()) < maxInaccuracy;
	}

	private void trimHashtableIfNecessary() {
		synchronized (cachedAddresses) {
	        if(coordToIndexMap.size() > MAX_HASHTABLE_SIZE)
	            coordToIndexMap.clear();
        }	    
	}
	
	public void addToCache(Object request, Object data) {
		synchronized(cachedAddresses) {
            if(cachedAddresses[nextOverwriteIndex] != null) {
                // Keys still pointing at the slot being overwritten are dropped first, or they
                // would return the new, unrelated address.
                removeHashtableEntriesToIndex(nextOverwriteIndex);
            }
            cachedAddresses[nextOverwriteIndex] = (IAddress)data;
            coordToIndexMap.put(((LocationStringRequest)request).position, indices[nextOverwriteIndex]);

            // After 40 additions the index is back at 0, so the 41st addition evicts the first
            // entry.
            nextOverwriteIndex = (nextOverwriteIndex + 1) % cachedAddresses.length;
        }
		
	}

    private void removeHashtableEntriesToIndex(int index) {
        synchronized(cachedAddresses) {
            Enumeration e = coordToIndexMap.keys();
            Integer toEqual = indices[index];
            Object currentKey; 
            
            while(e.hasMoreElements()) {
                currentKey = e.nextElement();
                if(coordToIndexMap.get(currentKey) == toEqual) {
                    coordToIndexMap.remove(currentKey);
                }
            }
        }
    }

	public void notifyWaiter(Object waiter, Object request, Object result) {
		// The result is passed on with an unchecked cast, so a null result reaches the waiter as
		// null together with the request position.
		if (waiter != null) {
		    ((ILocationStringWaiter)waiter).handleLocationStringFound(((LocationStringRequest)request).position, (IAddress)result);
		}
	}
	
}
