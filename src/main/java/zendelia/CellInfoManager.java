/*
 * Keeps one shared instance that owns a cell-information source, loaded by class name through
 * reflection, and a LocationSnapshot cache. getInstance builds it on the first call and, on later
 * calls with a non-null context, runs initProvider again. initProvider creates the source only
 * when none exists and then starts it with the Android context taken from the NBIContext. Location
 * callbacks fill the cache and stop clears it. destroy drops the source, so a later initProvider
 * builds a new one.
 */
package zendelia;

import android.os.Build;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;

public final class CellInfoManager
        implements LocationCallback {
    private static CellInfoManager instance = null;

    private CellInfoSource provider;
    private LocationSnapshot cache = new LocationSnapshot();

    private NBIContext context = null;

    private CellInfoManager(NBIContext c) {
        provider = null;
        try {
            context = c;
            initProvider(c);
        } catch (Exception e) {
        }
    }

    /**
     * Not synchronized. A later call with a null context returns the instance unchanged, while a
     * non-null one replaces the stored context and starts the provider again.
     */
    public static CellInfoManager getInstance(NBIContext c) {
        if (instance == null)
            instance = new CellInfoManager(c);
        else if (c != null)
            instance.initProvider(c);

        return instance;
    }

    private void initProvider(NBIContext c) {
        context = c;
        try {
            if (provider == null) {
                // Build.VERSION.SDK is a string. Levels below 7 load the API 5 class by name, and
                // all others load TelephonyCellInfoSource.
                int androidVersion = Integer.parseInt(Build.VERSION.SDK);
                CellInfoSource source;
                if (androidVersion < 7) {
                    source = (CellInfoSource) Class
                            .forName("com.alvatec.location.android.AndroidCellTowerInfoProvider_API_5")
                            .newInstance();

                } else {
                    if (androidVersion < 7) {
                        throw new ClassNotFoundException();
                    }
                    source = (CellInfoSource) Class.forName("zendelia.TelephonyCellInfoSource").newInstance();
                }
                provider = source;
            }

			// Runs on every initProvider call, so an existing provider is started again each time.
			// A null context throws here, and the catch below handles it.
			if (provider != null) {
                ContextWrapper internalContext = (ContextWrapper) context.getInternalObject();
                if (internalContext != null)
                    provider.start(internalContext.getContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLocation(Location location) {
        if (cache != null)
            cache.setLocation(location);
    }

    @Override
    public final void destroy() {
        if (provider != null)
            provider.destroy();

        provider = null;
    }

    public final int getSignalStrength() {
        // Returns 0 when no provider was loaded or after destroy.
        return (provider != null) ? provider.getSignalStrength() : 0;
    }

    public final LocationSnapshot getLocationCache() {
        return cache;
    }

    @Override
    public final void stop() {
        if (cache != null)
            cache.clear();
    }

    public final CellInfoSource getProvider() {
        return provider;
    }
}
