/*
 * Chooses a position provider factory for a type code. Code 0 gives the GPS factory and code 2 the
 * cell-ID factory, each built on the client's single CPU thread and only when the Android context
 * reports support, otherwise null. Every other code goes to the superclass.
 */
package com.valtevo.trax.client.android.positiontrack;

import android.content.Context;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.PositionProviderFactory;
import com.valtevo.trax.client.positiontrack.PositionProviderFactoryFactory;
import com.valtevo.trax.client.positiontrack.simulator.RandomWaypointConfigurator;

public class AndroidPositionProviderFactoryFactory extends PositionProviderFactoryFactory {
    private Context context;

    /**
     * Only the context is kept; the other two arguments are not stored.
     */
    public AndroidPositionProviderFactoryFactory(Context c, String skyhookUserName, String skyhookRealm) {
        super();
        this.context = c;
    }
    

    @Override
	public PositionProviderFactory initFactory(byte positionType, PositionProviderFactory externalProvider, RandomWaypointConfigurator configurator, TraXClient zexClient, String cellLookupServletURL) {
		PositionProviderFactory r;

		switch(positionType) {

		
    	// An unsupported GPS or cell type yields null here and is not passed on to the superclass.
    	case 0:
    		r = AndroidGPSPositionProviderFactory.isPositionSupported(context) ? (new AndroidGPSPositionProviderFactory(zexClient, zexClient.getSingleCPUThread(), context)) : null;
    		break;

       	case 2:
    		r = AndroidCellIDPositionProviderFactory.isPositionSupported(context) ? (new AndroidCellIDPositionProviderFactory(zexClient, zexClient.getSingleCPUThread(), context)) : null;
	    	break;
			
		default:
    		r = super.initFactory(positionType, externalProvider, configurator, zexClient, cellLookupServletURL);
    		break;
		}
		
		return r;
	}
}
