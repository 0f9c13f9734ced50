package com.valtevo.trax.client;

import com.valtevo.trax.client.positiontrack.PositionProviderManager;
import com.valtevo.trax.client.saps.PositioningControl;
import com.valtevo.trax.client.saps.TraXStatus;
import com.valtevo.trax.shared.positiontrack.PositionUpdate;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

/**
 * The TraX client: positioning and the session with the TraX server, run on one thread of its
 * own. The app makes one with its platform parts and a listener, then calls start().
 */
public class TraXClient {

	private final ITraXClientFactory platform;
	private final ITraXClientListener listener;
	private final SingleCPUThread thread = new SingleCPUThread("TraXClient");
	private final TraXStatus status = new TraXStatus();
	private final CommToServer comm = new CommToServer();
	private final PositionProviderManager positioning;

	/**
	 * @param platform       the platform parts
	 * @param cellServletURL the cell-tower lookup servlet of the network positioning
	 * @param listener       hears of status, fixes and what the server sends
	 */
	public TraXClient(ITraXClientFactory platform, String cellServletURL, ITraXClientListener listener) {
		this.platform = platform;
		this.listener = listener;
		positioning = new PositionProviderManager(thread, listener, this,
				platform.getPositionProviderFactoryFactory(), cellServletURL);
	}

	public SingleCPUThread getSingleCPUThread() {
		return thread;
	}

	public CommToServer getConnectionControl() {
		return comm;
	}

	public PositioningControl getPositioningControl() {
		return positioning;
	}

	public TraXStatus getStatus() {
		return status;
	}

	/**
	 * From the position manager: which source is current (50 for none) and which are in use.
	 */
	public void positionStatusChanged(byte currentProvider, byte[] availableProviders) {
		status.setPositionAvailable(currentProvider != 50);
		listener.statusChanged(status);
	}

	/**
	 * From the roaming monitor: the network's country changed.
	 */
	public void MCCChanged() {
		status.setRoaming(!status.isRoaming());
		listener.statusChanged(status);
	}

	public PositionUpdate getLastKnownPosition() {
		return positioning.getLastKnownPosition();
	}
}
