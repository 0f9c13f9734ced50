/*
 * Creates the GPS position provider and gives every instance the same client, thread and context.
 * A separate static check tells whether the device's location manager lists the GPS provider.
 */
package com.valtevo.trax.client.android.positiontrack;

import android.content.Context;
import android.location.LocationManager;

import com.valtevo.trax.client.TraXClient;
import com.valtevo.trax.client.positiontrack.PositionProvider;
import com.valtevo.trax.client.positiontrack.PositionProviderFactory;
import com.valtevo.trax.shared.threadpool.SingleCPUThread;

/**
 * Makes the GPS provider (source type 0).
 */
public class AndroidGPSPositionProviderFactory implements PositionProviderFactory {

	private final TraXClient tc;
	private final SingleCPUThread thread;
	private final Context context;

	public AndroidGPSPositionProviderFactory(TraXClient tc, SingleCPUThread thread, Context context) {
		this.tc = tc;
		this.thread = thread;
		this.context = context;
	}

	/**
	 * @return whether the device has a GPS receiver
	 */
	public static boolean isPositionSupported(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A missing location manager counts as unsupported instead of throwing.
		return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	public PositionProvider createInstance() {
		// Each call makes a new provider; nothing is cached here.
		return new AndroidGPSPositionProvider(tc, thread, context);
	}

	public boolean canCreateInstance() {
		// Always true; whether the device supports it is asked separately through
		// isPositionSupported.
		return true;
	}
}
