/*
 * Passes each non-null fix to a LocationFinder by clearing locationUnavailable, stamping
 * lastFixTime and lastLocation, delivering the fix and cancelling the finder, so one fix ends the
 * request. Errors set locationUnavailable and pass the code through unmapped, and provider state
 * changes are ignored.
 */
package zendelia;

import com.alvatec.location.Location;

/**
 * Location listener that delivers a fix to a LocationFinder.
 */
final class FixLocationListener extends LocationListener2 {
    
    private LocationFinder owner;
    
    /**
     * Constructor
     */
    FixLocationListener( LocationFinder owner )
    {
    	this.owner = owner;
    }
    
    @Override
    public final void locationUpdated( final Location location )
    {
        if ( location != null ) {
            owner.locationUnavailable = false;
            owner.lastFixTime = System.currentTimeMillis();
            owner.lastLocation = location;
            owner.deliverLocation( owner.lastLocation );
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
    //Nothing to be done
    }
}
