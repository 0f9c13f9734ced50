/*
 * Relays callbacks from the delegate tile request back to its MapTileDecorator. Loaded tiles and
 * errors go to the decorator's onTileLoaded and onTileError, where retries are handled, and
 * lifecycle events go to the application listener with the decorator given as the request. Each
 * callback first checks selfRef or listener, so after destroy it does nothing.
 */
package zendelia;

import com.navbuilder.nb.NBException;

final class DecoratorListener implements DataListener {

	final MapTileDecorator decorator;

        DecoratorListener(MapTileDecorator decorator) {
            this.decorator = decorator;
        }
        
	@Override
	public final void onResultReceived(PacketCodec data, TileFetcher handler) 
	{
		if (decorator.selfRef != null) 
		{
			TileKey key = data.getHeader();
			// A traffic or route tile with an empty but non-null payload is dropped; a null
			// payload is still forwarded.
			if(key.getType().equals("traffic") || key.getType().equals("route")) 
			{
				byte[] payload = data.getPayload();
				if(payload != null && payload.length == 0) 
				{
					return;
				}
			}
			decorator.selfRef.onTileLoaded(data,decorator.selfRef);
		}
	}

        
	@Override
	public final void onError(MapSource event) 
	{		
		if (decorator.mapView != null) {
			final MapSource e = event;
        		// The event goes through mapView.postDelayed with zero delay instead of calling
        		// onMapEvent on the callback's thread.
        		decorator.mapView.postDelayed(new Runnable(){
				@Override
				public final void run()
				{
					decorator.mapView.onMapEvent(e);                                    
				}
			}, 0);       
		}
	}

	@Override
	public final void onRequestCancelled(com.navbuilder.nb.Request r) 
	{
		if (decorator.listener != null)
		{
			decorator.listener.onRequestCancelled(decorator.selfRef);
		}
	}

	
	@Override
	public final void onRequestComplete(com.navbuilder.nb.Request r) 
	{
		if (decorator.listener != null) 
		{
			decorator.listener.onRequestComplete(decorator.selfRef);
		}
	}

	
	@Override
	public final void onRequestError(NBException e, com.navbuilder.nb.Request r) 
	{
		if (decorator.selfRef != null)
		{
			decorator.selfRef.onTileError(e);
		}
	}

	
	@Override
	public final void onRequestProgress(int percentComplete, com.navbuilder.nb.Request r) 
	{
		if (decorator.listener != null) {
			decorator.listener.onRequestProgress(percentComplete, decorator.selfRef);
		}
	}

	
	@Override
	public final void onRequestStart(com.navbuilder.nb.Request r) 
	{
		if (decorator.listener != null) 
		{
			decorator.listener.onRequestStart(decorator.selfRef);
		}
	}
        
	
	@Override
	public final void onRequestTimedOut(com.navbuilder.nb.Request r) 
	{
		if (decorator.selfRef != null)
		{
			// A timeout becomes an NBException with code 2002 and then follows the same path as a
			// request error.
			decorator.selfRef.onTileError(new NBException(2002));
		}
	}
}
