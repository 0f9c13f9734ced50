package com.valtevo.trax.client.positiontrack;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.simulator.RandomWaypointConfigurator;

/**
 * Picks the factory of each position source id for a platform.
 */
public interface IPositionProviderFactoryFactory {

	/**
	 * @param id                    the position source id
	 * @param external              the factory of the manual (external) position, id 3
	 * @param ranConfig             the simulator's settings, id 4
	 * @param tc                    the client
	 * @param blankCellIdServletURL the cell-tower lookup servlet
	 * @return the factory, or null if the platform has no such source
	 */
	PositionProviderFactory initFactory(byte id, PositionProviderFactory external, RandomWaypointConfigurator ranConfig,
			TraXClient tc, String blankCellIdServletURL);
}
