package com.valtevo.trax.client.android;

import android.content.Context;

import com.valtevo.trax.shared.io.logging.TraXLog;
import com.alvatec.common.NBIContext;
import com.alvatec.location.LocationProvider;

/**
 * This is the location based system manager,
 * it is a proxy for the NBIContext.
 *
 */
public class LBSManager
{
	/**
	 * The default credential for the location service.
	 */
	public static final String TOKEN = "YOUR_LBS_CREDENTIAL";

	/**
	 * The NBI Context is the central object from the location service framework.
	 */
	private NBIContext nbiContext;

	/**
	 * Created lazily by instance() and never cleared. destroy() keeps it, so init can be called on
	 * it again.
	 */
	private static LBSManager inst;

	private boolean initialized = false;

	private String currentCredential;

	private LocationProvider locationProvider = null;

	/**
	 * Init the LBSManager using the default token.
	 * @param context the context
	 */
	public static void init(Context context)
	{
		instance().init(context, TOKEN);
	}

	/**
	 * Initialize the NBIContext.
	 * @param context - the Android context
	 * @param credential - the credential
	 */
	public void init(Context context, String credential)
	{
		// Once initialized, later calls are ignored, including ones with a different credential.
		// Call destroy first to switch. Because destroy nulls nbiContext, the next init builds a
		// new one with the new credential.
		if (!initialized)
		{
			if (nbiContext==null)
			{
				nbiContext = new NBIContext(context, credential, "en-US");
			}
			currentCredential = credential;

			try {
				// A failure here is only logged. initialized still becomes true, and
				// getLocationProvider keeps returning whatever it held before, null on a first
				// init.
				locationProvider = LocationProvider.getInstance(nbiContext, null);
			}
			catch (Exception e) {
				TraXLog.log(7, "[LBSManager] Exception when building the locationProvider: "+e);
			}

			initialized = true;
		}
	}

	/**
	 * Destroy the current NBIContext
	 */
	public void destroy()
	{
		// locationProvider and currentCredential are not cleared here. They keep their values
		// until the next init replaces them.
		nbiContext.destroy();
		nbiContext = null;
		initialized = false;
		TraXLog.log(7, "[LBSManager] Destroyed!");
	}

	/**
	 * Get the NBI context.
	 * @return the current NBIContext
	 */
	public static NBIContext getNBIContext()
	{
		return instance().getContext();
	}

	/**
	 * Get the NBIContext.
	 * @return the NBIContext
	 */
	private NBIContext getContext()
	{
		return nbiContext;
	}

	/**
	 * Get the instance.
	 * @return the current LBSManager
	 */
	public static LBSManager instance()
	{
		if (inst==null)
		{
			inst = new LBSManager();
		}
		return inst;
	}

	public String getCurrentCredential()
	{
		return currentCredential;
	}

	/**
	 * Return LocationProvider, null if not initialized
	 * @return locationProvider or null
	 */
	public LocationProvider getLocationProvider()
	{
		return locationProvider;
	}
}
