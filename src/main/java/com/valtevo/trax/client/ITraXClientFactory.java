/*
 * Supplies the platform services a TraXClient draws on: storage for the roaming monitor and cell
 * cache, HTTP for the session and cell lookups, device facts and position providers.
 */
package com.valtevo.trax.client;

import com.valtevo.trax.client.positiontrack.IPositionProviderFactoryFactory;
import com.valtevo.trax.shared.io.IHttpRequestor;

/**
 * The platform parts that a TraXClient runs on (see TraXClient's constructor). The app's
 * service client hands one to the plugin controller; on Android it is AndroidTraXClientFactory.
 */
public interface ITraXClientFactory {

	IStorageHandler getStorageHandler();

	IHttpRequestor getHttpRequestor();

	IPlatformHandler getPlatformHandler();

	IPositionProviderFactoryFactory getPositionProviderFactoryFactory();
}
