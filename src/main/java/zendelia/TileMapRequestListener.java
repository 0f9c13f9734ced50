/*
 * Receives the results of map data requests and hands each one to the owning MapController with
 * the controller's current map state, dropping the data when there is no map state. Every other
 * callback, including errors, cancellation and timeouts, is ignored, so failures produce no
 * reaction here.
 */
package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.Request;

/**
 * Passes received map data to the map controller.
 */
final class TileMapRequestListener implements DataListener {
    
    private MapController owner;

    TileMapRequestListener( MapController owner )
    {
        this.owner = owner;
    }


    @Override
    public final void onResultReceived( final PacketCodec data, final TileFetcher info )
    {
        if ( owner.mapState != null ) {
            // The map state is read from the owner when the data arrives, not captured when the
            // request was made.
            owner.applyMapData( owner.mapState, data ); 
        }
    }

    @Override
    public final void onRequestComplete( final Request request )
    {
    }

    @Override
    public final void onError( MapSource mapSource )
    {        
    }

    @Override
    public final void onRequestCancelled( Request request )
    {
    }

    @Override
    public final void onRequestError( NBException exception, Request request )
    {
    }

    @Override
    public final void onRequestProgress( int progress, Request request )
    {
    }

    @Override
    public final void onRequestStart( Request request )
    {
    }

    @Override
    public final void onRequestTimedOut( Request request )
    {
    }
}
