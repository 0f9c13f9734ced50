/*
 * Holds the simulator settings given at construction. Each createInstance call builds a fresh
 * RandomWaypointPositionProvider with those settings.
 */
package com.valtevo.trax.client.positiontrack.simulator;

import com.valtevo.trax.client.positiontrack.PositionProvider;
import com.valtevo.trax.client.positiontrack.PositionProviderFactory;

/**
 * Makes the simulated walk (source type 4) with the settings given.
 */
public class RandomWaypointFactory implements PositionProviderFactory {

	private final RandomWaypointConfigurator config = new RandomWaypointConfigurator();

	public RandomWaypointFactory(double minLat, double maxLat, double minLng, double maxLng, int steps,
			int millisPerStep, int minSleepMillis, int maxSleepMillis) {
		config.configure(minLat, maxLat, minLng, maxLng, steps, millisPerStep, minSleepMillis, maxSleepMillis);
	}

	public PositionProvider createInstance() {
		RandomWaypointPositionProvider p = new RandomWaypointPositionProvider();
		// The values are copied into the provider's own configurator, so each instance keeps its
		// own settings and walk.
		p.updateConfiguration(config.getMinLat(), config.getMaxLat(), config.getMinLng(), config.getMaxLng(),
				config.getSteps(), config.getSl(), config.getMinSleepMillis(), config.getMaxSleepMillis());
		return p;
	}

	public boolean canCreateInstance() {
		// Always true; the simulator needs no device support.
		return true;
	}
}
