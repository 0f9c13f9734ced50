package zendelia;

import com.navbuilder.nb.NBException;
import com.navbuilder.nb.NBRequest;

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
    public final void onResultReceived( final PacketCodec data, final ResultMetadata info )
    {
        // Data arriving after mapState is cleared is dropped.
        if ( owner.mapState != null ) {
            owner.applyMapData( owner.mapState, data ); 
        }
    }

    /**
     * This and the callbacks below do nothing, so completion, errors and progress never reach the
     * map controller.
     */
    @Override
    public final void onRequestComplete( final NBRequest request )
    {
    }

    @Override
    public final void onError( MapSource mapSource )
    {        
    }

    @Override
    public final void onRequestCancelled( NBRequest request )
    {
    }

    @Override
    public final void onRequestError( NBException exception, NBRequest request )
    {
    }

    @Override
    public final void onRequestProgress( int progress, NBRequest request )
    {
    }

    @Override
    public final void onRequestStart( NBRequest request )
    {
    }

    @Override
    public final void onRequestTimedOut( NBRequest request )
    {
    }
}
