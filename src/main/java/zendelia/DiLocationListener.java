/*
 * Forwards a tracker's location events. A non-null fix clears locationUnavailable and, unless the
 * tracker was already cancelled, starts the heading provider and delivers the fix. The tracker is
 * cancelled in both cases. Errors mark the location unavailable and pass the raw code on. Provider
 * state changes reach the tracker's listener when one is set.
 */
package zendelia;

import com.alvatec.location.Location;

/**
 * Location listener that forwards fixes and errors to a LocationTracker.
 */
final class DiLocationListener extends LocationListener2 {
    
    private LocationTracker owner;
    
    /**
     * Constructor
     */
    DiLocationListener( LocationTracker owner )
    {
    	this.owner = owner;
    }
    
    @Override
    public final void locationUpdated( final Location location )
    {
        if ( location != null ) {
            owner.locationUnavailable = false;
            if(!owner.cancelled){
            	owner.startHeadingProvider(true);
            	owner.deliverLocation( location );
            }
            owner.cancel();
        }
    }

    @Override
    public final void onLocationError( final int errCode )
    {
        owner.locationUnavailable = true;
        owner.notifyError( errCode );
    }
    
    @Override
    public final void providerStateChanged( final int state )
    {
        if ( owner.listener != null ) {
            owner.listener.providerStateChanged( state );
        }        
    }
}
