/*
 * Builds the platform services from an Android Context and hands them out: the network transport,
 * the shared cache store and a Wi-Fi scanner.
 */
package zendelia;

import android.content.Context;
import android.util.Log;

/**
 * Platform adaptation layer implementation.
 */
public final class PlatformImpl implements RequestFactory {

	private ResponseFactory networkTransport;

	private ResourceStore cacheStore;

	private WifiScanProvider locationProvider;

	public PlatformImpl(Context context) {
		try {
			Log.i("pal", "init");
			networkTransport = new NetworkConnectionFactory2(context);
			cacheStore = CacheStoreFactory.getInstance(context);
			locationProvider = new WifiScanner2(context);
		} catch (Exception e) {
			Log.i("PALImpl", e.toString());
		}
	}
	
	@Override
	public final WifiScanProvider createOperation(VectorListener nbListener) {
		if (locationProvider != null) {
			locationProvider.setListener(nbListener);
		}
		return locationProvider;
	}

	@Override
	public final ResourceStore getPreferences() {
		return cacheStore;
	}

	@Override
	public final ResponseFactory getSession() {
		return networkTransport;
	}

}
