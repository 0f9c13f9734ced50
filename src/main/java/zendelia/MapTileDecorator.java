/*
 * Wraps a MapTileRequest delegate so that failed tiles are fetched again. Delegate creation and
 * every fetch run on one single-thread executor, so the delegate made by the constructor's task
 * exists before any requestTiles task runs. Results and errors come back through DecoratorListener
 * to onTileLoaded and onTileError. retryCounts tracks requested tiles by key, and pendingRetries
 * marks those let through again. A failed tile is requested again by RetryTask after one second,
 * at most twice, and an error ending in 204 is delivered as an empty tile.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.alvatec.common.NBIContext;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decorator for <code>MapTileHandler</code> to provide retry logic.
 */
public final class MapTileDecorator extends TileFetcher 
{
	private TileFetcher delegate;
	/**
	 * Shared zero-length payload used for blank tiles.
	 */
	private byte emptyData[] = new byte[0];
	/**
	 * Returned by requestTiles; tiles arrive through the listener.
	 */
	private Vector<PacketCodec> results;
	/**
	 * Points to this until destroy sets it to null; the listener and RetryTask check it to ignore
	 * late callbacks.
	 */
	MapTileDecorator selfRef;
	TileLayer mapView;
	/**
	 * Maps a tile key to the retries done so far; a key is present from its first request until it
	 * loads or runs out of retries.
	 */
	private Hashtable<String,Integer> retryCounts;
	/**
	 * Keys marked by onTileError to pass the duplicate check once; access is guarded by
	 * synchronized(this).
	 */
	private HashSet<String> pendingRetries;
	DataListener listener;
	private ExecutorService executor;
	
	/**
	 * Instantiates a new map tile decorator.
	 *
	 * @param mapView the map view
	 * @param listener the NBRequestListener
	 * @param context the nbcontext
	 */
	public MapTileDecorator(TileLayer mapView, DataListener listener,
			NBIContext context) 
	{
		results = new Vector<PacketCodec>(1);
		this.selfRef = this;
		this.mapView = mapView;
		retryCounts = new Hashtable<String,Integer>();
		this.pendingRetries = new HashSet<String>();
		this.listener = listener;
		// One thread, so submitted tasks run in submission order.
		executor = Executors.newSingleThreadExecutor();
		
		final MapTileDecorator decorator = this;
		final ContextWrapper wrapper = (ContextWrapper) context.getInternalObject();
		executor.execute(new Runnable(){
                    
			@Override
			public final void run() {
                            DataListener listener = createListener(decorator);
                            ResponseFactory factory = wrapper.getResponseFactory();
                            com.navbuilder.nb.NBContext navContext = ContextWrapper.getNavBuilderContext();
                            decorator.delegate = new MapTileRequest(listener, factory, navContext);
                            if (decorator.delegate == null) 
                            {
                                    throw new RuntimeException("MapTileHandler returned null!!!");
                            }
			}
    });
	}

	
	static DataListener createListener(MapTileDecorator mapTileDecorator) {
		return new DecoratorListener(mapTileDecorator);
	}


	@Override
	public final Vector<PacketCodec> requestTiles(final ItemList request) 
		throws NBException 
	{
		final MapTileDecorator decorator = this;
		executor.execute(new Runnable(){
	    	@Override
	    	public final void run()
	    	{
	    		TileFetcher handler = decorator.delegate;
				Hashtable ht = decorator.retryCounts;
				if (handler != null) 
				{
					ItemList r = new ItemList();
					Vector tiles = request.getItems();
					TileKey tk = null;
					
					for (int i = 0; i < tiles.size(); i++) 
					{
						tk = (TileKey)tiles.elementAt(i);
						// A new key is requested with count 0. A known key is sent only if
						// onTileError marked it pending, so a repeated request for a tile still in
						// flight is dropped.
						if (!ht.containsKey(tk.toKey())) 
						{					
							r.addItem(tk);
							ht.put(tk.toKey(), 0);
						}
						else {
							synchronized(decorator) {
								if(decorator.pendingRetries.contains(tk.toKey()))
								{
									r.addItem(tk);
			        				decorator.pendingRetries.remove(tk.toKey());
								}
							}
						}	
					}
					
					if(r.getItems().size() == 0) 
					{
						return;
					}
					
					try 
					{
						Vector<PacketCodec> tileData = handler.requestTiles(r);
						if (tileData.size() > 0) 
						{
							Iterator i = tileData.iterator();
				    		while(i.hasNext())
				    		{
				    			PacketCodec nbTileData = (PacketCodec)i.next();
								// An empty road tile is requested again directly from the delegate
								// instead of being forwarded.
								if(nbTileData.getPayload().length == 0 && nbTileData.getHeader().getType().equalsIgnoreCase("road"))
								{
									ItemList tmpRequest = new ItemList();
									tmpRequest.addItem(nbTileData.getHeader());
									
									handler.requestTiles(tmpRequest);
									continue;
								}
								else 
								{
									decorator.onTileLoaded(nbTileData, decorator.selfRef);
									continue;
								}
				    		}
						}
					} 
					catch (NBException e) 
					{
						// An NBException enters the retry path; any other exception is only
						// printed.
						decorator.onTileError(e);
					}catch(Exception ex)
					{
						ex.printStackTrace();
					}	
					
				}
			}    	
	    });    
		// Returns at once, before the submitted task has run.
		return results;
	}

	/**
	 * Forwards an empty tile when the server answered 204, otherwise schedules a retry
	 * until the retry limit is reached.
	 * 
	 * @param e
	 *            the data exception
	 */
	public final void onTileError(NBException e) 
	{
		boolean blankTile = false;
		Object obj = e.getCustomData();
		// A message ending in 204 gives an empty tile, and onTileLoaded then removes its key.
		if (obj != null && e.getMessage().endsWith("204")) {
			blankTile = true;
			onTileLoaded(new PacketCodec((TileKey)obj, emptyData),selfRef);
		}	
		
		if(!blankTile) {	
			Object obje = (TileKey) e.getCustomData();
			TileKey objTile = null;
			if (obje != null)
				objTile = (TileKey)obje;
			if (objTile != null && retryCounts.containsKey(objTile.toKey()))
			{
				Integer val = retryCounts.get(objTile.toKey());
				if (val != null) 
				{
					String message = "NBMapTileHandlerDecorator"
									+ "onRequestError.val is " 
									+ val.intValue() 
									+ " maptile=";
					boolean resend = true;
					Integer i = retryCounts.get(objTile.toKey()); 
					// Trace: first failure, count 0 becomes 1 and the tile is retried; second, 1
					// becomes 2 and it is retried; third, 2 + 1 > 2, so it stops.
					if (i!= null && i.intValue() +1 > 2)
					{
						resend = false;
					}
						
					if (resend) 
					{						
						final ItemList r = new ItemList();
						r.addItem(objTile);					
						retryCounts.put(objTile.toKey(), new Integer(val.intValue() + 1));
						
						synchronized(this) { 
							pendingRetries.add(objTile.toKey());
						}
		
						DebugLog.log("NBMapTileHandlerDecorator",
								"retry request maptile=" + objTile.toKey());
						Timer timer = new Timer();
						// Each retry makes its own Timer, which runs RetryTask after 1000 ms.
						timer.schedule(new RetryTask(this, r), 1000L);
					} else {
						// Once the limit is reached the key is dropped, so a later request for the
						// tile starts again at count 0.
						retryCounts.remove(objTile.toKey());
					}
				}
			}	
		}	
	}

	/**
	 * On tile loaded.
	 *
	 * @param data the tile data
	 */
	protected final void onTileLoaded(PacketCodec data, TileFetcher responseHandler) 
	{		
		// Clears the retry state before the listener sees the tile.
		retryCounts.remove(data.getHeader().toKey());
		listener.onResultReceived(data, responseHandler);
	}

	@Override
	public final void cancelRequest() {
				
			// Clearing both sets means later errors for earlier tiles find no count and are not
			// retried.
			this.retryCounts.clear();
			retryCounts.keys();
			
			synchronized(this) {
				this.pendingRetries.clear();
			}
			
			if (delegate != null)
			{
				delegate.cancelRequest();
			}
	}

	/**
	 * clear data.
	 *
	 * @param flush the flush
	 */
	@Override
	public final void clear(boolean flush) {
		if (delegate != null)
            delegate.clear(flush);	
	}

	/**
	 * Clears references.
	 */
	public final void destroy() {
		// selfRef is cleared first so that pending RetryTasks and listener callbacks stop;
		// shutdownNow interrupts any fetch that is running.
		selfRef = null;
		if (executor != null)
		{
			executor.shutdownNow();
			executor = null;
		}
		
		if (delegate != null) 
		{
			delegate.cancelRequest();
	        delegate.clear(false);
	        delegate = null;
	    }
		listener = null;
		retryCounts = null;
		pendingRetries = null;
		results = null;
		mapView = null;
  }

	@Override
	public final boolean isRequestInProgress() {
			return (delegate != null) ? delegate.isRequestInProgress() : false;
	}

	/**
	 * On low memory.
	 */
	public final void onLowMemory() {
		// Clears the delegate's data with flush false.
		if (delegate != null)
			delegate.clear(false);
	}
}
