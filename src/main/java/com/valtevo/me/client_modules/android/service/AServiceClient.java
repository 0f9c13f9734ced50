/*
 * Abstract contract that each client of the backend service fills in. The service consults the
 * abstract methods for configuration, positioning, GPS demand, sleep depth and screen changes. The
 * concrete methods give defaults that a subclass may override: no action icons, ValtevoService as
 * the service class, an AndroidPlatformFactory, and no host app.
 */
package com.valtevo.me.client_modules.android.service;

import android.content.Context;

import com.valtevo.me.client_modules.android.AndroidPlatformFactory;
import com.valtevo.me.client_modules.shared.IPackagePictureProvider;
import com.valtevo.me.client_modules.shared.IPlatformFactory;
import com.valtevo.trax.shared.shape.Coord;

/**
 * A client of the shared backend service (the GUI, the location picker, the widget...). The
 * service runs while it has clients; it is configured by the first one, sleeps as deeply as all of
 * them allow and uses GPS if any of them demands it.
 */
public abstract class AServiceClient {

	/** The client's name; one client per name. */
	public abstract String getName();

	/** Sets the engine's options before it starts. */
	public abstract void applyConfiguration(Context ctx);

	/** The position to use while positioning manually, or null. */
	public abstract Coord getFakeCoord(Context ctx);

	public abstract IPackagePictureProvider getPackagePictureProvider(Context ctx);

	/** Called with null before the service runs. */
	public abstract boolean demandsGPS(Context ctx);

	/** 0 = awake, 1 = standby, 2 = hibernate */
	public abstract byte getMinimalAwakeState();

	/**
	 * @return true if the screen's state changed what this client demands.
	 */
	public abstract boolean updateScreenState(boolean nowOn);

	/** The icons of the event actions (see ActionIconProvider); null for none. */
	public Object[] getActionIcons(Context ctx) {
		return null;
	}

	/**
	 * A subclass may return another service class to be started for it.
	 */
	public Class getServiceClassToStart() {
		return ValtevoService.class;
	}

	/** The platform parts of the engine and its TraX client. */
	public IPlatformFactory getTraxClientFactory(Context ctx) {
		// Built on the application context, so the factory keeps no short-lived context such as an
		// activity.
		return new AndroidPlatformFactory(ctx.getApplicationContext());
	}

	/** The name of the app that hosts this plugin, if another app does; else null. */
	public String getAlienApp(Context ctx) {
		return null;
	}
}
