package com.valtevo.trax.client.positiontrack;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.simulator.RandomWaypointConfigurator;
import com.valtevo.trax.client.positiontrack.simulator.RandomWaypointFactory;
import com.valtevo.trax.shared.io.logging.TraXLog;

/**
 * Default implementation of the IPositionProviderFactoryFactory returning only the external position provider factory
 * and the factory for the simulator.
 */
public class PositionProviderFactoryFactory implements IPositionProviderFactoryFactory {

	/**
	 * identification to be sent to the cell id coder
	 */
	public static final String valtevoIdentificatonForCellIdCoder = "CELL_ID_CODER_IDENTIFICATION";
	

	/** {@inheritDoc} */
	public PositionProviderFactory initFactory(byte id, PositionProviderFactory external,
			RandomWaypointConfigurator ranConfig, TraXClient tc, String blankCellIdServletURL) {
		boolean error = true;
		PositionProviderFactory res;
		// Id 3 returns the external factory passed in. Id 4 falls through to the simulator without
		// logging. Any other id also yields the simulator, but logs a level 7 warning.
		switch (id) {
		case 3:
			res = external;
			break;
		case 4:
			// the simulator is a recognized source, falls through without error
			error = false;
		default:
			res = new RandomWaypointFactory(ranConfig.getMinLat(), ranConfig.getMaxLat(), ranConfig.getMinLng(),
					ranConfig.getMaxLng(), ranConfig.getSteps(), ranConfig.getSl(), ranConfig.getMinSleepMillis(),
					ranConfig.getMaxSleepMillis());
			if (error && TraXLog.isLoggable(7)) {
				TraXLog.log(7, "[com.valtevo.trax.client.TraXClient.PositionProviderFactoryFactory] unrecognized" +
					" type of position source: "+id+". Will anyway initialize RandomWaypointSimulator, which is probably " +
					"not what you wanted.");
			}
		}
		return res;
	}

}
