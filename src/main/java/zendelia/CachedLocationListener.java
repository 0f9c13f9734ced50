/*
 * Records each non-null fix on the owning LocationFinder as its last location and fix time. It
 * delivers that location and cancels the finder only when the registry's provider for the finder's
 * context is disabled or the finder's timedOut2 flag is set; otherwise the fix is just stored.
 * Errors set timedOut and report a mapped error code.
 */
package zendelia;

import com.alvatec.location.Location;

/**
 * Location listener for cached locations of a LocationFinder.
 */
final class CachedLocationListener extends LocationListener2 {
    
    private LocationFinder owner;
    
    /**
     * Constructor
     */
    CachedLocationListener( LocationFinder owner )
    {
    	this.owner = owner;
    }
    
    @Override
    public final void locationUpdated( final Location location )
    {
        // A null update is ignored, leaving lastLocation and lastFixTime as they were.
        if ( location != null ) {
            owner.lastFixTime = System.currentTimeMillis();
            owner.lastLocation = location;
            LocationProvider2 provider = LocationRegistry.getProvider(owner.context);
            if ( provider != null && !provider.isEnabled() ) {
                // if the provider is disabled, report the last location
                owner.deliverLocation( owner.lastLocation );
                owner.cancel();
            }
            else if ( owner.timedOut2 ) {
                owner.deliverLocation( owner.lastLocation );
                owner.cancel();
            }
        }
    }

    @Override
    public final void onLocationError( final int errCode )
    {
        owner.timedOut = true;
        owner.notifyError( LocationFinder.mapErrorCode(errCode) );
    }
}
