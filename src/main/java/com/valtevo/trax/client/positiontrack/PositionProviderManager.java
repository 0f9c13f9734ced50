/*
 * Chooses among position providers by a priority list of source ids and lets the highest-priority
 * provider with a recent fix report to the listener. Start, stop and priority changes are queued
 * on the SingleCPUThread, and run is registered there as a watchdog. Starting creates each listed
 * provider once through an overriding or a default factory and compacts them into
 * providersWithPrio. It then walks that list: providers without a recent fix start trying, up to
 * the first one that has one, which starts reporting. Providers call positionProviderIsHot when
 * they get a fix, which can promote them and stop lower ones, while the watchdog demotes a current
 * provider whose fix is older than its timeout.
 */
package com.valtevo.trax.client.positiontrack;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.external.ExternalPositionProvider;
import com.valtevo.trax.client.positiontrack.simulator.RandomWaypointConfigurator;
import com.valtevo.trax.client.positiontrack.simulator.RandomWaypointPositionProvider;
import com.valtevo.trax.client.saps.PositioningControl;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.threadpool.ReusableObjects;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

	public class PositionProviderManager implements Runnable, PositionProviderHotListener, PositioningControl,
		PositionProviderFactory, PositionProviderEfficiencyControl {

	/**
	 * Types of the providers created by the last start, in priority order; set to the shared empty
	 * dummy on stop.
	 */
	private byte[] availableProviders;
	/**
	 * Created providers in priority order, and the first null ends every loop over the array;
	 * currentProvider indexes it, with -1 meaning none.
	 */
	private PositionProvider[] providersWithPrio = new PositionProvider[7];
	/**
	 * Indexed by source id, like providers and overridenFactories; a non-null entry means a
	 * factory was already made for that id.
	 */
	private PositionProviderFactory[] factories = new PositionProviderFactory[7];
	private PositionProviderFactory[] overridenFactories = new PositionProviderFactory[7];
	private PositionProvider[] providers = new PositionProvider[7];
	// timeout values in milliseconds, indexed by position source id
	private int[] timeouts = new int[] { Integer.MAX_VALUE, 60000, 20000, 1200000, 15000, 60000, 1200000 };
	private int currentProvider = -1;
	/**
	 * The default order is source 0, then 2, then 3; ids must be below 7 to fit the arrays.
	 */
	private byte[] priorities = new byte[] { 0, 2, 3 };
	private boolean started = false;
	private RandomWaypointConfigurator ranConfig = new RandomWaypointConfigurator();
    private IPositionProviderFactoryFactory positionProviderFactoryFactory;
    private String blankCellIdServletURL;
    private SingleCPUThread scheduler;
	private PositionListener listener;
	private TraXClient tc;
	private ExternalPositionProvider epp;

	public PositionProviderManager(SingleCPUThread scheduler, PositionListener listener, TraXClient tc,
			IPositionProviderFactoryFactory positionProviderFactoryFactory, String blankCellIdServletURL) {
        this.positionProviderFactoryFactory = positionProviderFactoryFactory;
        this.blankCellIdServletURL = blankCellIdServletURL;
		// default bounding box
		configureRandomWaypointSimulator(48.0, 49.0, 10.0, 11.0, 300, 1000, 2000, 20000);
		this.scheduler = scheduler;
		this.listener = listener;
		this.tc = tc;
		// createInstance returns this one epp, so whenever the factory-factory hands this manager
		// back as the external factory (the default one does so for id 3), the external provider
		// is this instance.
		this.epp = new ExternalPositionProvider(scheduler);
		// The watchdog run fires every 10000 ms.
		scheduler.addPeriodicTask(this, 10000);

	}

	/**
	 * Overrides the default creation algorithms for position provider factories.
	 * 
	 * @param id
	 *            the ID of the position source that shall be created using the supplied factory.
	 * @param fac
	 *            the factory.
	 */
	public void overridePositionProviderFactory(byte id, PositionProviderFactory fac) {
		// Takes effect only for ids whose factory has not been made yet, since a factory is
		// requested only while factories[id] is null.
		overridenFactories[id] = fac;
	}

	private void init() {
		int c = 0;
		for (int i = 0; i < priorities.length; i++) {
			byte id = priorities[i];
			// c counts only ids that yielded a provider, so an id without one is skipped and later
			// ids move up a slot.
			if (createProviderIfNotExisting(id)) {
				providersWithPrio[c] = providers[id];
				c++;
			}
		}
		availableProviders = new byte[c];
		for (int i = 0; i < c; i++) {
			availableProviders[i] = providersWithPrio[i].getType();
		}
	}

	private boolean createProviderIfNotExisting(byte id) {
		if (factories[id] == null) {
			PositionProviderFactory fac = initFactory(id);
			if (fac != null) {
				PositionProvider pp = fac.createInstance();
				if (pp != null) {
					Runnable task = pp.getPeriodicTask();
					if (task != null) {
						scheduler.addPeriodicTask(task, pp.getPeriodicity());
					}
					pp.setPositionListener(listener);
					pp.setHotListener(this);
					providers[id] = pp;
				}
			}
			// A null factory stays null and is requested again on the next start; a factory whose
			// createInstance gave null is kept, so no provider is made for that id again.
			factories[id] = fac;
		}
		return providers[id] != null;
	}

	private PositionProviderFactory initFactory(byte id) {
		// This manager is passed as the external factory.
		return overridenFactories[id] != null ? overridenFactories[id] : positionProviderFactoryFactory
				.initFactory(id, this, ranConfig, tc, blankCellIdServletURL);
	}

	/**
	 * a simple watchdog.
	 */
	public void run() {
		if (currentProvider >= 0) {
			PositionProvider p = providersWithPrio[currentProvider];
			// Timeouts are looked up by source type, e.g. 15000 ms for id 4 and 1200000 ms for id
			// 3.
			int timeout = timeouts[p.getType()];
            if (!p.isHot(timeout)) {
                // switch to the next provider (in prio list) which is not dead
                p.stopReporting();
				// Lower-priority providers start trying or reporting; if none has a recent fix,
				// currentProvider becomes -1 and the next hot callback picks one.
				startProviders(currentProvider + 1);
				reportStatus();
			}
		}
	}

	public void positionProviderIsHot(PositionProvider p) {
		int index = findProviderIndex(p);
		// Example: with current 2 and index 0 turning hot, providers 1 onward, the old current
		// among them, stop trying, and 0 becomes current.
		if (currentProvider == -1 || index < currentProvider) {
			// set new current provider
			for (int i = index + 1; i < providersWithPrio.length; i++) {
				if (providersWithPrio[i] == null)
					break;
				// stop all other providers
				providersWithPrio[i].stopTrying();
			}
			currentProvider = index;
			p.startReporting();
			// we found a new best provider
			reportStatus();
		} else if (index > currentProvider) {
			// stop updates of this provider, current is higher priority
			p.stopTrying();
		} else {
			// index == currentProvider
			// nothing to do, the provider already gets all updates from the
			// correct listener.
		}
	}

	private int findProviderIndex(PositionProvider p) {
		for (int i = 0; i < providersWithPrio.length; i++) {
			if (providersWithPrio[i] == p)
				return i;
		}
		// p must be one of the providers that init put into providersWithPrio.
		throw new RuntimeException("should not happen");
	}

	public byte[] getPriorities() {
		return priorities;
	}

	public int getTimeout(byte positionSource) {
		return timeouts[positionSource];
	}

	public void setManualWGS84Position(double lat, double lng,float radius) {
		epp.setManualWGS84Position(lat,lng,radius);
	}

	public void setTimeout(byte positionSource, int millis) {
		timeouts[positionSource] = millis;
	}

	public boolean canCreateInstance() {
		return true;
	}

	public PositionProvider createInstance() {
		return epp;
	}

	public void configureRandomWaypointSimulator(double minLat, double maxLat, double minLng, double maxLng, int steps,
			int millisPerStep, int minSleepMillis, int maxSleepMillis) {
		// Once the simulator is created, providers[4] is updated in place; before that, the values
		// go into ranConfig, which is handed to the factory-factory when id 4 is first created.
		if (factories[4] != null) {
			// update the running simulator
			((RandomWaypointPositionProvider) providers[4]).updateConfiguration(minLat, maxLat,
					minLng, maxLng, steps, millisPerStep, minSleepMillis, maxSleepMillis);
		} else {
			// just store parameters in case factory has not yet been used
			ranConfig.configure(minLat, maxLat, minLng, maxLng, steps, millisPerStep, minSleepMillis, maxSleepMillis);
		}
	}

	public void configureRandomWaypointSimulator(RandomWaypointConfigurator rwc) {
		if (factories[4] != null) {
			// This overload refuses once the id 4 factory exists, because ranConfig is read only
			// when that factory is created.
			throw new RuntimeException("Cannot configure simulator. Positioning is already started.");
		}
		ranConfig = rwc;
	}

	public void startPositioning() {
		scheduler.execute(new Starter());
	}

	public void setPriorities(byte[] priorities) {
		scheduler.execute(new PrioritySetter(priorities));
	}

	/**
	 * Same length and the same ids in the same order count as no change, so resubmitting the
	 * current list does nothing.
	 */
	private boolean prioritiesChanged(byte[] p) {
		int len = p.length;
		if (len == priorities.length) {
			for (int i = 0; i < len; i++) {
				if (p[i] != priorities[i])
					return true;
			}
		} else {
			return true;
		}
		return false;
	}

	private void doSetPriorities(byte[] prior) {
		// Stopping without a report means only doStartPositioning reports, once, with the new
		// order.
		boolean ofAndOn = started;
		if (ofAndOn)
			doStopPositioning(false);
		priorities = prior;
		if (ofAndOn)
			doStartPositioning();
	}

	private void doStartPositioning() {
		if (started)
			return;
		started = true;
		// pauseAll stops and clears the providers left in providersWithPrio before init refills it
		// from the current priorities.
		pauseAll();
		init();
		startProviders(0);
		reportStatus();
	}

	private void doStopPositioning() {
		doStopPositioning(true);
	}

	private void doStopPositioning(boolean reportStatus) {
		if (started) {
			started = false;
			pauseAll();
			availableProviders = ReusableObjects.byteArrayDummy;
			if (reportStatus) {
				reportStatus();
			}
		}
	}

	public void stopPositioning() {
		scheduler.execute(new Stopper());
	}

	public Runnable getStopper() {
		return new Stopper();
	}

	private void pauseAll() {
		pauseNonContained(null);
	}

	/**
	 * Each used provider whose type is in contained is kept, and the lowest-index kept one with a
	 * recent fix becomes current; every other one stops trying and its slot is cleared. With null,
	 * as pauseAll passes, all providers are stopped and currentProvider becomes -1.
	 */
	private void pauseNonContained(byte[] contained) {
		int nextCurrentProvider = Integer.MAX_VALUE;
		if (providersWithPrio != null) {
			providers:
			for (int i = 0; i < providersWithPrio.length; i++) {
				if (providersWithPrio[i] != null) {

					// i loops over the providers currently in use
					// c loops over the providers which should be kept

					if (contained != null) {
						final int l = contained.length;
						for (int c = 0; c < l; c++) {
							PositionProvider pro = providersWithPrio[i];
							byte pt = pro.getType();
							if (pro.getType() == contained[c]) {
								// we found a common element!
								if (pro.isHot(timeouts[pt])) {
									// if the pro is hot, we might want to
									// switch to it.
									if (i < nextCurrentProvider) {
										nextCurrentProvider = i;
									}
								}
								// this pro is common to new usage, so there is
								// nothing to do here. 
								// Continue with the next provider.
								continue providers;
							}
						}
					}
					// if we got here, the pro is not in the keep list. Kill!
					providersWithPrio[i].stopTrying();
					providersWithPrio[i] = null;
				} else {
					break;
				}
			}
		}
		if(nextCurrentProvider==Integer.MAX_VALUE){
			nextCurrentProvider=-1;
		}
		currentProvider = nextCurrentProvider;
	}

	private class Starter implements Runnable {
		public void run() {
			doStartPositioning();
		}
	}

	private class PrioritySetter implements Runnable {

		private byte[] prior;

		public PrioritySetter(byte[] priorities) {
			prior = priorities;
		}

		public void run() {
			if (prioritiesChanged(prior)) {
				doSetPriorities(prior);
			}
		}
	}

	private class Stopper implements Runnable {
		public void run() {
			doStopPositioning();
		}
	}

	private void reportStatus() {
		// 50 is sent as the current type when no provider is current.
		byte curProviderId = 50;
		if (currentProvider >= 0) {
			curProviderId = providersWithPrio[currentProvider].getType();
		}
		tc.positionStatusChanged(curProviderId, availableProviders);
	}

	/**
	 * Each provider from startIndex onward that lacks a recent fix is set trying, and the first
	 * one with a fix becomes current; the walk stops there and leaves the later providers
	 * untouched.
	 */
	private void startProviders(int startIndex) {
		for (int i = startIndex; i < providersWithPrio.length; i++) {
			if (providersWithPrio[i] == null)
				break;
			if (startProvider(i)) {
				currentProvider = i;
				return;
			}
		}
		currentProvider = -1;
	}

	private boolean startProvider(int index) {
		PositionProvider nextP = providersWithPrio[index];
		boolean hot;
		if (nextP.isHot(timeouts[nextP.getType()])) {
			// The last fix is sent again so the listener gets a position right after a switch.
			nextP.reReportLastFix();
			nextP.startReporting();
			hot = true;
		} else {
			nextP.startTrying();
			hot = false;
		}
		return hot;
	}

	/**
	 * sleep and wakeup reach every created provider, not only the current one.
	 */
	public void sleep(int minDistance, long minTime) {
		for (int i = 0; i < providersWithPrio.length; i++) {
			if (providersWithPrio[i] == null)
				break;
			providersWithPrio[i].sleep(minDistance, minTime);
		}

	}

	public void wakeup() {
		for (int i = 0; i < providersWithPrio.length; i++) {
			if (providersWithPrio[i] == null)
				break;
			providersWithPrio[i].wakeup();
		}
	}

	public boolean isSleeping() {
		return currentProvider>=0 && providersWithPrio[currentProvider].isSleeping();
	}

	/**
	 * Returns null when no provider is current.
	 */
	public PositionUpdate getLastKnownPosition() {
		return currentProvider>=0 ? providersWithPrio[currentProvider].getLastKnownPosition() : null;
	}
}
