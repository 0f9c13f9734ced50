/*
 * Switches the TraX client's positioning to a simulated source and back again. start sets up a
 * random walk in a square around the latest known position, saves the current source priorities
 * and makes source 4 the only source; stop puts the saved priorities back. The static saved array
 * is both the stored state and the running flag, and both methods synchronize on the class.
 */
package com.valtevo.me.client_modules.android.tools;

import com.valtevo.me.client_modules.shared.PushPluginController;
import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.saps.PositioningControl;
import com.valtevo.trax.shared.shape.Coord;

/**
 * The debug position simulator (the map screen's volume keys when
 * PluginOptions.ENABLE_POSITION_SIMULATOR): the TraX client's random waypoint source (4) walks
 * about the current position instead of the device's sources, until it is stopped.
 */
public class PositionSimulator {

	/** The simulator's area: this many degrees around the position it starts at. */
	private static final double RADIUS = 0.01;

	/** The position sources before the start, taken again at the stop; null while stopped. */
	private static byte[] previousPriorities = null;

	private PositionSimulator() {
	}

	public static synchronized void start() {
		TraXClient traxClient = ((PushPluginController) PushPluginController.instance()).getTraXClient();
		// Does nothing without a client or while already running, so a second start cannot
		// overwrite the saved priorities with the simulator's own.
		if (traxClient == null || previousPriorities != null)
			return;
		Coord centre = PushPluginController.instance().getLatestPosition();
		if (centre == null)
			centre = new Coord(48.1374, 11.5755);
		PositioningControl positioning = traxClient.getPositioningControl();
		// The box spans RADIUS on each side of the centre on both axes: a centre latitude of 50.0
		// gives 49.99 to 50.01.
		positioning.configureRandomWaypointSimulator(centre.getLat() - RADIUS, centre.getLat() + RADIUS,
				centre.getLon() - RADIUS, centre.getLon() + RADIUS, 20, 1000, 0, 2000);
		// Cloned, so later changes to the client's array do not alter what stop puts back.
		previousPriorities = positioning.getPriorities().clone();
		positioning.setPriorities(new byte[] { 4 });
	}

	public static synchronized void stop() {
		TraXClient traxClient = ((PushPluginController) PushPluginController.instance()).getTraXClient();
		if (traxClient != null && previousPriorities != null)
			traxClient.getPositioningControl().setPriorities(previousPriorities);
		// Cleared even when there is no client, so that a later start can run again.
		previousPriorities = null;
	}
}
