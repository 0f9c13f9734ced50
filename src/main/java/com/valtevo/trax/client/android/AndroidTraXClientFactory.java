/*
 * Builds every Android platform service once, in the field initialiser and the constructor, and
 * every getter call returns that same instance. Storage comes from AndroidStorageHandler.init,
 * HTTP from AndroidHttpRequestor2, the device from AndroidPlatformHandler, and the position
 * sources from AndroidPositionProviderFactoryFactory. Nothing is created lazily, so all four exist
 * before the client asks for any of them.
 */
package com.valtevo.trax.client.android;

import android.content.Context;

import com.valtevo.trax.client.IPlatformHandler;
import com.valtevo.trax.client.IStorageHandler;
import com.valtevo.trax.client.ITraXClientFactory;
import com.valtevo.trax.client.android.io.AndroidHttpRequestor2;
import com.valtevo.trax.client.android.positiontrack.AndroidPositionProviderFactoryFactory;
import com.valtevo.trax.client.positiontrack.IPositionProviderFactoryFactory;
import com.valtevo.trax.shared.io.IHttpRequestor;

/**
 * The Android parts of the TraX client: SQLite/file storage, Apache HttpClient, the device, and
 * GPS and network positioning.
 */
public class AndroidTraXClientFactory implements ITraXClientFactory {

	private final IStorageHandler storageHandler;
	private final IHttpRequestor httpRequestor = new AndroidHttpRequestor2();
	private final IPlatformHandler platformHandler;
	private final IPositionProviderFactoryFactory positionProviderFactoryFactory;

	public AndroidTraXClientFactory(Context context) {
		storageHandler = AndroidStorageHandler.init(context);
		platformHandler = new AndroidPlatformHandler(context);
		// Only the context is passed here; the factory factory's other two arguments are given as
		// null.
		positionProviderFactoryFactory = new AndroidPositionProviderFactoryFactory(context, null, null);
	}

	public IStorageHandler getStorageHandler() {
		return storageHandler;
	}

	public IHttpRequestor getHttpRequestor() {
		return httpRequestor;
	}

	public IPlatformHandler getPlatformHandler() {
		return platformHandler;
	}

	public IPositionProviderFactoryFactory getPositionProviderFactoryFactory() {
		return positionProviderFactoryFactory;
	}
}
