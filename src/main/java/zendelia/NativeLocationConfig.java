package zendelia;

import com.alvatec.location.LocationConfig;

/**
 * The configuration that location requests read: GPS warm-up and Wi-Fi probe collection.
 */
public class NativeLocationConfig extends LocationConfig {

    private boolean warmUpFix;
    private boolean collectWiFiProbes;

    public boolean isWarmUpFix() {
        return warmUpFix;
    }

    public void setWarmUpFix(boolean warmUpFix) {
        this.warmUpFix = warmUpFix;
    }

    public boolean getCollectWiFiProbes() {
        return collectWiFiProbes;
    }

    public void setCollectWiFiProbes(boolean collect) {
        this.collectWiFiProbes = collect;
    }
}
