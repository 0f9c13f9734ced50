/*
 * Creates the network/cell position provider and gives each new instance the same client, thread
 * and context. A separate static check tells whether the device's location manager offers the
 * network provider at all.
 */
package com.valtevo.trax.client.android.positiontrack;

import android.content.Context;
import android.location.LocationManager;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.PositionProvider;
import com.valtevo.trax.client.positiontrack.PositionProviderFactory;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

/**
 * Makes the network/cell provider (source type 2).
 */
public class AndroidCellIDPositionProviderFactory implements PositionProviderFactory {

	private final TraXClient tc;
	private final SingleCPUThread thread;
	private final Context context;

	public AndroidCellIDPositionProviderFactory(TraXClient tc, SingleCPUThread thread, Context context) {
		this.tc = tc;
		this.thread = thread;
		this.context = context;
	}

	/**
	 * @return whether the device has network positioning
	 */
	public static boolean isPositionSupported(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location manager counts as unsupported rather than throwing.
		return lm != null && lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);
	}

	public PositionProvider createInstance() {
		// Each call makes a new provider; nothing is cached here.
		return new AndroidPositionProviderCellAlarms(tc, thread, context);
	}

	public boolean canCreateInstance() {
		// Always true; whether the device supports it is asked separately through
		// isPositionSupported.
		return true;
	}
}
